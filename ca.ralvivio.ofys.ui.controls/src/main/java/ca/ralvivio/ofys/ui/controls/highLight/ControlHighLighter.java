/*
 * Fades a control's foreground colour between its starting colour and a highlight colour on a
 * background thread, after optionally posting a status message. The constructor records the
 * control, its parent and its current foreground, and rounds the duration to the nearest 100 ms.
 * start() then picks one of three fade routines by mode. Each routine sleeps in a loop on a daemon
 * thread and posts every step to the SWT display with asyncExec. There the colour is interpolated
 * channel by channel, and it is applied only while both the control and its parent are undisposed.
 */
package ca.ralvivio.ofys.ui.controls.highLight;

import ca.ralvivio.ofys.ui.controls.statusbar.StatusMessageManager;
import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ControlHighLighter {

	public static enum HighLightMode { FADE_OUT, FADE_IN, FADE_IN_OUT }
	
	private HighLightMode mode;
	private String msg;
	private Control hControl;
	private Control pControl;
	private Color hColor;
	/**
	 * Foreground colour read at construction; FADE_OUT ends on it and FADE_IN starts from it.
	 */
	private Color originalColor;
	private int duration;
	
	public ControlHighLighter(Control hControl, Color hColor, int duration, String msg, HighLightMode mode) {
		this.mode = mode;
		this.hControl = hControl;
		this.pControl = this.hControl.getParent();
		this.duration = duration;
		this.hColor = hColor;
		this.originalColor = hControl.getForeground();
		this.msg = msg;
		roundDuration();
	}
	
	private void roundDuration() {
		// Rounds half up to a multiple of 100, so 1249 becomes 1200 and 1250 becomes 1300; the
		// fades derive their step count from this value.
		duration = (duration / 100) * 100 + ((duration % 100) < 50 ? 0 : 100);
	}
	
	public void start() {
		if (msg != null) {
			// The message is keyed by this class's fully qualified name.
			StatusMessageManager.getInstance().setMessage(getClass().getName(), msg);
		}
		
		switch (mode) {
			case FADE_OUT:
				fadeOut();
				break;
			case FADE_IN:
				fadeIn();
				break;
			case FADE_IN_OUT:
				fadeInOut();
				break;
		}
	}
	
	private void fadeOut() {
		DaemonThread t = new DaemonThread() {
			@Override
			public void run() {
				// The loop runs nbStep + 1 times, each after a 100 ms sleep, so 1000 ms gives 11
				// updates over about 1.1 s. Step 0 shows hColor and the last step shows
				// originalColor.
				final int nbStep = duration / 100;
				for (int i = 0 ; i <= nbStep ; i++) {
					final int step = i;
					try {
						Thread.sleep(100);
						System.out.println("STEP : " + i);
						
						// Display.getCurrent() returns null off the UI thread, which is always the
						// case here, so the default display is used.
						Display display = Display.getCurrent();
						if (display == null) {
							display = Display.getDefault();
						}
						if (display != null) {
							// SWT widgets may only be changed on the UI thread, so each step is
							// queued there; step is copied into a final local so the inner class
							// can capture it.
							display.asyncExec(new Runnable() {
								
								public void run() {
									System.out.println("RUN ASYNC");
									
									// The thread can outlive the widgets, so a disposed control or
									// parent turns the step into a no-op instead of an SWT error.
									if (hControl != null && !hControl.isDisposed() 
											&& pControl != null && !pControl.isDisposed()) {
										Color c = getIntermedColor(hColor, originalColor, step, nbStep);
										System.out.println("step:" + step + " | c:" + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
										hControl.setForeground(c);
									}
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				
			}
		};
		t.start();	
	}
	
	private void fadeIn() {
		DaemonThread t = new DaemonThread() {
			@Override
			public void run() {
				final int nbStep = duration / 100;
				for (int i = 0 ; i <= nbStep ; i++) {
					final int step = i;
					try {
						Thread.sleep(100);
						System.out.println("STEP : " + i);
						
						Display display = Display.getCurrent();
						if (display == null) {
							display = Display.getDefault();
						}
						if (display != null) {
							display.asyncExec(new Runnable() {
								
								public void run() {
									System.out.println("RUN ASYNC");
									
									if (hControl != null && !hControl.isDisposed() 
											&& pControl != null && !pControl.isDisposed()) {
										// The arguments are reversed relative to fadeOut, so this
										// runs from originalColor at step 0 to hColor at the last
										// step.
										Color c = getIntermedColor(originalColor, hColor, step, nbStep);
										System.out.println("step:" + step + " | c:" + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
										hControl.setForeground(c);
									}
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				
			}
		};
		t.start();
	}
	
	private void fadeInOut() {
		DaemonThread t = new DaemonThread() {
			@Override
			public void run() {
				final int nbStep = duration / 100;
				for (int i = 0 ; i <= nbStep ; i++) {
					final int step = i;
					try {
						// Each half sleeps 50 ms per step, so the full in-and-out cycle takes
						// about as long as a single 100 ms fade.
						Thread.sleep(50);
						
						System.out.println("STEP : " + i);
						
						Display display = Display.getCurrent();
						if (display == null) {
							display = Display.getDefault();
						}
						if (display != null) {
							display.asyncExec(new Runnable() {
								
								public void run() {
									System.out.println("RUN ASYNC");
									
									if (hControl != null && !hControl.isDisposed() 
											&& pControl != null && !pControl.isDisposed()) {
										Color c = getIntermedColor(originalColor, hColor, step, nbStep);
										System.out.println("step:" + step + " | c:" + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
										hControl.setForeground(c);
									}
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				
				// The second half runs back from hColor to originalColor over the same number of
				// steps.
				for (int i = 0 ; i <= nbStep ; i++) {
					final int step = i;
					try {
						Thread.sleep(50);
						
						System.out.println("STEP : " + i);
						
						Display display = Display.getCurrent();
						if (display == null) {
							display = Display.getDefault();
						}
						if (display != null) {
							display.asyncExec(new Runnable() {
								
								public void run() {
									System.out.println("RUN ASYNC");
									
									if (hControl != null && !hControl.isDisposed() 
											&& pControl != null && !pControl.isDisposed()) {
										Color c = getIntermedColor(hColor, originalColor, step, nbStep);
										System.out.println("step:" + step + " | c:" + c.getRed() + "," + c.getGreen() + "," + c.getBlue());
										hControl.setForeground(c);
									}
								}
							});
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} 
				
			}
		};
		t.start();
	}
	
	private Color getIntermedColor(Color fromColor, Color toColor, int step, int nbStep) {
		// Each RGB channel is interpolated independently with the same step ratio.
		return ResourceGetter.getColor(getIntermedInt(fromColor.getRed(), toColor.getRed(), step, nbStep), 
				getIntermedInt(fromColor.getGreen(), toColor.getGreen(), step, nbStep), 
				getIntermedInt(fromColor.getBlue(), toColor.getBlue(), step, nbStep));
	}
	
	private int getIntermedInt(int from, int to, int step, int nbStep) {
		// With integer division, from 200, to 100, step 3 and nbStep 10 give 200 - 300 / 10 = 170.
		// Step 0 yields from and step nbStep yields to.
		return from - ((step * (from - to)) / nbStep);
	}
	
}
