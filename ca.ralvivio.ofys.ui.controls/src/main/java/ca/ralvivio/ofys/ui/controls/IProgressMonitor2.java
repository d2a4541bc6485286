/*
 * Eclipse progress monitor that also accepts an exception or a status object.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.status.IStatus;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProgressMonitor2 extends IProgressMonitor {

	void exception(Exception e);

	void status(IStatus v);

}
