/*
 * Checks that a Ctrl+S handed back by the browser reaches the workbench only once.
 * IntroApplication's key filter is installed on the display, then a counting filter is added after
 * it, standing for the workbench's. KeyDown Ctrl+S events with chosen times are then sent to a
 * shell. Two events with the same time count once and a later time counts again, so a handed-back
 * repeat is told from a new press by its event time.
 */
package ca.ralvivio.ofys.ui.intro;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * Editor keys: one Ctrl+S in an e-form page reaches SWT twice (WebKit hands the unhandled key
 * back as the same event); the workbench's key filter, added after the application's, sees it once.
 */
public class KeyHandedBackTest
{
	@Test
	public void keyHandedBackByTheBrowserReachesTheWorkbenchOnce()
	{
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try
		{
			IntroApplication.dropKeysHandedBack(display);
			final AtomicInteger workbench = new AtomicInteger();
			// Added after dropKeysHandedBack, so it runs after the application's filter, in the
			// order the workbench's would.
			display.addFilter(SWT.KeyDown, e -> workbench.incrementAndGet());
			ctrlS(shell, 1000);
			ctrlS(shell, 1000);
			assertEquals(1, workbench.get());
			// A different time counts as a new press, bringing the count to 2.
			ctrlS(shell, 1250);
			assertEquals(2, workbench.get());
		}
		finally
		{
			shell.dispose();
		}
	}

	private static void ctrlS(final Shell shell, final int time)
	{
		final Event e = new Event();
		e.time = time;
		e.keyCode = 's';
		// Ctrl+S's control character, as the key event carries it.
		e.character = 0x13;
		e.stateMask = SWT.CTRL;
		shell.notifyListeners(SWT.KeyDown, e);
	}
}
