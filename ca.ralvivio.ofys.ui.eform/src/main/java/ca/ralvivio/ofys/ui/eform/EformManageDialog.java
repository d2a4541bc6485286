/*
 * Dialog where an administrator chooses which eforms are active for the client. A checkbox tree
 * lists every form from getAllFormsForAdmin, pre-checked with the client's current forms, and
 * checkedEforms follows each check change. Button 0 compares checkedEforms with the controller's
 * current forms and sends the ids to activate and to deactivate inside a background progress
 * dialog. It then reloads the form and favourite caches. Double-clicking a form opens a preview
 * window that renders the full eform, and in debug mode an extra button reloads the two caches.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.EformController;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.ControlWrapper;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.library.UI;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EformManageDialog extends AbstractSingleInputWindows {
	private static final Logger logger = Logger.getLogger(EformManageDialog.class.getName());
	
	/**
	 * Every form offered to the administrator, sorted by name before it becomes the viewer input.
	 */
	protected ArrayList<XBaseEform> allForms = new ArrayList<XBaseEform>();
	/**
	 * Starts as the client's active forms, is changed by the check-state listener and is read by
	 * save.
	 */
	protected ArrayList<XBaseEform> checkedEforms = new ArrayList<XBaseEform>();
	protected CheckboxTreeViewer list;
	protected EformController controller;
	
	public EformManageDialog(EformController controller) {
		super(UI.getWorkbenchShell(), Messages.getString("GESTION_EFORMS_DU_CLIENT"), null);
		this.controller = controller;
	}  

	/**
	 * valider et mettre à jour la liste des formulaires activés pour le client
	 */
	@Override
	protected boolean btnPressed(int btnId) {
		// Only button 0 saves, and every button returns true. The caches are reloaded even when
		// save hit an error, because save shows the error itself instead of returning it.
		if (btnId == 0) {
			save();
			try {
				EFormPlugin.getDefault().getFormCache().reload(true);
				EFormPlugin.getDefault().getFormFavCache().reload(true);
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to reload the eform caches", e);
			}
		}
		return true;
	}

	private void save() {
		// One-slot holder that lets the anonymous runnable pass an exception back, since it can
		// read but not assign this method's locals.
		StatusException[] statusException = new StatusException[1];

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(UI.getWorkbenchShell());
		try {
			// fork true runs the work off the UI thread and cancelable false offers no cancel; run
			// returns once the runnable has finished.
			dialog.run(true, false,
					new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask(Messages.getString("GESTION_EFORMS_DU_CLIENT"), IProgressMonitor.UNKNOWN);
							try {
								List<XBaseEform> activeClientEForms = new ArrayList<XBaseEform>();
								List<XBaseEform> formsToAdd = new ArrayList<XBaseEform>();
								List<XBaseEform> formsToRemove = new ArrayList<XBaseEform>();
								// The active forms are read again at save time rather than taken
								// from the list loaded when the dialog opened.
								activeClientEForms.addAll(controller.getForms());

								// Transfert des formulaires
								if (checkedEforms != null) {
									// Les formulaires cochés à activer
									for (XBaseEform eForm : checkedEforms) {
										// For example, active A, B and checked B, C give C to add
										// here and A to remove in the next loop; matching uses
										// XBaseEform.equals.
										if (!activeClientEForms.contains(eForm)) {
											formsToAdd.add(eForm);
										}
									}

									// Les formulaires décochés à désactiver
									for (XBaseEform eForm : activeClientEForms) {
										if (!checkedEforms.contains(eForm)) {
											formsToRemove.add(eForm);
										}
									} // for
								}


								IntArrayList listToAdd = new IntArrayList(formsToAdd.size());
								for (XBaseEform f : formsToAdd) {
									// Each form needs a non-null id; a null id throws here and is
									// reported through the generic catch as an error status.
									listToAdd.add(f.getId().intValue());
								}

								IntArrayList listRemove = new IntArrayList(formsToRemove.size());
								for (XBaseEform f : formsToRemove) {
									listRemove.add(f.getId().intValue());
								}

								// Activation is sent before deactivation, and both calls happen
								// even when an array is empty.
								controller.setActiveList(listToAdd.toIntArray());
								controller.setInactiveList(listRemove.toIntArray());
							} catch (StatusException ste) {
								// A StatusException from the controller is kept as is, so its own
								// status is displayed.
								statusException[0] = ste;
							} catch (Exception exc) {
								exc.printStackTrace();
								// Any other exception is wrapped in an error-severity status
								// inside an outer MultiStatus, so it is displayed the same way as
								// a StatusException.
								MultiStatus status = new MultiStatus();
								status.setSeverity(IStatus.Severity.ERROR);
								status.setException(exc);
								MultiStatus outerStatus = new MultiStatus();
								outerStatus.add(status);
								statusException[0] = new StatusException(outerStatus);

							} finally {
								monitor.done();	
							}
						}

					}
					);
		} catch (InvocationTargetException ite) {
		} catch (InterruptedException ie) {
		}
		// Displayed after run returns, from the calling thread rather than from inside the
		// background runnable.
		if (statusException[0] != null)
			MessageUtil.show(UI.getWorkbenchShell(), statusException[0].getStatus());
	}

	protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
		MyLabel lblInfo = new MyLabel(parent, SWT.WRAP);
		lblInfo.setText(Messages.getString("GESTION_EFORMS_DU_CLIENT_INFO"));
		// Both lists are filled from the controller when the controls are built and are appended
		// to, not replaced.
		allForms.addAll(controller.getAllFormsForAdmin());
		checkedEforms.addAll(controller.getForms());
		
		list = new CheckboxTreeViewer(parent, SWT.BORDER) {
			@Override
			protected void handleDoubleSelect(SelectionEvent event) {
				// Only rows backed by an XBaseEform open a preview, and the full form is fetched
				// through the controller first.
				if (event.item != null && event.item.getData() != null && event.item.getData() instanceof XBaseEform) {
					XBaseEform e = (XBaseEform) event.item.getData();
					try {
						XEform eform = controller.getFullEForm(e);
						AbstractSingleInputWindows formWindow = new AbstractSingleInputWindows(UI.getWorkbenchShell(), eform.getName(), null) {
							private EFormBrowserComposite browser;
							
							@Override
							protected boolean btnPressed(int btnId) {
								return true;
							}

							@Override
							protected IControl createControlOverride(
									Composite parent, FormToolkit toolkit) {
								// Creates a toolkit when none is passed, so the browser composite
								// always receives one.
								if (toolkit == null)
									toolkit = UI.createToolKit(parent);
								toolkit.adapt(parent);
								browser = new EFormBrowserComposite(parent, toolkit);
								FormData data = new FormData();
								data.top = new FormAttachment(0);
								data.bottom = new FormAttachment(100);
								data.left = new FormAttachment(0);
								data.right = new FormAttachment(100);
								data.height = 800;
								data.width = 1024;
								browser.setLayoutData(data);
								browser.viewEForm(eform);
								return new ControlWrapper(browser);
							}
						};
						formWindow.open();
					} catch (Exception fe) {
						// A form that cannot be loaded or shown is logged with its description,
						// and the dialog stays open.
						logger.log(Level.SEVERE, new StringBuilder("Failed to open eform ").append(e).toString(), fe);
					}
				}
			}
		};
		list.setContentProvider(new EformTreeContentProvider());
		list.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XBaseEform x = (XBaseEform) element;
				return String.format("%s (%s) ", x.getName(), x.getLanguage());
			}
		});

		ViewerFilter filter = new ViewerFilter() {
			// Accepts every element, so all forms stay visible.
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return true;
			}
		};
		list.setFilters(new ViewerFilter[]{filter});
		// Tri par ordre alphabétique
		sortEForms(allForms);
		list.setInput(allForms);
		list.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				XBaseEform x = (XBaseEform) element;
				// The checked state is derived from checkedEforms each time the tree asks, so the
				// tree and that list stay in step.
				return checkedEforms.contains(x);
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}

		});
		list.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				XBaseEform x = (XBaseEform) event.getElement();
				// An unchecked form is removed by its first equal entry in checkedEforms.
				if (event.getChecked())
					checkedEforms.add(x);
				else
					checkedEforms.remove(x);
			}
		});

		parent.setLayout(new FormLayout());
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblInfo.setLayoutData(data);
		
		data = new FormData();
		// The tree sits 5 pixels below the label, spans the full width and has a 300-pixel height
		// hint.
		data.top = new FormAttachment(lblInfo.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 300;
		list.getTree().setLayoutData(data);

		// In debug mode only, a button below the tree reloads both caches without saving.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			MyButton button = new MyButton(parent, "Recharger la liste des formulaires favoris et disponibles", SWT.PUSH, toolkit);
			data = new FormData();
			data.top = new FormAttachment(list.getTree(), 5);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			button.setLayoutData(data);
			button.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						EFormPlugin.getDefault().getFormCache().reload(true);
						EFormPlugin.getDefault().getFormFavCache().reload(true);
					} catch (Exception ex) {
						logger.log(Level.SEVERE, "Failed to reload the eform caches", ex);
					}
				}
			});
		}
		return new ControlWrapper(list.getTree());
	}

	private void sortEForms(List<XBaseEform> list) {
        // Canadian French collation at tertiary strength takes accents and case into account. It
        // sorts "École" beside "Ecole" and before "Fiche", instead of after "Z" as plain
        // code-point order would.
        Collator collator = Collator.getInstance(Locale.CANADA_FRENCH);
        collator.setStrength(Collator.TERTIARY);

        Collections.sort(list, new Comparator<XBaseEform>() {
            @Override
            public int compare(XBaseEform o1, XBaseEform o2) {
                return collator.compare(o1.getName(), o2.getName());
            } // compare
        });
    } // sort
	
}
