/*
 * Shows a client's appointment preferences in the editor's widgets and hands the appointment type
 * list its part of the save. showDataObjectOverride reads the client preferences from the editor
 * input's data object. It sets the hub checkbox, the three time fields and one color swatch per
 * calendar, appointment-state and patient-state color. It then loads the appointment type and
 * period type lists. justBeforeSaving has the type list save before the base class's own pre-save
 * step runs.
 */
package ca.ralvivio.ofys.ui.appointment.editor.preferences;

import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

public class AppointmentPreferencesEditor extends BaseAppointmentPreferencesEditor {

	public AppointmentPreferencesEditor(BaseMultiEditor i_editor) {
		super(i_editor);
	}

	/**
	 * Every read in showDataObjectOverride goes through this cast of the editor input's complete
	 * data object, so an input holding any other object type fails with ClassCastException.
	 */
	@Override
	protected XPreferencesContainer getPreferencesContainer() {
		return (XPreferencesContainer) ((EditorInput) getEditorInput()).getCompleteDataObject();
	}

	/**
	 * Left empty: the widgets are filled from the data object in showDataObjectOverride, not here.
	 */
	@Override
	public void load() {
	}

	/**
	 * Copies each client preference into its widget; nothing here writes back to the preferences
	 * object.
	 */
	@Override
	public void showDataObjectOverride() {
		XClientPreferences clientPreferences = this.getPreferencesContainer().getClientPreferences();
		// Boolean.TRUE.equals turns a null flag into an unchecked box, where unboxing it would
		// throw.
		this.btnHubEnabled.setSelection(Boolean.TRUE.equals(clientPreferences.isHubEnabled()));
		this.txtAppointmentBaseTime.setNumber(clientPreferences.getAppointmentBaseTime());
		this.txtAppointmentStartHour.setNumber(clientPreferences.getAppointmentStartHour());
		this.txtAppointmentEndHour.setNumber(clientPreferences.getAppointmentEndHour());

		// Each color swatch gets two calls: one paints the canvas background from the stored
		// color, and one keeps the matching RGB on the canvas under the data key "rgb", so the
		// value can be read back from the widget itself. Every canvas below repeats this pair with
		// its own preference.
		this.cvsCalendarBackground.setBackground(ResourceGetter.getColor(clientPreferences.getColorCalendarBackground()));
		this.cvsCalendarBackground.setData("rgb", ResourceGetter.getRGB(clientPreferences.getColorCalendarBackground()));

		this.cvsCalendarSchedule.setBackground(ResourceGetter.getColor(clientPreferences.getColorCalendarSchedule()));
		this.cvsCalendarSchedule.setData("rgb", ResourceGetter.getRGB(clientPreferences.getColorCalendarSchedule()));

		this.cvsDayBackground.setBackground(ResourceGetter.getColor(clientPreferences.getColorDayBackground()));
		this.cvsDayBackground.setData("rgb", ResourceGetter.getRGB(clientPreferences.getColorDayBackground()));

		this.cvsDayHours.setBackground(ResourceGetter.getColor(clientPreferences.getColorDayHours()));
		this.cvsDayHours.setData("rgb", ResourceGetter.getRGB(clientPreferences.getColorDayHours()));

		// Swatches for the appointment states follow, one canvas per state color.
		this.cvsAppointmentStateNormal.setBackground(ResourceGetter
				.getColor(clientPreferences.getColorAppointmentStateNormal()));
		this.cvsAppointmentStateNormal.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateNormal()));

		this.cvsAppointmentStateMessage.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateMessage()));
		this.cvsAppointmentStateMessage.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateMessage()));

		this.cvsAppointmentStateConfirmed.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateConfirmed()));
		this.cvsAppointmentStateConfirmed.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateConfirmed()));

		this.cvsAppointmentStateConfirmEnvoi.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateConfirmEnvoi()));
		this.cvsAppointmentStateConfirmEnvoi.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateConfirmEnvoi()));

		this.cvsAppointmentStateConfirmRecue.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateConfirmRecue()));
		this.cvsAppointmentStateConfirmRecue.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateConfirmRecue()));

		this.cvsAppointmentStateMoved.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateMoved()));
		this.cvsAppointmentStateMoved.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateMoved()));

		this.cvsAppointmentStateNoAnswer.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateNoAnswer()));
		this.cvsAppointmentStateNoAnswer.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateNoAnswer()));

		this.cvsAppointmentStateWantAppointmentAhead.setBackground(ResourceGetter
				.getColor(clientPreferences.getColorAppointmentStateWantAppointmentAhead()));
		this.cvsAppointmentStateWantAppointmentAhead.setData("rgb", ResourceGetter
				.getRGB(clientPreferences.getColorAppointmentStateWantAppointmentAhead()));

		this.cvsAppointmentStateLineBusy.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateLineBusy()));
		this.cvsAppointmentStateLineBusy.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateLineBusy()));

		this.cvsAppointmentStateVoicemail.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateVoicemail()));
		this.cvsAppointmentStateVoicemail.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateVoicemail()));

		this.cvsAppointmentStateNoService.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorAppointmentStateNoService()));
		this.cvsAppointmentStateNoService.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorAppointmentStateNoService()));

		// Swatches for the patient states follow, filled the same way.
		this.cvsPatientStateNone.setBackground(ResourceGetter.getColor(clientPreferences.getColorPatientStateNone()));
		this.cvsPatientStateNone.setData("rgb", ResourceGetter.getRGB(clientPreferences.getColorPatientStateNone()));

		this.cvsPatientStateArrived.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorPatientStateArrived()));
		this.cvsPatientStateArrived.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorPatientStateArrived()));

		this.cvsPatientStateSeen.setBackground(ResourceGetter.getColor(clientPreferences.getColorPatientStateSeen()));
		this.cvsPatientStateSeen.setData("rgb", ResourceGetter.getRGB(clientPreferences.getColorPatientStateSeen()));

		this.cvsPatientStateCancelled.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorPatientStateCancelled()));
		this.cvsPatientStateCancelled.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorPatientStateCancelled()));

		this.cvsPatientStateNotCame.setBackground(ResourceGetter
				.getColor(clientPreferences.getColorPatientStateNotCame()));
		this.cvsPatientStateNotCame.setData("rgb", ResourceGetter
				.getRGB(clientPreferences.getColorPatientStateNotCame()));

		this.cvsPatientStatePlaced.setBackground(ResourceGetter.getColor(clientPreferences
				.getColorPatientStatePlaced()));
		this.cvsPatientStatePlaced.setData("rgb", ResourceGetter.getRGB(clientPreferences
				.getColorPatientStatePlaced()));

		// setTypes disposes any earlier rows and builds one row per type; showDataObject fills
		// those rows; showList hides the type form and shows the grid, so reopening the editor
		// never leaves a stale form open.
		this.appointmentTypeList.setTypes(clientPreferences.getAppointmentTypes());
		this.appointmentTypeList.showDataObject();
		this.appointmentTypeList.showList();

		// Period types go to their own list through the same setTypes and showDataObject pair.
		this.appointmentPeriodTypeList.setTypes(clientPreferences.getAppointmentPeriodTypes());
		this.appointmentPeriodTypeList.showDataObject();

	}

	/**
	 * AppointmentTypeList.save calls the form's save, then editor.checkDirty, then returns to the
	 * grid. Running it first means values still open in the type form reach their type before the
	 * base class does its own work here.
	 */
	@Override
	public void justBeforeSaving() {
		this.appointmentTypeList.save();
		super.justBeforeSaving();
	}

}
