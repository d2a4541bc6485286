package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * To make the Sale Activity form as cancellable method 
 * should be called with progress monitor
 * 
 */
public interface ICancelablePart {

	/**
	 * Same signature as IBaseEditor.doCancel(IProgressMonitor), so one editor can implement both.
	 */
	public void doCancel(IProgressMonitor monitor);

}
