package ca.ralvivio.ofys.ui.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.IEditorPart;
import org.junit.Test;

import sun.misc.Unsafe;

/**
 * A multi-page editor asks its sub-editors before a save or a cancel: a sub-editor that answers
 * false cancels the caller's monitor, so the save or the cancel does not go ahead.
 */
public class MyMultiPageEditorPartTest
{
	@Test
	public void subEditorRefusingTheSaveCancelsTheMonitor() throws Exception
	{
		final NullProgressMonitor refused = new NullProgressMonitor();
		editor(true, false).doValidForSave(refused);
		assertTrue(refused.isCanceled());
		final NullProgressMonitor valid = new NullProgressMonitor();
		editor(true, true).doValidForSave(valid);
		assertFalse(valid.isCanceled());
	}

	@Test
	public void subEditorRefusingTheCancelCancelsTheMonitor() throws Exception
	{
		final NullProgressMonitor refused = new NullProgressMonitor();
		editor(false, true).doValidForCancel(refused);
		assertTrue(refused.isCanceled());
	}

	/** An editor whose pages are sub-editors giving these answers; built without a workbench. */
	private static MyMultiPageEditorPart editor(final boolean... answers) throws Exception
	{
		final Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		final Pages editor = (Pages) ((Unsafe) unsafe.get(null)).allocateInstance(Pages.class);
		editor.answers = answers;
		return editor;
	}

	private static class Pages extends MyMultiPageEditorPart
	{
		boolean[] answers;

		@Override
		protected int getPageCount()
		{
			return this.answers.length;
		}

		@Override
		public IEditorPart getPage(final int page)
		{
			return (IEditorPart) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorPart.class, ISubEditor.class },
					(p, m, a) -> m.getName().startsWith("doValidFor") ? Boolean.valueOf(this.answers[page]) : null);
		}

		@Override
		public int getPage(final IEditorPart page)
		{
			return -1;
		}

		@Override
		public void print()
		{
		}

		@Override
		public boolean print2()
		{
			return false;
		}

		@Override
		public boolean print(final int page)
		{
			return false;
		}
	}
}
