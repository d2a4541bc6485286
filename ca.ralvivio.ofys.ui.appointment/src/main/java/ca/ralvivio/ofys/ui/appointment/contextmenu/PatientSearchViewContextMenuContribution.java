/*
 * Adds patient actions to the context menu of a search view when exactly one patient, or one
 * object tied to a patient, is selected. The actions are a print item, then past and future
 * appointment submenus. Each submenu is built lazily the first time its item is armed. It first
 * shows a loading entry, asks the appointment accessor on the server asynchronously, and replaces
 * the entry on the UI thread once the answer arrives. Listed appointments are formatted with
 * XAppointmentFormatter, and choosing one opens it in the appointment editor.
 */
package ca.ralvivio.ofys.ui.appointment.contextmenu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.appointment.XAppointmentFormatter;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ISearchSelectionContextMenuContribution;
import ca.ralvivio.ofys.ui.person.print.PatientPrintDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PatientSearchViewContextMenuContribution implements ISearchSelectionContextMenuContribution {

	private static final Logger logger = Logger
	        .getLogger("ca.ralvivio.ofys.ui.appointment.contextmenu.PatientSearchViewContextMenuContribution");

	public PatientSearchViewContextMenuContribution() {
	}

	@Override
	public void contributeContextMenuTo(ISelection selection, final Control control) {
		// Selections with more than one element, or with no element, add nothing. So do elements
		// that lead to no patient.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sselection = (IStructuredSelection) selection;
			if (sselection.size() != 1) {
				return;
			}
			Object object = sselection.getFirstElement();
			final IPatient patient;
			if (object instanceof IPatientRelated) {
				patient = ((IPatientRelated) object).getPatient();
			} else if (object instanceof IPatient) {
				patient = (IPatient) object;
			} else {
				patient = null;
			}

			if (patient != null) {
				// Items are appended in this order: print, separator, past appointments, future
				// appointments.
				Menu menu = getMenu(control);
				addPrintToContextMenu(patient, control, menu);
				addShowPastAppointmentToContextMenu(patient, control, menu);
				addShowFuturAppointmentToContextMenu(patient, control, menu);
			}
		}
	}

	/**
	 * Reuses the control's existing menu so these items are added next to other contributions. A
	 * menu is created and attached only when none exists; a disposed control gives null.
	 */
	private Menu getMenu(Control control) {
		if (control.isDisposed())
			return null;

		if (control.getMenu() == null) {
			Menu menu = new Menu(control);
			control.setMenu(menu);
			return menu;
		}
		return control.getMenu();
	}

	private void addPrintToContextMenu(final IPatient patient, final Control control, Menu parent) {
		MenuItem printItem = new MenuItem(parent, SWT.PUSH);
		printItem.setText(Messages.getString("IMPRIMER"));
		printItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PatientPrintDialog patientPrintDialog = new PatientPrintDialog(control.getShell(), patient);
				patientPrintDialog.open();
			}
		});

		// The separator keeps the print action apart from the appointment submenus below it.
		new MenuItem(parent, SWT.SEPARATOR);
	}

	private void addShowFuturAppointmentToContextMenu(final IPatient patient, final Control control, final Menu parent) {
		final MenuItem item = new MenuItem(parent, SWT.CASCADE);
		item.setText(Messages.getString("RENDEZVOUS_FUTURS"));
		// Arming happens when the item is highlighted, which defers the server query until the
		// user actually points at the submenu.
		item.addArmListener(new ArmListener() {
			@Override
			public void widgetArmed(ArmEvent e) {
				loadFuturSubMenu(patient, control, parent, item);
			}

		});
	}

	private void addShowPastAppointmentToContextMenu(final IPatient patient, final Control control, final Menu parent) {
		final MenuItem item = new MenuItem(parent, SWT.CASCADE);
		item.setText(Messages.getString("RENDEZVOUS_PASSES"));
		item.addArmListener(new ArmListener() {
			@Override
			public void widgetArmed(ArmEvent e) {
				loadPastSubMenu(patient, control, parent, item);
			}
		});
	}

	/**
	 * The submenu is attached before the query starts, so a second arm sees a menu and does not
	 * query again; results are loaded at most once per item.
	 */
	protected void loadFuturSubMenu(IPatient patient, Control control, Menu parent, MenuItem item) {
		if (item.getMenu() == null) {
			Menu moreMenu = new Menu(parent);
			item.setMenu(moreMenu);
			showFuturAppointments(patient, moreMenu);
		}
	}

	protected void loadPastSubMenu(IPatient patient, Control control, Menu parent, MenuItem item) {
		if (item.getMenu() == null) {
			Menu moreMenu = new Menu(parent);
			item.setMenu(moreMenu);
			showPastAppointments(patient, moreMenu);
		}
	}

	/**
	 * The loading entry stays visible until the callback removes it. A null response is treated as
	 * an empty list, so the user gets the "none" entry instead of a lasting loading entry.
	 */
	private void showFuturAppointments(final IPatient patient, final Menu parent) {
		final MenuItem loadingItem = new MenuItem(parent, SWT.PUSH);
		loadingItem.setText(Messages.getString("CHARGEMENT") + "...");

		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"),
		        ControlsPlugin.getDefaultStatusHandler()) {
			@Override
			public void responseReceived(final ReturnObject response) {
				final List<IAppointment> appointments;
				if (response == null) {
					appointments = new ArrayList<IAppointment>(0);
				} else {
					appointments = (List<IAppointment>) response.getObj();
				}
				// The answer is applied through syncExec because SWT widgets may only be changed
				// on the display thread. The menu may already be gone when the answer arrives, so
				// the disposed check skips the update.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (!parent.isDisposed()) {
							loadingItem.dispose();
							fill(parent, appointments);
						}
					}
				});
			}
		};
		try {
			AppointmentAccessorClient.getInstance().findFutureAppointmentsByPatient(hashCode(),
			        Application.get().getGlobalInstances().getSession(), callback, patient.getId());
		} catch (CannotConnectToServerException e1) {
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "Failed to find futures appointments for patient " + patient.getId(), e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}

	/**
	 * Same flow as the future list but queries past appointments; the comments on
	 * showFuturAppointments apply here too.
	 */
	private void showPastAppointments(final IPatient patient, final Menu parent) {
		final MenuItem loadingItem = new MenuItem(parent, SWT.PUSH);
		loadingItem.setText(Messages.getString("CHARGEMENT") + "...");

		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"),
		        ControlsPlugin.getDefaultStatusHandler()) {
			@Override
			public void responseReceived(final ReturnObject response) {
				final List<IAppointment> appointments;
				if (response == null) {
					appointments = new ArrayList<IAppointment>(0);
				} else {
					appointments = (List<IAppointment>) response.getObj();
				}
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (!parent.isDisposed()) {
							loadingItem.dispose();
							fill(parent, appointments);
						}
					}
				});
			}
		};
		try {
			AppointmentAccessorClient.getInstance().findPastAppointmentsByPatient(hashCode(),
			        Application.get().getGlobalInstances().getSession(), callback, patient.getId());
		} catch (CannotConnectToServerException e1) {
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		} catch (Exception e1) {
			logger.log(Level.SEVERE, "Failed to find past appointments for patient " + patient.getId(), e1);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}

	/**
	 * An empty list gives a single "none" entry. In a non-empty list, deleted entries and both
	 * cancel statuses are skipped, so a list where every entry is filtered out leaves the submenu
	 * with no items. The patient is left out of each label because the menu already belongs to
	 * that patient.
	 */
	protected void fill(Menu parent, List<IAppointment> list) {
		if (list.size() != 0) {
			for (final IAppointment appointment : list) {
				if (!Boolean.TRUE.equals(appointment.getIsDeleted())
				        && ((appointment.getPatientStatus() != XPatientStatus.CANCEL)
				        && (appointment.getPatientStatus() != XPatientStatus.CANCEL_LESS_24H))) {
					MenuItem item = new MenuItem(parent, SWT.PUSH);
					item.setText(XAppointmentFormatter.format(appointment, true, true, false, true, true, true));
					item.setData(appointment);
					addSelectionListener(item, appointment);
				}
			}
		} else {
			addEmptyItem(parent);
		}
	}

	/**
	 * The data is null and no listener is attached, so choosing this entry does nothing.
	 */
	private void addEmptyItem(Menu parent) {
		MenuItem item = new MenuItem(parent, SWT.PUSH);
		item.setText(Messages.getString("Print.AUCUN"));
		item.setData(null);
	}

	/**
	 * Choosing an entry opens the appointment it was built from in the editor, together with the
	 * fixed source identifier string.
	 */
	private void addSelectionListener(MenuItem item, final IAppointment appointment) {
		item.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AppointmentPlugin.getDefault().openAppointmentEditor("PatientAppointmentContextMenuElement",
				        appointment);
			}
		});
	}
}
