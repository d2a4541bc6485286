/*
 * Unit of work run with a logging progress monitor; it may throw InvocationTargetException or
 * InterruptedException.
 */
package ca.ralvivio.ofys.ui.controls;

import java.lang.reflect.InvocationTargetException;

public interface IRunnableWithProgressWithLog {

	void run(IProgressMonitorWithLog monitor) throws InvocationTargetException, InterruptedException;

}
