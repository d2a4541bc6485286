/*
 * Part that can delete under a progress monitor and reports whether deleting is allowed.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDeleteablePart {

	void doDelete(IProgressMonitor m);

	boolean isDeleteAllowed();

}
