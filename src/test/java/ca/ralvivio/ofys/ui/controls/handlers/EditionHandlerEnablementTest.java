/*
 * Tests SaveHandler against workbench objects built with java.lang.reflect.Proxy.
 * setEnabled(context) must recompute enablement from the active part's isSaveAllowed on every
 * call. execute must save the active editor even when another part is active. saveHandler builds a
 * handler with no running workbench, by putting an unconstructed tracker in the static
 * stateTracker and emptying registerEnablement. The proxies' lambdas read the saveAllowed and
 * saved fields, so the test changes answers without building a new context.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import sun.misc.Unsafe;

/**
 * Editor commands: before each key the workbench hands the handler its context
 * (setEnabled(Object)); the save handler answers from the active part of that context, not from
 * the state it had before.
 */
public class EditionHandlerEnablementTest
{
	/**
	 * Read by the active part's proxy on every isSaveAllowed call, so each setEnabled sees its
	 * current value.
	 */
	private boolean saveAllowed;

	/**
	 * Set only when the editor proxy receives doSave.
	 */
	private boolean saved;

	@Test
	public void saveIsEnabledFromTheContextOfEachKey() throws Exception
	{
		final SaveHandler handler = saveHandler();
		// Every method of the page proxy returns null. The window proxy returns the page from
		// every method, so whichever getter the handler calls on the window yields this page.
		final IWorkbenchPage page = proxy(IWorkbenchPage.class, null);
		final EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME, proxy(IWorkbenchWindow.class, page));
		// The part implements both interfaces. isSaveAllowed answers the field's value and every
		// other method answers null.
		context.addVariable(ISources.ACTIVE_PART_NAME, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkbenchPart.class, ISaveablePart.class },
				(p, m, a) -> m.getName().equals("isSaveAllowed") ? Boolean.valueOf(this.saveAllowed) : null));

		// True, false, then true again: the false result does not stick, which shows enablement
		// comes from the context handed in each time.
		this.saveAllowed = true;
		handler.setEnabled(context);
		assertTrue(handler.isEnabled());
		this.saveAllowed = false;
		handler.setEnabled(context);
		assertFalse(handler.isEnabled());
		this.saveAllowed = true;
		handler.setEnabled(context);
		assertTrue(handler.isEnabled());
	}

	@Test
	public void saveRunsOnTheActiveEditorWhileAViewIsActive() throws Exception
	{
		final SaveHandler handler = saveHandler();
		// the search view has the focus, the open editor holds the unsaved form
		final EvaluationContext context = new EvaluationContext(null, new Object());
		// A plain IWorkbenchPart that is not an ISaveablePart, standing for the focused view.
		context.addVariable(ISources.ACTIVE_PART_NAME, proxy(IWorkbenchPart.class, null));
		context.addVariable(ISources.ACTIVE_EDITOR_NAME, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorPart.class, ISaveablePart.class },
				(p, m, a) -> {
					if (m.getName().equals("doSave"))
					{
						this.saved = true;
					}
					return null;
				}));

		// The EvaluationContext becomes the event's application context, and the handler finds the
		// active editor there.
		handler.execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		assertTrue(this.saved);
	}

	private static SaveHandler saveHandler() throws Exception
	{
		// no workbench here: the shared part tracker is left without its listeners
		final Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		AbstractEditionHandler.stateTracker = (EditorStateEditionTracker) ((Unsafe) unsafe.get(null)).allocateInstance(EditorStateEditionTracker.class);
		return new SaveHandler()
		{
			// Emptied so that building the handler registers nothing with workbench services.
			@Override
			protected void registerEnablement()
			{
			}
		};
	}

	/**
	 * Builds a proxy of one interface that returns the same answer from every method, whatever the
	 * name or arguments.
	 */
	private static <T> T proxy(final Class<T> type, final Object answer)
	{
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> answer));
	}
}
