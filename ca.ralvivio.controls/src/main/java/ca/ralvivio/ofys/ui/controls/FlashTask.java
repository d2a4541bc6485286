/*
 * Timer task that blinks LoadingDialog's shared note label by toggling its visibility on the SWT
 * UI thread each tick while flashing is enabled.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class FlashTask extends TimerTask {
	public void run() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() 
			{
		            if (LoadingDialog.lblNote != null && !LoadingDialog.lblNote.isDisposed()) {
		            	if (LoadingDialog.isFlashIt()) {
			                LoadingDialog.lblNote.setVisible(!LoadingDialog.lblNote.getVisible());
		            	}
		            	else {
		            		// Once flashing is off, the shared timer is cancelled and the label
		            		// forced visible, so blinking never ends with it hidden.
		            		LoadingDialog.time.cancel();
			                LoadingDialog.lblNote.setVisible(true);
		            	}
			        }
			}
		}); 
	}
}
