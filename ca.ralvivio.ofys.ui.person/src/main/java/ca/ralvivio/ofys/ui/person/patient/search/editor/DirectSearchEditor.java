/*
 * Editor that runs an immediate patient search from a criteria grid, or turns the same criteria
 * into a deferred search order. Criterion types are loaded once from the extension registry. Each
 * one is stored in two maps under the same key: one map serves the grid, the other serves the
 * factories that read the grid. A search reads the grid into a Group on the UI thread, then runs
 * the server query under a progress dialog. The resulting patient ids are then passed back to the
 * UI thread to fill SearchResultView. Conversion reads the grid as XML and opens it in a new
 * SearchOrderEditor.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import apple.finder.search.ui.AppleFinderGrid;
import apple.finder.search.ui.GroupRow;
import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaRowFactory;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchOrder;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorPart2;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaGetFactory;
import ca.ralvivio.ofys.ui.person.patient.search.IAppleFinderGridFactory2;
import ca.ralvivio.ofys.ui.person.patient.search.XmlGetFactory;
import ca.ralvivio.util1.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DirectSearchEditor extends EditorPart2 implements IAppleFinderGridFactory2 {

	private static final Logger logger = Logger.getLogger(SearchOrderEditor.class.getName());

	/**
	 * Extension point whose "factory" attribute supplies one AbstractCriteria for each criterion
	 * type.
	 */
	public static final String PATIENT_SEARCH_CRITERIA_ID= "ca.ralvivio.ofys.ui.person.patientSearchCriteria";
	private AppleFinderGrid grid;

	private MyButton btnClear;
	private MyButton btnSearch;
	private MyButton btnConvertToDifferedSearch;
	
	/**
	 * Both maps hold the same AbstractCriteria objects; they stay null until the first call to
	 * getFields.
	 */
	private Map<ICriteriaField, ICriteriaRowFactory> fields;
	private Map<ICriteriaField, AbstractCriteria> fields2;
	
	public DirectSearchEditor() {
		super();
	}

	/**
	 * Save does nothing and the editor never reports itself dirty, so the workbench never asks to
	 * save it.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = UI.createToolKit(parent);

        btnClear = new MyButton(parent, "Effacer", SWT.PUSH, toolkit);
        btnSearch = new MyButton(parent, "Rechercher maintenant", SWT.PUSH, toolkit);
        btnConvertToDifferedSearch = new MyButton(parent, "Convertir en recherche différée", SWT.PUSH, toolkit);
        
        grid = new AppleFinderGrid(parent, SWT.BORDER) {
			@Override
			public void layoutRows() {
				super.layoutRows();
				isDeferRowLayout();
			}
        	
        };
        
        // The grid calls back into this editor through getFields and get to list the criterion
        // types and build their rows.
        grid.setFactory(this);

		btnClear.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doClear();
			}
		});

		btnSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doSearch();
			}
		});

		btnConvertToDifferedSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doConvertToDifferedSearch();
			}
		});
        
        {
	        // Search and convert sit at the top left and clear at the top right; the grid fills
	        // everything below the clear button.
	        FormLayout layout = new FormLayout();
	        layout.spacing = 5;
	        layout.marginHeight = 10;
			layout.marginWidth = 10;
			parent.setLayout(layout);
	
			FormData data;
			
			data = new FormData();
	        data.top = new FormAttachment(0);
	        data.right = new FormAttachment(100);
			btnClear.setLayoutData(data);
	
			data = new FormData();
	        data.top = new FormAttachment(0);
	        data.left = new FormAttachment(0);
			btnSearch.setLayoutData(data);
	
			data = new FormData();
	        data.top = new FormAttachment(0);
	        data.left = new FormAttachment(btnSearch.getControl());
			btnConvertToDifferedSearch.setLayoutData(data);
	        
	        data = new FormData();
	        data.top = new FormAttachment(btnClear.getControl());
	        data.left = new FormAttachment(0);
	        data.right = new FormAttachment(100);
	        data.bottom = new FormAttachment(100);
	        grid.setLayoutData(data);
        }
		
		this.setPartName("Recherche instantanée");

		// Runs last because it needs the grid; the editor opens with one empty group holding one
		// criterion row.
		doClear();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The site and input are stored as given, whatever the input holds.
		super.setSite(site);
		super.setInput(input);
	}

	@Override
	public void setFocus() {
	}

	public Set<ICriteriaField> getFields() {
		// Built lazily, because the grid asks for the fields only after setFactory. The TreeMap
		// sorts fields by their text using an ASCII comparison. Two fields whose text compares
		// equal share a single entry in fields, though fields2 keeps both.
		if (fields==null) {
        	fields2 = new HashMap<ICriteriaField, AbstractCriteria>();
            fields = new TreeMap<ICriteriaField, ICriteriaRowFactory>(new Comparator<ICriteriaField>() {
            	public int compare(ICriteriaField o1, ICriteriaField o2) {
            		return StringUtils.compareAscii(o1.getText(), o2.getText());
            	}
            });
            {
                IConfigurationElement[] config = Platform.getExtensionRegistry().getConfigurationElementsFor(PATIENT_SEARCH_CRITERIA_ID);
                // One try covers the whole loop, so a CoreException stops loading at that element;
                // the types loaded before it stay, and the error is logged.
                try {
                    for (IConfigurationElement e : config) {
                    	// Each AbstractCriteria is both the field key and its own row factory.
                    	AbstractCriteria factory = (AbstractCriteria) e.createExecutableExtension("factory");
                    	ICriteriaField field = factory;
                    	fields.put(field, factory);
                    	fields2.put(field, factory);
                    }
                } catch (CoreException ex) {
                    logger.log(Level.WARNING, "Failed to load patient search criteria extensions for "+ this.getClass().getName(), ex);
                }
            }
        }
        // The set is returned in text order.
        return fields.keySet();
	}

	/**
	 * Returns null for an unknown field, or before getFields has been called.
	 */
	public ICriteriaRowFactory get(ICriteriaField field) {
		return fields.get(field);
	}

	public AbstractCriteria getCriteria(ICriteriaField field) {
		return fields2.get(field);
	}
	
	protected void doClear() {
		// Deferred row layout batches the group and criterion insertion. The finally block turns
		// deferral back off even if an insertion throws. The grid is then marked clean.
		grid.deleteAll();
		
		try {
			grid.setDeferRowLayout(true);
			GroupRow g = grid.addGroup(null);
			grid.addCriteria(g);
		} finally {
			grid.setDeferRowLayout(false);
		}
        
        grid.setDirty(false);
	}

	/**
	 * The Group is built on the UI thread before the dialog starts and captured as a final
	 * variable. run(true, true) forks the work and lets the user cancel it, interrupting the
	 * worker. Errors inside the task are logged and shown there; a status carrying
	 * "RequestTimeoutException" is shown without logging, and an interruption is dropped quietly.
	 */
	protected void doSearch() {
		MyProgressMonitorDialog dialog = new MyProgressMonitorDialog(this.getSite().getShell());
        try {
            CriteriaGetFactory groupFactory = new CriteriaGetFactory(fields2);
            grid.getGroup(groupFactory);
            final Group group = groupFactory.toGroup();
            
            dialog.setInterruptOnCancel(true);
            dialog.run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                    	List<Integer> list = doSearch2(monitor, group);
                    	openSearchResultView(list);
                    	
                    } catch (InterruptedException e) { 
                    } catch (StatusException e) {
            			if (e.getStatus().getStatus("RequestTimeoutException") !=null) {
                			MessageUtil.show(dialog.getShell(), e.getStatus());
            			} else {
            				logger.log(Level.SEVERE, "Error", e);
                			MessageUtil.show(dialog.getShell(), e.getStatus());
            			}
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Error", e);
                        MessageUtil.show(dialog.getShell(), e);
                    } finally {
                        monitor.done();
                    }
                }
            });
            
        } catch (InterruptedException e) {
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Error", ex);
        }
	}

	protected void doConvertToDifferedSearch() {
		try {
			// XmlGetFactory walks the grid the same way CriteriaGetFactory does in doSearch, but
			// produces XML instead of a Group; any failure is shown to the user.
			XmlGetFactory xmlFactory = new XmlGetFactory(fields2);
            grid.getGroup(xmlFactory);
            final String xml = xmlFactory.toXml();
            doConvertToDifferedSearch(xml);
		} catch (Exception e) {
			MessageUtil.show(this.getSite().getShell(), e);
		}
	}

	protected void doConvertToDifferedSearch(String xml) {
		// The order is marked new and carries the grid XML as its template, then it opens in the
		// editor whose id is given here.
		XSearchOrder order = new XSearchOrder();
		order.setTemplateXml(xml);
		order.setNew();
		
		BaseEditor.openEditorSafe(new EditorInput(order), "ca.ralvivio.ofys.ui.person.patient.search.editor.SearchOrderEditor");
	}

	protected void openSearchResultView(final List<Integer> list) {
		// A null list does nothing. asyncExec is used because this is called from the progress
		// worker thread. An existing result view is reused, otherwise one is opened and activated.
		if (list != null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					SearchResultView view = (SearchResultView) BaseView.findView(SearchResultView.class);
					if (view==null) {
						view = (SearchResultView) BaseView.openView(SearchResultView.class, IWorkbenchPage.VIEW_ACTIVATE);
					}
					
					view.setIds(list);
				}
			});
		}
	}

	protected List<Integer> doSearch2(IProgressMonitor monitor, Group group) throws Exception {
        // The server is called with the current session. A non-null return with an OK status
        // yields the id list. A missing or non-OK status raises a StatusException, and a null
        // return raises a plain Exception; both reach the catch blocks in doSearch.
        monitor.beginTask("Recherche", 1);
        ReturnObject ret = PatientAccessorClient.getInstance().find(Application.get().getGlobalInstances().getSession(), group);
        if (ret!=null) {
        	if (ret.getStatus() != null && ret.getStatus().isOK()) {
				@SuppressWarnings("unchecked")
				List<Integer> idPatients = (List<Integer>) ret.getObj();
				return idPatients;
        	} else {
        		throw new StatusException(ret.getStatus());
        	}
        } else {
            throw new Exception("call returned null");
        }
	}

}
