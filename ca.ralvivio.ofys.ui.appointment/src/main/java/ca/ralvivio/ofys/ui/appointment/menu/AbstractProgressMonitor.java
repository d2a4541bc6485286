/*
 * Progress monitor whose methods all do nothing and which never reports cancellation.
 * AppointmentElements passes it to ModalContext.run when marking a patient arrived or seen, so no
 * progress is shown.
 */
package ca.ralvivio.ofys.ui.appointment.menu;

import org.eclipse.core.runtime.IProgressMonitor;

public class AbstractProgressMonitor implements IProgressMonitor {

	@Override
	public void beginTask(final String name, final int totalWork) {
		
	}

	public void done() {
		
	}

	public void internalWorked(final double work) {
		
	}

	/**
	 * A constant false means the forked status change is never asked to stop early.
	 */
	public boolean isCanceled() {
		return false;
	}

	public void setCanceled(final boolean value) {
		
	}

	public void setTaskName(final String name) {
		
	}

	public void subTask(final String name) {
		
	}

	public void worked(final int work) {
		
	}

}
