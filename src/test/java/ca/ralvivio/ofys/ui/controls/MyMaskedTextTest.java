/*
 * Checks that refilling a masked field while a Ctrl key is down types no control character. The
 * field is built in a real SWT shell and filled once normally. A display Verify filter then sets
 * every Verify event's character to Ctrl+S's control character, and the field is filled again; its
 * text must equal exactly what setText was given. The filter is removed and the shell disposed in
 * finally, so the shared default Display keeps no filter for other tests.
 */
package ca.ralvivio.ofys.ui.controls;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;

/**
 * A masked field refilled while a Ctrl key is down (the editor's reload after Ctrl+S): the widget's
 * Verify event then carries that key's control character, which must not be typed into the text.
 */
public class MyMaskedTextTest
{
	@Test
	public void refillUnderCtrlSKeepsNoControlCharacter() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		// Puts into PlatformActivator's static context a BundleContext proxy whose every method
		// returns null, so property reads made while fonts are created find nothing set.
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		// as GTK does while the Ctrl+S key event is the current one
		final Listener ctrlS = e -> e.character = 0x13;
		try
		{
			final MyMaskedText street = new MyMaskedText(shell, SWT.BORDER);
			// The mask is 40 '!' positions from MyMask.toLength, long enough for both street
			// texts.
			street.setMask(new MyMask(MyMask.toLength('!', 40)));
			street.setText("12 rue Principale");
			// The filter is added only after the first fill, so just the refill sees the control
			// character and the first fill is the normal case.
			display.addFilter(SWT.Verify, ctrlS);
			street.setText("14 rue Principale");
			assertEquals("14 rue Principale", street.getText());
		}
		finally
		{
			display.removeFilter(SWT.Verify, ctrlS);
			shell.dispose();
		}
	}
}
