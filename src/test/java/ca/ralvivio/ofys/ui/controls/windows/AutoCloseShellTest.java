package ca.ralvivio.ofys.ui.controls.windows;

import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A close scheduled on a shell: the timer fires on its own thread, the shell must still close.
 */
public class AutoCloseShellTest
{
	@Test
	public void scheduledCloseClosesTheShell() throws Exception
	{
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try
		{
			AutoCloseShell.schedule(shell, 0);
			final long end = System.currentTimeMillis() + 5000;
			while (!shell.isDisposed() && System.currentTimeMillis() < end)
			{
				if (!display.readAndDispatch()) Thread.sleep(10);
			}
			assertTrue("the shell is still open", shell.isDisposed());
		}
		finally
		{
			if (!shell.isDisposed()) shell.dispose();
		}
	}
}
