/*
 * Disables a control, then re-enables it on the SWT UI thread after the delay in milliseconds if
 * it is still undisposed.
 */
package ca.ralvivio.controls;

import org.eclipse.swt.widgets.Control;

public class SetEnableTimer {

	/**
	 * Static, so it holds the control from the most recent construction.
	 */
	static public Control control;
	
	public SetEnableTimer(final Control c, int delay) {
		control = c;
		control.setEnabled(false);
		int timeToWait = delay;
		// Réactive le contrôle après le délai donné (en millisecondes)
		c.getDisplay().timerExec(timeToWait, new Runnable() { 
			@Override
			public void run(){  
				if (c != null && !c.isDisposed()){
					c.setEnabled(true);
				}
                } 
            }); 
	}
	
}
