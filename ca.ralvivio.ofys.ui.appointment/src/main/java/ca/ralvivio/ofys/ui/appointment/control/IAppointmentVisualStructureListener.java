package ca.ralvivio.ofys.ui.appointment.control;

public interface IAppointmentVisualStructureListener {

	public void mustRefresh();

	public void mustRedraw();

	/**
	 * this method will be called when the selection of a visual structure changes
	 * 
	 * @param selection
	 */
	public void selectionChanged(final AppointmentVisualStructure.VsPoint selection);

	/**
	 * newState is the new unusable flag, so true means the structure has just become unusable.
	 */
	public void unusableStateChanged(boolean newState);
}
