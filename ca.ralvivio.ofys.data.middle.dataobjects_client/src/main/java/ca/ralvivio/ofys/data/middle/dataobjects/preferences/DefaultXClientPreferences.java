/*
 * Fills a client-preferences object with fixed starting values: record-number and list sizes,
 * timers, empty prescription header and footer text, appointment hours, calendar and state
 * colours, password rules, a date format and a currency symbol. setNew is called before any value
 * is set, and setNeutral is called after the colours; keep new fields between those two calls so
 * they follow the same order.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionPrintFormat;

public final class DefaultXClientPreferences extends XClientPreferences {
	private static final long serialVersionUID = 1L;

	public DefaultXClientPreferences() {
		this.setNew();
		this.setPatientRecordNumberLength(6);
		this.setReturnListLength(25);
		this.setInactionTimer(30);
		this.setPatientRecordNumberAuto(1);
		this.setMultiplePatientWindows(false);
		// The regional code is stored as a string, not a number.
		this.setDefaultRegionalCode(("418"));
		this.setFooterPrescription("");
		this.setHeaderPrescription("");
		this.setHeaderPrescriptionLineTwo("");
		this.setLotByProfessionnal(0);
		this.setErrorLogCounter(0);
		this.setAppointmentBaseTime(15);
		this.setDefaultPrescriptionPrintFormat(XPrescriptionPrintFormat.LETTER);
		this.setAppointmentEndHour(22);
		this.setAppointmentStartHour(8);
		// Each colour is an int array of red, green and blue components from 0 to 255. One array
		// object is passed to several setters: white goes to three of them and blue to ten.
		int[] white = new int[] { 255, 255, 255 };
		int[] black = new int[] { 0, 0, 0 };
		int[] green = new int[] { 0, 255, 0 };
		int[] red = new int[] { 255, 0, 0 };
		int[] blue = new int[] { 0, 0, 255 };

		this.setColorCalendarBackground(white);
		this.setColorCalendarSchedule(white);
		this.setColorDayBackground(white);
		this.setColorDayHours(blue);
		this.setColorAppointmentStateNormal(blue);
		this.setColorAppointmentStateMessage(blue);
		this.setColorAppointmentStateConfirmed(blue);
		this.setColorAppointmentStateMoved(blue);
		this.setColorPatientStateNone(blue);
		this.setColorPatientStateArrived(blue);
		this.setColorPatientStateSeen(blue);
		this.setColorPatientStateCancelled(blue);
		this.setColorPatientStateNotCame(blue);
		this.setNeutral();
		this.setVersion(1);
		this.setNumberOldPasswords(0);
		this.setPasswordChangeFrequency(0);
		// The lookaheads require at least eight characters, a digit, a lowercase letter, an
		// uppercase letter and one of @#$%^&+=, in any order.
		this.setPasswordRegexp("^.*(?=.{8,})(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=]).*$");
		this.setUserExpirationWeeks(6);
		this.setFormatDate(XFormatDate.YYYY_MM_DD);
		this.setDeviseSymbol(XDeviseSymbol.DOLLAR);
	}
}
