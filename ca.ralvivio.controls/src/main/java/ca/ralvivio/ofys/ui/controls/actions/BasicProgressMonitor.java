/*
 * Records a task's name, progress and cancel flag for code that needs an IProgressMonitor, and
 * marks itself done once reported work reaches the total given to beginTask.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import org.eclipse.core.runtime.IProgressMonitor;

public class BasicProgressMonitor implements IProgressMonitor {

	private String name;
	private boolean done;
	private boolean isCanceled;
	private int worked;
	private int totalWork;
	
	@Override
	public void beginTask(final String name, final int totalWork) {
		this.name = name;
		this.totalWork = totalWork;
	}

	@Override
	public void done() {
		if(!this.done) {
			this.done = true;
		}
	}

	@Override
	public void internalWorked(final double work) {
		// The compound assignment narrows the sum back to int, so fractions are dropped: 3 plus
		// 0.5 stays 3.
		this.worked += work;
		// Without a beginTask call the total is 0, so the first report marks the monitor done.
		if(this.worked >= this.totalWork) {
			this.done();
		}
	}

	@Override
	public boolean isCanceled() {
		return this.isCanceled;
	}

	@Override
	public void setCanceled(final boolean value) {
		this.isCanceled = value;
	}

	@Override
	public void setTaskName(final String name) {
	}

	@Override
	public void subTask(final String name) {
		throw new UnsupportedOperationException("does not support subtask");
	}

	@Override
	public void worked(final int work) {
		this.internalWorked(work);
	}

	@Override
	public String toString() {
		return String.format("BasicProgressMonitor [name=%s, done=%s, isCanceled=%s, worked=%s, totalWork=%s]", this.name, this.done,
				this.isCanceled, this.worked, this.totalWork);
	}

	
	
}
