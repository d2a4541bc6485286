package ca.ralvivio.ofys.ui.controls.statusbar;

import org.eclipse.swt.graphics.RGB;

/**
 * Holds one status text with an optional key, time bonus and foreground and background colours;
 * StatusMessageManager sends it as the payload of its property-change event.
 */
public class StatusMessage {
	public String key;
	public String message;
	public int timeBonus;
	public RGB foreground;
	public RGB background;
	public StatusMessage() {
	}
	public StatusMessage(String message) {
		this.message = message;
	}
	public StatusMessage(String message, RGB foreground, RGB background) {
		this.message = message;
		this.foreground = foreground;
		this.background = background;
	}
	
	@Override
	public String toString() {
		return "StatusMessage [key=" + key + ", message=" + message + ", timeBonus=" + timeBonus + ", foreground=" + foreground + ", background=" + background + "]";
	}
}
