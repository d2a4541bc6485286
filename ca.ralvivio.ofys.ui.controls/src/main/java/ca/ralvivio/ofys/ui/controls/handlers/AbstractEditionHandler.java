/*
 * Base for workbench command handlers that act on the active part through capability interfaces
 * for save, refresh, delete, cancel and print. Subclasses implement evaluate.
 * getEnabledWhenExpression wraps evaluate in an Expression so the evaluation mechanism computes
 * enablement, and setEnabled(Object) applies the same rule when called directly. The lookup
 * helpers come in pairs: the IEvaluationContext forms serve evaluate, and the ExecutionEvent forms
 * serve execute. Both forms look at the active part before the active editor. All handler
 * instances share one static EditorStateEditionTracker.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.AbstractEvaluationHandler;
import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.IDeleteablePart;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.IRefreshablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.HandlerUtil;

abstract class AbstractEditionHandler extends AbstractEvaluationHandler
{
	/**
	 * Created by the first handler constructed and then shared by every instance of every
	 * subclass.
	 */
	protected static EditorStateEditionTracker stateTracker;

	public AbstractEditionHandler()
	{
		if(AbstractEditionHandler.stateTracker == null)
		{
			AbstractEditionHandler.stateTracker = new EditorStateEditionTracker();
		}
	}

	private Expression enabledWhen;

	@Override
	protected Expression getEnabledWhenExpression() {
		// Built once per handler and cached, so each caller gets the same Expression instance.
		if (this.enabledWhen == null) {
			this.enabledWhen = new Expression() {
				@Override
				public EvaluationResult evaluate (final IEvaluationContext context)
				{
					// Delegates to the subclass rule, so declarative and direct enablement share
					// one implementation.
					return AbstractEditionHandler.this.evaluate(context);
				}
				@Override
				public void collectExpressionInfo(final ExpressionInfo info) {
					// Declares that the result reads the activePart variable, so the evaluation
					// service re-evaluates when the active part changes.
					info.addVariableNameAccess ("activePart"); //$NON-NLS-1$
				}
			};
		}
		return this.enabledWhen;
	}

	protected abstract EvaluationResult evaluate(IEvaluationContext context);

	/**
	 * The workbench asks before each key and menu use: the rule is evaluated on that context.
	 */
	@Override
	public void setEnabled(final Object evaluationContext)
	{
		// Any other argument, including null, leaves the enabled state unchanged. TRUE enables,
		// while FALSE or NOT_LOADED disables.
		if(evaluationContext instanceof IEvaluationContext)
		{
			setEnabled(evaluate((IEvaluationContext) evaluationContext) == EvaluationResult.TRUE);
		}
	}

	protected ISaveablePart getSaveablePart(final IEvaluationContext context)
	{
		// The active part is checked first, so a view implementing the interface wins over the
		// editor. If the active part does not implement it, the active editor is tried. Null means
		// neither one does.
		IWorkbenchPart activePart = InternalHandlerUtil.getActivePart(context);
		if(activePart instanceof ISaveablePart)
		{
			return (ISaveablePart) activePart;
		}

		IEditorPart activeEditor = InternalHandlerUtil.getActiveEditor(context);
		if(activeEditor instanceof ISaveablePart)
		{
			return (ISaveablePart) activeEditor;
		}

		return null;
	}

	protected ISaveablePart getSaveablePart(final ExecutionEvent event)
	{
		// Same part-then-editor order, read from the execution event so execute acts on the part
		// that was active when the command ran.
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if(activePart instanceof ISaveablePart)
		{
			return (ISaveablePart) activePart;
		}

		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if(activeEditor instanceof ISaveablePart)
		{
			return (ISaveablePart) activeEditor;
		}

		return null;
	}

	protected IRefreshablePart getRefreshablePart(final ExecutionEvent event)
	{
		// The refresh, delete, cancel and print pairs below follow the same two-step lookup and
		// differ only in the interface tested.
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if(activePart instanceof IRefreshablePart)
		{
			return (IRefreshablePart) activePart;
		}

		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if(activeEditor instanceof IRefreshablePart)
		{
			return (IRefreshablePart) activeEditor;
		}

		return null;
	}

	protected IRefreshablePart getRefreshablePart(final IEvaluationContext context)
	{
		IWorkbenchPart activePart = InternalHandlerUtil.getActivePart(context);
		if(activePart instanceof IRefreshablePart)
		{
			return (IRefreshablePart) activePart;
		}

		IEditorPart activeEditor = InternalHandlerUtil.getActiveEditor(context);
		if(activeEditor instanceof IRefreshablePart)
		{
			return (IRefreshablePart) activeEditor;
		}

		return null;
	}

	/**
	 * Used by DeleteHandler.evaluate; a null result disables that handler.
	 */
	protected IDeleteablePart getDeleteablePart(final IEvaluationContext context)
	{
		IWorkbenchPart activePart = InternalHandlerUtil.getActivePart(context);
		if(activePart instanceof IDeleteablePart)
		{
			return (IDeleteablePart) activePart;
		}

		IEditorPart activeEditor = InternalHandlerUtil.getActiveEditor(context);
		if(activeEditor instanceof IDeleteablePart)
		{
			return (IDeleteablePart) activeEditor;
		}

		return null;
	}

	protected IDeleteablePart getDeleteablePart(final ExecutionEvent event)
	{
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if(activePart instanceof IDeleteablePart)
		{
			return (IDeleteablePart) activePart;
		}

		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if(activeEditor instanceof IDeleteablePart)
		{
			return (IDeleteablePart) activeEditor;
		}

		return null;
	}

	/**
	 * Used by CancelHandler.evaluate; a null result disables that handler.
	 */
	protected ICancelablePart getCancelablePart(final IEvaluationContext context)
	{
		IWorkbenchPart activePart = InternalHandlerUtil.getActivePart(context);
		if(activePart instanceof ICancelablePart)
		{
			return (ICancelablePart) activePart;
		}

		IEditorPart activeEditor = InternalHandlerUtil.getActiveEditor(context);
		if(activeEditor instanceof ICancelablePart)
		{
			return (ICancelablePart) activeEditor;
		}

		return null;
	}

	protected ICancelablePart getCancelablePart(final ExecutionEvent event)
	{
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if(activePart instanceof ICancelablePart)
		{
			return (ICancelablePart) activePart;
		}

		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if(activeEditor instanceof ICancelablePart)
		{
			return (ICancelablePart) activeEditor;
		}

		return null;
	}

	protected IPrintable getPrintablePart(final IEvaluationContext context)
	{
		IWorkbenchPart activePart = InternalHandlerUtil.getActivePart(context);
		if(activePart instanceof IPrintable)
		{
			return (IPrintable) activePart;
		}

		IEditorPart activeEditor = InternalHandlerUtil.getActiveEditor(context);
		if(activeEditor instanceof IPrintable)
		{
			return (IPrintable) activeEditor;
		}

		return null;
	}

	protected IPrintable getPrintablePart(final ExecutionEvent event)
	{
		IWorkbenchPart activePart = HandlerUtil.getActivePart(event);
		if(activePart instanceof IPrintable)
		{
			return (IPrintable) activePart;
		}

		IEditorPart activeEditor = HandlerUtil.getActiveEditor(event);
		if(activeEditor instanceof IPrintable)
		{
			return (IPrintable) activeEditor;
		}

		return null;
	}
}
