package ca.ralvivio.ofys.ui.controls.statusbar;

import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager2;

/**
 * Holds the latest status message and broadcasts each new one to listeners registered with
 * PropertyListenerManager2 under PROP_STATUS_MESSAGE, such as StatusBarManager, which queues it
 * for display. getInstance returns one shared instance, although the constructor is also public.
 */
public class StatusMessageManager {
	private static StatusMessageManager instance = new StatusMessageManager();
	
	public static StatusMessageManager getInstance() {
		return instance;
	}
	
	public static final int PROP_STATUS_MESSAGE = 1;
	
	private StatusMessage statusMessage;

	public StatusMessageManager() {
	}
	
	public StatusMessage getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(StatusMessage statusMessage) {
		this.statusMessage = statusMessage;
		// Listeners receive the same object that was just stored, so changes they make to it also
		// show through getStatusMessage.
		PropertyListenerManager2.firePropertyChanged(this, PROP_STATUS_MESSAGE, statusMessage);
	}
	
	public void setMessage(String key, String message) {
		StatusMessage s = new StatusMessage();
		s.key = key;
		s.message = message;
		setStatusMessage(s);
	}


	public void setMessage(String key, String message, int timeBonus) {
		StatusMessage s = new StatusMessage();
		s.key = key;
		s.message = message;
		s.timeBonus = timeBonus;
		setStatusMessage(s);
	}
	
}
