/*
 * Checks that a template chosen in the note's Ctrl+Space assistant reaches the person record. The
 * class logs in once against the stub server, installs a TemplateAccessorClient and puts the empty
 * BundleContext proxy in place. Each test then builds a person-note TemplateAssistText in a shell,
 * with a modify listener that copies the note into an XPatient. A Ctrl+Space KeyUp opens the
 * proposals popup and a double-click on its Table applies the proposal. The widget text and the
 * record must then agree.
 */
package ca.ralvivio.ofys.ui.controls.template.completion;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.stubserver.StubServerTest;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.IBaseEditor2;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;

/**
 * A person's note (BasePersonControl's txtNote): the template chosen in the Ctrl+Space assistant
 * reaches the record through the note's modify listener, as typed text does, so the save keeps it.
 */
public class TemplateAssistTextTest extends StubServerTest
{
	/**
	 * Runs once before the class's tests, so they all share one admin login and one accessor
	 * instance.
	 */
	@BeforeClass
	public static void logIn() throws Exception
	{
		logInAsAdmin();
		// as ControlsPlugin.start sets it
		TemplateAccessorClient.setInstance(new TemplateAccessorClient());
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
	}

	@Test
	public void chosenTemplateReachesTheRecord()
	{
		final Shell shell = new Shell(Display.getDefault());
		try
		{
			final XPatient person = new XPatient();
			// The editor proxy answers TRUE to every method returning boolean and null to all
			// others.
			final IBaseEditor2 editor = (IBaseEditor2) Proxy.newProxyInstance(IBaseEditor2.class.getClassLoader(), new Class<?>[] { IBaseEditor2.class },
					(p, m, a) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null);
			final TemplateAssistText note = new TemplateAssistText(shell, SWT.MULTI);
			note.setType(XCompletionProposalType.PERSON_NOTE);
			// Listens on the inner StyledText, where both typed text and inserted proposals land.
			// edited copies whatever the note holds at that moment into the record.
			note.getStyledText().addModifyListener(new EditorModifyListener(editor)
			{
				@Override
				public void edited(final Event e)
				{
					person.setNote(note.getText());
				}
			});
			note.setText("Vu ce jour. allergie");
			// The caret is put after the last word. The assertion below shows that word,
			// "allergie", is replaced by the template text, while the text before it is kept.
			note.getStyledText().setCaretOffset(note.getText().length());

			final Event ctrlSpace = new Event();
			ctrlSpace.keyCode = ' ';
			ctrlSpace.stateMask = SWT.CTRL;
			// The assistant is opened on KeyUp, identified by keyCode ' ' together with the CTRL
			// state mask.
			note.getStyledText().notifyListeners(SWT.KeyUp, ctrlSpace);
			// The first child shell is taken as the popup. table throws AssertionError when the
			// popup holds no Table.
			table(shell.getShells()[0]).notifyListeners(SWT.MouseDoubleClick, new Event());

			assertEquals("Vu ce jour. Allergie connue à la pénicilline (urticaire).", note.getText());
			// The record matches the widget only if the insertion fired the modify listener, as
			// typed text does.
			assertEquals(note.getText(), person.getNote());
		}
		finally
		{
			shell.dispose();
		}
	}

	/**
	 * Returns the first Table among the popup's direct children.
	 */
	private static Table table(final Shell popup)
	{
		for (final Control c : popup.getChildren())
		{
			if (c instanceof Table)
			{
				return (Table) c;
			}
		}
		throw new AssertionError("no proposition list");
	}
}
