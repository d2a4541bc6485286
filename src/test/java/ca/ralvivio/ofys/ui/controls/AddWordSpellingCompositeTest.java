package ca.ralvivio.ofys.ui.controls;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import sun.misc.Unsafe;

/**
 * Adding an unknown word to the dictionary: Close (cancel) leaves no word to add, so the caller
 * does not add it as it does after Confirm.
 */
public class AddWordSpellingCompositeTest
{
	@Test
	public void closeLeavesNoWordToAdd() throws Exception
	{
		// no session here: the dialog's state without its constructor, which needs the user's preferences
		final Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		final AddWordSpellingComposite dialog = (AddWordSpellingComposite) ((Unsafe) unsafe.get(null)).allocateInstance(AddWordSpellingComposite.class);
		dialog.shell = new Shell(Display.getDefault());
		dialog.wordtoAdd = "otalgie";
		dialog.cancel();
		assertTrue(dialog.shell.isDisposed());
		assertNull(dialog.getWordtoAdd());
	}
}
