/*
 * Tree node for one appointment in the dossier tree. It takes its label, tooltip, font and colours
 * from an AppointmentElementController, and its context menu marks the patient arrived or seen,
 * prints, or opens a patient's file. The constructor registers the node as a property listener on
 * its controller. When the controller fires PROPERTY_APPOINTMENT_CHANGED, propertyChanged posts a
 * refresh of this node to the UI thread. The node is always a leaf, with no children and no editor
 * of its own.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.appointment.control.AppointmentPrintDialog;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.patient.XPatientFormatter;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;

public final class AppointmentElements implements ITreeElements2, IFontProvider,
		IColorProvider, IPropertyListener {
	private static final Logger logger = Logger.getLogger(AppointmentElements.class.getName());
	private static final String RDVS_GIVEN_DATE = Messages.getString("RDVS_GIVEN_DATE");
	private static final String RDVS_MODIFIED_DATE = Messages.getString("RDVS_MODIFIED_DATE");
	private static final String PAR = Messages.getString("PAR");
	private final ITreeElements parent;
	private final AppointmentElementController controller;
	private boolean showPatientName;
	/**
	 * Set once in the constructor from the active page's perspective, and read only by doSelect.
	 */
	protected final boolean usingTabletPerspective;

	public AppointmentElements(final ITreeElements parent,
			final AppointmentElementController appointment) {
		super();
		// Both arguments are required because hashCode and equals read the parent and the
		// controller.
		if (parent == null || appointment == null) {
			throw new IllegalArgumentException();
		}
		this.parent = parent;
		this.controller = appointment;
		PropertyListenerManager.addListener(this.controller, this);
		showPatientName = true;
		IWorkbenchPage page = BaseView.getPage();
		IPerspectiveDescriptor perspective = page.getPerspective();
		// A null perspective, or any id other than the encounter perspective, leaves the flag
		// false.
		if (perspective != null
				&& perspective.getId().equals(
						"ca.ralvivio.ofys.ui.menu.EncounterPerspective")) {
			usingTabletPerspective = true;
		} else {
			usingTabletPerspective = false;
		}

	}

	public Object[] getChildren() {
		return null;
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return false;
	}

	public String getText() {
		try {
			// Any formatting failure shows the exception message as the label, so the tree still
			// renders.
			return XAppointmentFormatter.format(
					controller.getReadOnlyAppointment(), false, false, showPatientName, true, true);
		}  catch (final Exception e) {
			return e.getMessage();
		}
	}

	/**
	 * Builds the formatted label, then the creation date, the last-modification line, and finally
	 * the patients.
	 */
	public String getTooltipText() {
		IAppointment appointment = controller.getReadOnlyAppointment();
		StringBuffer sb = new StringBuffer(100);
		sb.append(getText());
		if (appointment.getDateCreated() != null) {
			sb.append("\n" + RDVS_GIVEN_DATE
					+ " " + DateUtil.ttoc(appointment.getDateCreated(), true));
			if (appointment.getDateEntryLast() != null) {
				// The modification line only appears when the last entry is more than 60000 ms
				// from creation. For example, created at 1000000 and last saved at 1045000 gives a
				// diff of 45000, so nothing is added; a last save at 1120000 gives 120000, so the
				// date and user are shown. Math.abs makes the order of the two stamps irrelevant.
				final long diff = Math.abs(appointment.getDateEntryLast() - appointment.getDateCreated());
				final Long dateEntryLast = appointment.getDateEntryLast();
				// more than one minute apart
				final boolean notSameDates = diff > 60000L;
				if (notSameDates) {
					sb.append(RDVS_MODIFIED_DATE + " " + DateUtil.ttoc(dateEntryLast, true) 
							+ " " + PAR 
							+ " " + appointment.getNameUser());
				}
			}
		}

		final List<? extends IPatient> patients = controller.getReadOnlyPatients();
		// With zero patients nothing is added. With two or more, each patient gets a block
		// separated by a blank line, with the name before the complete details. With exactly one,
		// only the complete details follow on a new line.
		if (patients.size() != 1) {
			for (IPatient patient : patients) {
				sb.append("\n\n").append(patient.getName());
				sb.append(XPatientFormatter.formatComplete(patient));
			}
		} else {
			sb.append("\n")
					.append(XPatientFormatter.formatComplete(patients.get(0)));
		}

		return sb.toString();
	}

	public Image getImage() {
		return ResourceGetter.getImage("images/enc-icon32.png");
	}

	public String getEditorClass() {
		return null;
	}

	public IEditorInput getEditorInput() {
		return null;
	}

	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	/**
	 * Builds a new menu on each call. Three fixed items (arrived, seen, print) come first, then
	 * one cascade item per patient.
	 */
	public void showContextMenu(Control control) {
		final Menu menu = new Menu(control);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("PTARRIVE"));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					// With fork set to true, the status change runs on a separate thread while the
					// calling thread keeps processing events on event.display. This is why
					// setPatientArrived must not lock the controller.
					ModalContext.run(new IRunnableWithProgress() {

						public void run(final IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {

							controller.setPatientArrived();
						}

					}, true, new AbstractProgressMonitor(), event.display);
				} catch (final Exception e) {
					// Failures are only logged; the user gets no dialog.
					logger.log(Level.SEVERE, "Failed to set patient arrived for appointment " + controller.getReadOnlyAppointment(), e);
				}
			}
		});
		item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("PTVU"));
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				try {
					ModalContext.run(new IRunnableWithProgress() {

						public void run(final IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {

							controller.setPatientSeen();
						}

					}, true, new AbstractProgressMonitor(), event.display);
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Failed to set patient seen for appointment " + controller.getReadOnlyAppointment(), e);
				}
			}
		});

		item = new MenuItem(menu, SWT.PUSH);
		item.setText(Messages.getString("IMPRIMER"));
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				new AppointmentPrintDialog(UI.getWorkbenchShell(), controller
						.getReadOnlyAppointment()).open();
			}
		});

		// Uses cloned patients so an opened patient editor works on its own copy rather than on
		// the appointment's patients.
		final List<IPatient> editablePatients = controller.getClonePatients();
		if (editablePatients.size() > 0) {
			// Each patient's cascade item is added straight to the top-level menu; subMenu is
			// never reassigned.
			Menu subMenu = menu;
			for (final IPatient patient : editablePatients) {
				MenuItem i1 = new MenuItem(subMenu, SWT.CASCADE);
				i1.setText(patient.getNameBirthdateSex());
				// ajoute un nouveau sous menu
				Menu subMenu1 = new Menu(subMenu);
				i1.setMenu(subMenu1);
				MenuItem i2 = new MenuItem(subMenu1, SWT.PUSH);
				i2.setText(Messages.getString("OUVRIR_FICHE_PATIENT"));
				i2.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(final SelectionEvent selectionEvent) {
						try {
							// The separate-window opener is used only when the session exists, has
							// client preferences, and those preferences ask for multiple patient
							// windows. Otherwise the patient opens in the shared
							// PatientMultiEditor.
							if (
									Application.get().getGlobalInstances().getSession() != null
									&& Application.get().getGlobalInstances().getSession().getClientPreferences() != null
									&& Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()) {
								PersonMultiEditorFactory.openPatient(patient);
							} else {
								BaseEditor.openEditor(new EditorInput(patient), PatientMultiEditor.class.getName());
							}
						} catch (final Exception e) {
							logger.log(Level.SEVERE, new StringBuilder("failed to opent patient editor from appointment. ").append(StringUtils.safeToString(logger, controller)).toString(), e);
						}
					}

				});
			}
		}

		menu.setVisible(true);
	}

	@Override
	public int hashCode() {
		// The hash is the hash of a string built from the parent hash, the controller hash and the
		// class name. The controller hash follows the appointment that is currently held.
		return new String(
				new StringBuilder().append(parent.hashCode()).append(" ").append(controller.hashCode()).append(" ").append(this.getClass().getName()).toString())
							.hashCode();
	}

	/**
	 * Two elements count as equal whenever their hash codes as computed above are the same.
	 */
	public boolean equals(final Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof AppointmentElements
				&& ((AppointmentElements) toCompare).hashCode() == hashCode()) {
			ret = true;
		}
		return ret;
	}

	public void doKeyListener(final Control control, final KeyEvent ke) {

	}

	public void doDoubleClick() {

	}

	/**
	 * Only in the encounter perspective does a single selection act as a double-click.
	 * doDoubleClick has an empty body, so selecting runs it and nothing more.
	 */
	public void doSelect() {
		if (usingTabletPerspective) {
			doDoubleClick();
		}
	}

	public boolean isShowPatientName() {
		return showPatientName;
	}

	public void setShowPatientName(boolean showPatientName) {
		this.showPatientName = showPatientName;
	}

	/**
	 * Reads the status of the element passed in, not this node. Arrived or late with an arrival
	 * time gives bold, and seen with a seen time gives italic. A status without its time falls
	 * back to the normal font.
	 */
	public Font getFont(final Object element) {
		if (element instanceof AppointmentElements) {
			IAppointment a = ((AppointmentElements) element).controller.getReadOnlyAppointment();
			XPatientStatus patientStatus = a.getPatientStatus();
			if ((patientStatus == XPatientStatus.ARRIVED || patientStatus == XPatientStatus.ARRIVED_LATE) && a.getArrivedTime() != null) {
				return ResourceGetter.getFontBold();
			} else if (patientStatus == XPatientStatus.SEEN && a.getSeenTime() != null) {
				return ResourceGetter.getFontItalic();
			} else {
				return ResourceGetter.getFontNormal();
			}
		}
		return ResourceGetter.getFontNormal();
	}

	/**
	 * Red text marks a no-show. A null return lets the viewer use its default colour.
	 */
	public Color getForeground(Object element) {
		Color ret = null;
		if (element instanceof AppointmentElements) {
			IAppointment a = ((AppointmentElements) element).controller.getReadOnlyAppointment();
			XPatientStatus patientStatus = a.getPatientStatus();
			if (XPatientStatus.NOT_CAME.equals(patientStatus)) {
				ret = ResourceGetter.getColor(new int[] { 255, 0, 0 });
			}
		}
		return ret;
	}

	public Color getBackground(Object element) {
		Color ret = null;
		if (element instanceof AppointmentElements) {
			IAppointment a = ((AppointmentElements) element).controller.getReadOnlyAppointment();
			// A pale tint is shown only when the appointment yields no patient, either registered
			// or ad hoc, and its patient list is null or empty.
			IPatient patient = a.getPatientOrAdhoc(Application.get().getGsonProcessor());
			if (patient == null && (a.getPatients() == null || a.getPatients().isEmpty())) {
				ret = ResourceGetter.getColor(new int[] { 255, 242, 242 });
			}
		}
		return ret;
	}

	public int getChildrenNumberForPastille() {
		return 0;
	}
	
	public void propertyChanged(int propertyId) {
		if (propertyId == AppointmentElementController.PROPERTY_APPOINTMENT_CHANGED) {
			// SWT widgets may only be touched on the UI thread, and the event can come from the
			// forked status-change thread. So the refresh is posted with asyncExec instead of
			// running on the caller.
			Display.getDefault().asyncExec(new Runnable() {
				
				public void run() {
					DossierPlugin.getDefault().getTreeViewer().refresh(AppointmentElements.this);
				}
			});
		}
	}
}
