/*
 * Part that can save under a progress monitor and reports whether saving is allowed.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISaveablePart {

	boolean isSaveAllowed();

	void doSave(IProgressMonitor m);

}
