/*
 * Checks that going to another month in a date field's calendar popup changes nothing until a day
 * is picked. Selection on the field's arrow button opens the popup. The popup is found among the
 * shell's child shells as the one whose first child is a DateTime. The DateTime is then driven
 * with notifyListeners: a Selection after only a month change must leave the popup open and the
 * field's date unchanged, and a Selection after setting the day must close the popup and store the
 * date shown. Events are sent directly, so no event loop or real click is involved.
 */
package ca.ralvivio.ofys.ui.controls.calendarcombo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.util1.date.LocalDate;

/**
 * The calendar popup of a date field: going to the next month in it (which the calendar reports as
 * a selection) must leave the popup open and the date unchanged until a day is clicked.
 */
public class MyCalendarTextTest
{
	@Test
	public void nextMonthInPopupWaitsForADay() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		final Display display = Display.getDefault();
		final Shell shell = new Shell(display);
		try
		{
			final MyCalendarText field = new MyCalendarText(shell, SWT.NONE);
			field.setDate(LocalDate.from(15, 1, 2026));
			Button arrow = null;
			// Keeps the last Button among the field's children. The test only requires that one
			// exists.
			for (Control c : field.getChildren())
			{
				if (c instanceof Button)
				{
					arrow = (Button) c;
				}
			}
			assertNotNull(arrow);
			arrow.notifyListeners(SWT.Selection, null);
			Shell popup = null;
			for (Shell s : shell.getShells())
			{
				// Disposed shells are skipped, so a popup closed earlier is never taken for the
				// open one.
				if (!s.isDisposed() && s.getChildren().length > 0 && s.getChildren()[0] instanceof DateTime)
				{
					popup = s;
				}
			}
			assertNotNull(popup);
			final DateTime calendar = (DateTime) popup.getChildren()[0];

			// the user clicks the next-month arrow
			calendar.setMonth(1);
			calendar.notifyListeners(SWT.Selection, null);
			assertFalse(popup.isDisposed());
			// The date is unchanged because a month change alone must not be taken as a choice.
			assertEquals(LocalDate.from(15, 1, 2026), field.getDate());

			// then the 3rd
			calendar.setDay(3);
			calendar.notifyListeners(SWT.Selection, null);
			assertTrue(popup.isDisposed());
			assertEquals(LocalDate.from(3, 2, 2026), field.getDate());
		}
		finally
		{
			shell.dispose();
		}
	}
}
