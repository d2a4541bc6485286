/*
 * Implements the shared, data-independent half of the appointment controller: subclasses supply
 * lookups of period types, appointment types, professionals, consultation reasons, template hours
 * and client preferences, while this class does the confidentiality check, the sort comparators
 * and the colour selection. Each status colour method asks the subclass for client preferences
 * through getContextClientPreferences and maps the status to one preference colour. When there are
 * no preferences, it uses a fixed default. The confidentiality check reads the session
 * professional from the application's person plugin controller. Every colour method falls back to
 * white when the chosen colour is null.
 */
package ca.ralvivio.ofys.client.modules.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XConsultationReason;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public abstract class AbstractAppointmentPluginController implements IAppointmentPluginController {
	/**
	 * Fallback RGB array returned by all four colour methods. The same instance is returned each
	 * time, so a change made by one caller shows up in every later fallback.
	 */
	private static final int[] white= {255,255,255};


	@Override
	public abstract XAppointmentPeriodType getPeriodType (Integer id);
	@Override		
	public abstract List<XAppointmentPeriodType> getPeriodTypes ();
	@Override
	public abstract XAppointmentType getAppointmentType (Integer id);
	@Override
	public abstract List<XAppointmentType> getAppointmentTypes();
	@Override
	public abstract List<XBaseProfessionnal> findNonDeletedProfessionnalsThatUseAppointments ();
	@Override
	public abstract int getDefaultTemplateStartHour();
	@Override
	public abstract int getDefaultTemplateEndHour();
	@Override
	public abstract int getDefaultTemplateScale();
	@Override
	public abstract XAppointmentType getDefaultAppointmentType();
	@Override
	public abstract XAppointmentPeriodType getDefaultAppointmentPeriodType();
	/**
	 * Declared only here, not in IAppointmentPluginController, so callers need this class type to
	 * reach it.
	 */
	public abstract Map<String, XConsultationReason> getMapConsultationReasons();
	@Override
	public abstract XConsultationReason getConsultationReason(String reason);

	/**
	 * A null appointment and a non-confidential one are always allowed. A confidential one is
	 * allowed only when a session professional exists and that professional's id is among the
	 * appointment's professional ids.
	 */
	@Override
	public boolean canSeeAndModifyAppointment(IAppointment appointment) {
		if (appointment == null) {
			 return true;
		}
		// Boolean.TRUE.equals treats a null confidentiality flag the same as false.
		if (Boolean.TRUE.equals(appointment.getIsConfidential())) {
			XBaseProfessionnal psp = Application.get().getPersonPluginController().getSessionProfessionnal();
			// With no professional in session, confidential appointments are refused rather than
			// risking a null dereference on getId.
			if (psp == null) {
				return false;
			}
			return appointment.getIdProfessionals().contains(psp.getId());
		}
		return true;
	}

	@Override
	public Comparator<IAppointment> getXAppointmentComparator (final boolean ASC) {
		return new Comparator<IAppointment> () {
			@Override
			public int compare(IAppointment o1, IAppointment o2) {
				int val = 0;

				if (o1 == null && o2 == null) {
					val = 0;
				} else if (o1 == null) {
					val = -1;
				} else if (o2 == null) {
					val = 1;					
				} else if (o1.getDate() == null && o2.getDate() == null) {
					val = 0;
				} else if (o1.getDate() == null) {
					val = -1;
				} else if (o2.getDate() == null) {
					val = 1;
				} else if (o1.getDate().before(o2.getDate())) {
					val = 1;
				} else if (o1.getDate().after(o2.getDate())) {
					val = -1;
				} else if (o1.getStartTime() == null && o2.getStartTime() == null) {
					val = 0;
				} else if (o1.getStartTime() == null) {
					val = -1;
				} else if (o2.getStartTime() == null) {
					val = 1;
				} else  {
					val = o1.getStartTime().compareTo(o2.getStartTime());
				}

				// Negating the whole result reverses every rule at once: with ASC true dates run
				// oldest first, start times run descending within a day, and nulls sort last.
				return val * (ASC ? -1 : 1);
			}
		};
	}
	
	@Override
	public Comparator<XPatientRecall> getXRecallComparator (final boolean ASC) {
		return new Comparator<XPatientRecall> () {
			@Override
			public int compare(XPatientRecall o1, XPatientRecall o2) {
				int val = 0;

				if (o1 == null && o2 == null) {
					val = 0;
				} else if (o1 == null) {
					val = -1;
				} else if (o2 == null) {
					val = 1;					
				} else if (o1.getDateCreated() == null && o2.getDateCreated() == null) {
					val = 0;
				} else if (o1.getDateCreated() == null) {
					val = -1;
				} else if (o2.getDateCreated() == null) {
					val = 1;
				}  else  {
					val = o1.getDateCreated().compareTo(o2.getDateCreated());
				}

				return val * (ASC ? -1 : 1);
			}
		};
	}
	
	/**
	 * May return null; the two status colour methods then use their fixed defaults instead of
	 * reading preferences.
	 */
	protected abstract XClientPreferences getContextClientPreferences ();

	@Override
	public int[] getColorByStatus (XAppointmentStatus appointmentStatus) {
		int [] color = null;
		XClientPreferences preferences = getContextClientPreferences();
		if (preferences != null) {
			if (appointmentStatus == XAppointmentStatus.NORMAL) {
				color = preferences.getColorAppointmentStateNormal();
			} else if (appointmentStatus == XAppointmentStatus.MESSAGE_LEAVED) {
				color = preferences.getColorAppointmentStateMessage();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMED) {
				color = preferences.getColorAppointmentStateConfirmed();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMATION_MAIL_ENVOI) {
				color = preferences.getColorAppointmentStateConfirmEnvoi();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMATION_TEXTO_ENVOI) {
				color = preferences.getColorAppointmentStateConfirmEnvoi();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMATION_TELVOCAL_ENVOI) {
				color = preferences.getColorAppointmentStateConfirmEnvoi();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMATION_MAIL_RECUE) {
				color = preferences.getColorAppointmentStateConfirmRecue();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMATION_TEXTO_RECUE) {
				color = preferences.getColorAppointmentStateConfirmRecue();
			} else if (appointmentStatus == XAppointmentStatus.CONFIRMATION_TELVOCAL_RECUE) {
				color = preferences.getColorAppointmentStateConfirmRecue();
			} else if (appointmentStatus == XAppointmentStatus.TO_MOVE) {
				color = preferences.getColorAppointmentStateMoved();
			} else if (appointmentStatus == XAppointmentStatus.NO_ANSWER) {
				color = preferences.getColorAppointmentStateNoAnswer();
			} else if (appointmentStatus == XAppointmentStatus.WANT_TO_MOVE_AHEAD) {
				color = preferences.getColorAppointmentStateWantAppointmentAhead();
			} else if (appointmentStatus == XAppointmentStatus.BOITE_VOCALE) {
				color = preferences.getColorAppointmentStateVoicemail();
			} else if (appointmentStatus == XAppointmentStatus.LIGNE_OCCUPEE) {
				color = preferences.getColorAppointmentStateLineBusy();
			} else if (appointmentStatus == XAppointmentStatus.PAS_DE_SERVICE) {
				color = preferences.getColorAppointmentStateNoService();
			} else  {
				color = preferences.getColorAppointmentStateNormal();
			}		
		} else  {
			// Fixed default used only when no client preferences are available.
			color = new int[]{196,218,255};
		}
		// A preference getter can return null, in which case white is used.
		return color == null ? white : color;
	}
	
	@Override
	public int[] getColorByPatientStatus (XPatientStatus patientStatus) {	
		int [] color = null;
		XClientPreferences preferences = getContextClientPreferences();
		if (preferences != null) {
			if (XPatientStatus.NONE.equals(patientStatus)) {
				color = preferences.getColorPatientStateNone();
			} else if (XPatientStatus.CANCEL.equals(patientStatus) || XPatientStatus.CANCEL_LESS_24H.equals(patientStatus)) {
				color = preferences.getColorPatientStateCancelled();
			} else if (XPatientStatus.SEEN.equals(patientStatus)) {
				color = preferences.getColorPatientStateSeen();
			}  else if (XPatientStatus.NOT_CAME.equals(patientStatus) || XPatientStatus.LEFT_WITHOUT_BEING_SEEN.equals(patientStatus)) {
				color = preferences.getColorPatientStateNotCame();
			} else if (XPatientStatus.ARRIVED.equals(patientStatus) || XPatientStatus.ARRIVED_LATE.equals(patientStatus)) {
				color = preferences.getColorPatientStateArrived();
			} else if (XPatientStatus.PLACED.equals(patientStatus)) {
				color = preferences.getColorPatientStatePlaced();
			} else if (XPatientStatus.SEEN_INF.equals(patientStatus)) {
				color = preferences.getColorPatientStateArrived();
			} else if (XPatientStatus.SEEN_RES.equals(patientStatus)) {
				color = preferences.getColorPatientStateArrived();
			} else if (XPatientStatus.TRIE.equals(patientStatus)) {
				color = preferences.getColorPatientStateArrived();	
			} else if (XPatientStatus.ATTENTE_REV.equals(patientStatus)) {
				color = preferences.getColorPatientStateArrived();
			} else   {
				color = preferences.getColorPatientStateNone();
			}		
		} else   {
			// Fixed default used only when no client preferences are available.
			color = new int[]{254,252,222};
		}
		return color == null ? white : color;
	}

	@Override
	public int[] getColorByAppointmentType(XAppointmentType type) {
		int[] color = null;
		if (type != null) {
			color = type.getColor();
		}
		return color== null ? white : color;
	}

	@Override
	public int[] getColorByAppointmentPeriodType(XAppointmentPeriodType type) {
		int[] color = null;
		if (type != null) {
			color = type.getColor();
		}
		return color== null ? white : color;
	}
}
