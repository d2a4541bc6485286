/*
 * Loads a patient's recalls, future appointments and past appointments through three server
 * requests, each passed the callback of its own composite. The results are shown in three tables
 * from the inherited lists lstRecalls, lstFutureAppointments and lstPastAppointments. Each table's
 * show method hides and empties the table unless the patient has an active RIGHT_PATIENT_OTHER
 * consent for the session user. Otherwise it fills the table from a filtered copy of its list:
 * null entries are dropped, and canceled or given recalls and deleted appointments are dropped
 * unless their show flag is set. Double-clicking a row opens an editor for that recall or
 * appointment.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class PatientRecallEditor extends BasePatientRecallEditor {

	private static final Logger logger = Logger.getLogger(PatientRecallEditor.class.getName());

	public PatientRecallEditor(final PatientMultiEditor parentEditor) {
		super(parentEditor);
	}

	public void load() {
		final IPatient patient = getPatient();

		// With no patient, nothing is fetched. The tables are redrawn from the current lists, and
		// the new-recall link is disabled.
		if (patient == null) {
			showDataObjectOverride();
			return;
		}

		final Integer idPatient = patient.getId();
		// A patient without an id sends no request.
		if (idPatient != null) {
			final XSession session = Application.get().getGlobalInstances().getSession();
			idPatientBeforeCall = idPatient;

			// Each of the three requests follows the same steps. Its composite first shows its
			// loading view, then the accessor is called with that composite's callback. A lost
			// connection is reported with a message, and any other exception is logged. kill() is
			// called on the callback in finally on every path.
			recallComp.showLoadingComposite();
			try {
				final XPatientRecallSearchCriteria criteria = new XPatientRecallSearchCriteria();
				criteria.patientId = idPatient;
				// Recalls of every status are requested. Hiding canceled and given recalls is done
				// later, in getPatientRecallsList.
				criteria.status = EnumSet.allOf(XStatus.class);
				AppointmentAccessorClient.getInstance().findPatientRecall(session, recallComp.getCallback(), criteria);
			} catch (final CannotConnectToServerException e1) {
				MessageUtil.cannotConnectToServerExceptionMsg();
			} catch (final Exception e1) {
				logger.log(Level.SEVERE, "Failed to findPatientRecallsByPatient idPatient=" + idPatient, e1);
			} finally {
				recallComp.getCallback().kill();
			}

			futurAppointmentComp.showLoadingComposite();
			try {
				AppointmentAccessorClient.getInstance().findFutureAppointmentsByPatient(hashCode(), session, futurAppointmentComp.getCallback(), idPatient);
			} catch (final CannotConnectToServerException e1) {
				MessageUtil.cannotConnectToServerExceptionMsg();
			} catch (final Exception e1) {
				logger.log(Level.SEVERE, "Failed to findPatientRecallsByPatient idPatient=" + idPatient, e1);
			} finally {
				futurAppointmentComp.getCallback().kill();
			}

			pastAppointmentComp.showLoadingComposite();
			try {
				AppointmentAccessorClient.getInstance().findPastAppointmentsByPatient(hashCode(), session, pastAppointmentComp.getCallback(), idPatient);
			} catch (final CannotConnectToServerException e1) {
				MessageUtil.cannotConnectToServerExceptionMsg();
			} catch (final Exception e1) {
				logger.log(Level.SEVERE, "Failed to findPatientRecallsByPatient idPatient=" + idPatient, e1);
			} finally {
				pastAppointmentComp.getCallback().kill();
			}
		}
	}

	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/clock-icon16.png");
	}

	public void showDataObjectOverride() {
		final IPatient patient = getPatient();
		// The link is enabled only for a patient with a non-null id.
		linkNewRecall.setEnabled(patient != null && patient.getId() != null);

		showPatientRecalls();
		showPatientPastAppointments();
		showPatientFuturAppointments();
	}

	@Override
	protected void showPatientRecalls() {
		// The method does nothing when the table has not been created or is disposed. With a null
		// patient, showPatientOther stays true, but the list built below is empty.
		if (tblRecalls != null && !tblRecalls.isDisposed()) {
			boolean showPatientOther = true;
			final IPatient patient = this.getPatient();
			if (patient != null) {
				showPatientOther = patient.hasActiveConsentement(Application.get().getGlobalInstances().getSession().getUser().getId(), XConsentement.RIGHT_PATIENT_OTHER);
			}
			final List<XPatientRecall> list;
			if (showPatientOther) {
				list = getPatientRecallsList();
			} else {
				list = Collections.emptyList();
			}
			tblRecalls.setVisible(showPatientOther);
			tblRecalls.setItems(list);
		}
	}

	/**
	 * The result is a new list, so the inherited lstRecalls is never changed. For example,
	 * statuses [PLANNED, CANCELED, APPOINTMENT_GIVEN] with the flag off give only the first; with
	 * the flag on, all three.
	 */
	private List<XPatientRecall> getPatientRecallsList() {
		final IPatient patient = this.getPatient();
		final List<XPatientRecall> list = new ArrayList<XPatientRecall>();
		if (patient != null && lstRecalls != null) {
			for (final XPatientRecall e : lstRecalls) {
				if (e != null) {
					if (showCanceledAndGivenPatientRecall) {
						list.add(e);
					} else if (e.getStatus() != XStatus.APPOINTMENT_GIVEN && e.getStatus() != XStatus.CANCELED) {
						list.add(e);
					}
				}
			}
		}
		return list;
	}

	@Override
	protected void showPatientPastAppointments() {
		if (tblPastAppointments != null && !tblPastAppointments.isDisposed()) {
			boolean showPatientOther = true;
			final IPatient patient = this.getPatient();
			if (patient != null) {
				showPatientOther = patient.hasActiveConsentement(Application.get().getGlobalInstances().getSession().getUser().getId(), XConsentement.RIGHT_PATIENT_OTHER);
			}
			final List<IAppointment> list;
			if (showPatientOther) {
				list = getPatientPastAppointmentList();
			} else {
				list = Collections.emptyList();
			}
			tblPastAppointments.setVisible(showPatientOther);
			tblPastAppointments.setItems(list);
		}
	}

	/**
	 * getIsDeleted is a Boolean, so null counts as not deleted. Only TRUE is hidden, and only
	 * while showDeletedPastAppointment is off.
	 */
	private List<IAppointment> getPatientPastAppointmentList() {
		final IPatient patient = this.getPatient();
		final List<IAppointment> list = new ArrayList<IAppointment>();
		if (patient != null && lstPastAppointments != null) {
			for (final IAppointment e : lstPastAppointments) {
				if (e != null) {
					if (showDeletedPastAppointment) {
						list.add(e);
					} else if (!Boolean.TRUE.equals(e.getIsDeleted())) {
						list.add(e);
					}
				}
			}
		}
		return list;
	}

	@Override
	protected void showPatientFuturAppointments() {
		// Same consent rule as for recalls, applied to the future appointments table.
		if (tblFutureAppointments != null && !tblFutureAppointments.isDisposed()) {
			boolean showPatientOther = true;
			final IPatient patient = this.getPatient();
			if (patient != null) {
				showPatientOther = patient.hasActiveConsentement(Application.get().getGlobalInstances().getSession().getUser().getId(), XConsentement.RIGHT_PATIENT_OTHER);
			}
			final List<IAppointment> list;
			if (showPatientOther) {
				list = getPatientFuturAppointmentList();
			} else {
				list = Collections.emptyList();
			}
			tblFutureAppointments.setVisible(showPatientOther);
			tblFutureAppointments.setItems(list);
		}
	}

	/**
	 * Filters the future appointments the same way, controlled by showDeletedFuturAppointment.
	 */
	private List<IAppointment> getPatientFuturAppointmentList() {
		final IPatient patient = this.getPatient();
		final List<IAppointment> list = new ArrayList<IAppointment>();
		if (patient != null && lstFutureAppointments != null) {
			for (final IAppointment e : lstFutureAppointments) {
				if (e != null) {
					if (showDeletedFuturAppointment) {
						list.add(e);
					} else if (!Boolean.TRUE.equals(e.getIsDeleted())) {
						list.add(e);
					}
				}
			}
		}
		return list;
	}

	@Override
	protected void appointmentDoubleClicked(final IAppointment appointment) {
		// Null rows are ignored. The appointment editor is opened with this class's simple name as
		// the first argument.
		if (appointment != null) {
			AppointmentPlugin.getDefault().openAppointmentEditor(PatientRecallEditor.class.getSimpleName(), appointment);
		}
	}

	@Override
	protected void recallDoubleClicked(final XPatientRecall recall) {
		if (recall != null) {
			// Null rows are ignored. PatientRecallEditor2 is opened on recall.clone() rather than
			// on the instance held by the table.
			BaseEditor.openEditorSafe(new EditorInput(recall.clone()), PatientRecallEditor2.class.getName());
		}
	}
}
