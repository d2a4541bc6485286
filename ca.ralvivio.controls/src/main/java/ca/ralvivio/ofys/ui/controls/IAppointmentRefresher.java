package ca.ralvivio.ofys.ui.controls;

/**
 * refresh reloads one appointment's own state for the RV control. reload asks the server, for
 * changes that affect other appointments as well.
 */
public interface IAppointmentRefresher {
	
	/**
	 * Cause the specified Appointment to be reloaded with its current settings
	 * from the database.  The appointment's state will be refreshed within the
	 * RV control and will be redrawn as such.
	 * 
	 * @param app
	 */
	void refresh(Object app);
	
	/**
	 * Cause the specified Appointment to be marked for reload by the server.
	 * This will cause the server to reload the contents of the Appointment from
	 * the database.  Use this when a setting has changed on an Appointment that
	 * affects other appointments, ie: Treatment changes.
	 * 
	 * @param app
	 */
	void reload(Object app);
}
