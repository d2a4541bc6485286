/*
 * Replaces bracketed placeholders in a text with values from an appointment and its patient.
 * setDataObject must be called before replaceVariables, because the appointment is read without a
 * null check. Today's date and the appointment date are always filled. Patient placeholders are
 * filled only when a patient can be resolved; otherwise they stay in the text as typed. Each
 * placeholder is handled by searching the text from the start again after every replacement until
 * no occurrence is left.
 */
package ca.ralvivio.ofys.ui.appointment.editor.appointment;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

public class AppointmentVariableReplacer implements IVariablesReplacer<AppointmentController> {

	/**
	 * Must be set through setDataObject before replaceVariables is called.
	 */
	private AppointmentController appointment;
	/**
	 * Defaults to the date the replacer was created, and setToday can override it.
	 */
	private LocalDate today = LocalDate.today();

	public String replaceVariables(String text) {
		IPatient patient;
		// With no appointment, or no patient on it, the patient placeholders below are left
		// untouched.
		if (appointment.getAppointment() == null) {
			patient = null;
		} else {
			patient = appointment.getAppointment().getPatientOrAdhoc(Application.get().getGsonProcessor());
		}
		StringBuilder textToReturn = new StringBuilder(text);

		int varIndex;
		// Each pass searches from the start of the current text, so every occurrence is replaced.
		// Dates use the date format preference read at the time of the call.
		while ((varIndex = textToReturn.indexOf("[aujourd'hui]")) > -1) {
			final int varIndexEnd = varIndex + "[aujourd'hui]".length();
			final String textToReplaceBy = LocalDateFormat.format(today, FormatDateProvider.getFormatDate().toString());

			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}
		if (patient != null) {
			while ((varIndex = textToReturn.indexOf("[titre]")) > -1) {
				final int varIndexEnd = varIndex + "[titre]".length();
				final String textToReplaceBy = patient.getTitle() == null ? "" : patient.getTitle();

				textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
			}
			while ((varIndex = textToReturn.indexOf("[sexe]")) > -1) {
				final int varIndexEnd = varIndex + "[sexe]".length();
				final String gender = patient.getGender();
				String textToReplaceBy = "";
				// Gender codes map as follows: null or "I" gives the unknown label, "M" masculine
				// and "F" feminine. Any other code gives an empty string.
				if (gender == null || gender.equals("I")) {
					textToReplaceBy = Messages.getString("INCONNU");
				} else if (gender.equals("M")) {
					textToReplaceBy = Messages.getString("MASCULIN");
				} else if (gender.equals("F")) {
					textToReplaceBy = Messages.getString("FEMININ");
				}
				textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
			}
			while ((varIndex = textToReturn.indexOf("[datedenaissance]")) > -1) {
				final int varIndexEnd = varIndex + "[datedenaissance]".length();
				String textToReplaceBy = "";
				LocalDate birthDate = patient.getBirthDate();
				if (birthDate != null) {
					textToReplaceBy = LocalDateFormat.format(birthDate, FormatDateProvider.getFormatDate().toString());
				}

				textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
			}
			while ((varIndex = textToReturn.indexOf("[nom]")) > -1) {
				final int varIndexEnd = varIndex + "[nom]".length();
				final String textToReplaceBy = patient.getName();

				textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
			}
			while ((varIndex = textToReturn.indexOf("[client.nodossier]")) > -1) {
				final int varIndexEnd = varIndex + "[client.nodossier]".length();
				// A missing record number becomes an empty string, so the placeholder disappears.
				final String textToReplaceBy = patient.getPatientRecordNumber() == null ? ""
						: patient.getPatientRecordNumber();

				textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
			}
		}
		// This placeholder is outside the patient check, so it is filled even when no patient is
		// found. It uses the appointment's date, not today.
		while ((varIndex = textToReturn.indexOf("[datederencontre]")) > -1) {
			final int varIndexEnd = varIndex + "[datederencontre]".length();
			final String textToReplaceBy = LocalDateFormat.format(appointment.getDate(),
					FormatDateProvider.getFormatDate().toString());

			textToReturn = textToReturn.replace(varIndex, varIndexEnd, textToReplaceBy);
		}
		return textToReturn.toString();
	}

	@Override
	public void setDataObject(AppointmentController dataObject) {
		this.appointment = dataObject;
	}

	@Override
	public void setToday(LocalDate today) {
		this.today = today;
	}

}
