/*
 * Part that can refresh under a progress monitor and reports whether refreshing is allowed.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRefreshablePart {

	void doRefresh(IProgressMonitor m);

	boolean isRefreshAllowed();

}
