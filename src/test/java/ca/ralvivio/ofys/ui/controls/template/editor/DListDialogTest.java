/*
 * Checks that a list item edited in the template editor's list dialog and confirmed with Enter
 * keeps its new text in its place. A two-item DList is built and the dialog's area is created
 * directly in a shell with createCustomArea, without opening the dialog. The private listItem and
 * txtAddItem fields are read by reflection. The test selects the second item, changes its text,
 * and sends Enter as a KeyDown to the editor's control; the list must then hold the new text at
 * the same index. field uses getDeclaredField on the runtime class, so both fields must be
 * declared in DListDialog itself.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import ca.ralvivio.ofys.client.modules.template.DList;
import ca.ralvivio.ofys.client.modules.template.TypeDeDonnee;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;

/**
 * The list field dialog of the template editor: an item picked in the list, changed in the item
 * editor and confirmed with Enter keeps its new text, in its place.
 */
public class DListDialogTest
{
	@Test
	public void itemEditedAndConfirmedWithEnterKeepsItsText() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		final Shell shell = new Shell(Display.getDefault());
		try
		{
			// The last two arguments are the list's items, in order, so index 1 is the second one.
			final DList field = new DList("Toux", ", ", false, false, TypeDeDonnee.S_O, "sèche", "grasse");
			final DListDialog dialog = new DListDialog(shell, field, XCompletionProposalType.PERSON_NOTE);
			dialog.createCustomArea(shell);
			final List items = (List) field(dialog, "listItem");
			final MyMaskedText editor = (MyMaskedText) field(dialog, "txtAddItem");

			items.select(1);
			// select fires no event, so Selection is sent by hand to let the dialog load the
			// picked item into the editor.
			items.notifyListeners(SWT.Selection, new Event());
			editor.setText("grasse le matin");
			final Event enter = new Event();
			// Both keyCode and character are set to CR, so a listener that tests either one sees
			// Enter.
			enter.keyCode = SWT.CR;
			enter.character = SWT.CR;
			editor.getControl().notifyListeners(SWT.KeyDown, enter);

			// The edited text replaces index 1 instead of being appended, and the first item is
			// untouched.
			assertArrayEquals(new String[] { "sèche", "grasse le matin" }, items.getItems());
		}
		finally
		{
			shell.dispose();
		}
	}

	/**
	 * Reads a private field by name from the object's own class. Inherited fields are not found
	 * this way.
	 */
	private static Object field(final Object o, final String name) throws Exception
	{
		final Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
