/*
 * Part that can cancel under a progress monitor and reports whether it is dirty.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ICancelablePart {

	void doCancel(IProgressMonitor m);

	boolean isDirty();

}
