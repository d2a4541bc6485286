/*
 * Shows queued status-line messages one at a time on a workbench window's status bar. Messages
 * come from setMessage or from StatusMessageManager events and are appended to a list and a map
 * keyed by message key. A low-priority daemon thread ticks every SLEEP_TIME milliseconds: it shows
 * the head message for MAX_LOOP ticks plus its timeBonus, then trims leading characters until the
 * text is used up, blanks the line and dequeues the message. Each screen update is posted to the
 * SWT display thread with asyncExec. init must be called before getInstance returns anything but
 * null.
 */
package ca.ralvivio.ofys.ui.controls.statusbar;

import ca.ralvivio.ofys.mb.listener.property.IPropertyListener2;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager2;
import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

public class StatusBarManager implements IPropertyListener2 {
	private IWorkbenchWindowConfigurer wwc;
	private ConcurrentMap<String, Message> messages;
	private CopyOnWriteArrayList<Message> list;
	private static StatusBarManager statusBar;
	
	/**
	 * With a 100 ms tick, 50 ticks keep a message steady about five seconds; a timeBonus of 10
	 * raises that to 60 ticks.
	 */
	private final int MAX_LOOP = 50;
	/**
	 * Ticks per trimmed character during the fade-out; with 1, every tick drops one leading
	 * character.
	 */
	private final int FREQ = 1;
	private final long SLEEP_TIME = 100;
	
	private Color systemBackgroundColor;
	
	public static class Message {
		public String key;
		public String message;
		public int timeBonus = 0;
		public RGB background;

		public Message(String key, String message) {
			this.key = key;
			this.message = message;
		}
		
		public Message(String key, String message, int timeBonus, RGB background) {
			this.key = key;
			this.message = message;
			this.timeBonus = timeBonus;
			this.background = background;
		}

		@Override
		public String toString() {
			return "Message [key=" + key + ", message=" + message + ", timeBonus=" + timeBonus + ", background=" + background + "]";
		}
	}
	
	private StatusBarManager(IWorkbenchWindowConfigurer wwc) {
		this.wwc = wwc;
		messages = new ConcurrentHashMap<>();
		list = new CopyOnWriteArrayList<>();


		
		Runnable run = new Runnable() {
			// Message being shown and the ticks spent on it; only this thread touches them, and
			// count goes back to 0 only when the message is dequeued.
			Message currentMsg;
			int count = 0;
			public void run() {
				while (true) {
					showMsg();
					try {
						Thread.currentThread().sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
					}
				}
			}

			private void showMsg() {
				if (currentMsg == null && list.size() > 0) {
					try {
						// A failed read leaves currentMsg null, and the next tick tries again.
						currentMsg = list.get(0);
					} catch (Exception e) {
					}
				}

				if (currentMsg != null && count - currentMsg.timeBonus < MAX_LOOP) {
					showMessage(currentMsg);
					count++;
				} else if (currentMsg != null && count - currentMsg.timeBonus >= MAX_LOOP && currentMsg.message != null) {
					if (count % FREQ == 0 && currentMsg.message.length() > 1) {
						currentMsg.message = currentMsg.message.substring(1);
					}
					showMessage(currentMsg);
					count++;
					if (count % FREQ == 0 && currentMsg.message.length() <= 1) {
						currentMsg.message = null;
					}
				} else if (currentMsg != null && count - currentMsg.timeBonus >= MAX_LOOP && currentMsg.message == null) {
					// A null message clears the text and restores the background before the next
					// queued message is taken.
					showMessage(null);
					count = 0;

					messages.remove(currentMsg.key);
					currentMsg = null;
					list.remove(0);
				}
			}

		};
		Thread t = new DaemonThread(run);
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
		
		// Subscribes to StatusMessageManager so its events reach propertyChanged.
		PropertyListenerManager2.addListener(StatusMessageManager.getInstance(), this);
	}

	public static StatusBarManager getInstance() {
		return statusBar;
	}

	public static void init(IWorkbenchWindowConfigurer wwc) {
		statusBar = new StatusBarManager(wwc);
	}

	public void setMessage(String key, String message) {
		setMessage(key, message, 0);
	}

	public void setMessage(String key, String message, int timeBonus) {
		
		Message m = new Message(key, message, timeBonus, null);
		messages.put(key, m);
		list.add(m);
	}

	public void setMessage(Message message) {
		messages.put(message.key, message);
		list.add(message);
	}

	private void showMessage(Message message) {
		final Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				public void run() {
					if (wwc != null) {
						IActionBarConfigurer actionBarConfigurer = wwc.getActionBarConfigurer();
						if (actionBarConfigurer != null) {
							IStatusLineManager statusLineManager = actionBarConfigurer.getStatusLineManager();
							if (statusLineManager != null) {
								StatusLineManager slm = (StatusLineManager) statusLineManager;
								Control control = slm.getControl();
								if (control != null) {
									// The control's own background is captured on the first update
									// so it can be restored for messages that have no background.
									if (systemBackgroundColor == null) {
										systemBackgroundColor = control.getBackground();
									}
									
									setStatusLineBackGround(control, message == null ? null : message.background);
									control.setBackground(message != null && message.background != null ? ResourceGetter.getColor(message.background) : systemBackgroundColor);
									
									statusLineManager.setMessage(message == null ? "" : message.message);
								}
							}
						}
					}
				}
			});
		}
	}
	
	protected void setStatusLineBackGround(Object object, RGB rgb) {
		try {
			Color color;
			if (rgb == null) {
				color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			} else {
				color = ResourceGetter.getColor(rgb);
			}
			// Reads the private label field of the status line control by reflection; any failure
			// prints a stack trace and leaves the label colour unchanged.
			Field field = object.getClass().getDeclaredField("fMessageLabel");
			field.setAccessible(true);
			CLabel fMessageLabel = (CLabel)field.get(object);
			fMessageLabel.setBackground(color);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void propertyChanged(int propertyId, Object arg) {
		if (propertyId == StatusMessageManager.PROP_STATUS_MESSAGE) {
			StatusMessage sm = (StatusMessage)arg;
			// Every event is queued under the same fixed key with no time bonus; the event's key,
			// timeBonus and foreground are not carried over.
			Message message = new Message("key", sm.message, 0, sm.background);
			setMessage(message);
		}
		
	}
	
}
