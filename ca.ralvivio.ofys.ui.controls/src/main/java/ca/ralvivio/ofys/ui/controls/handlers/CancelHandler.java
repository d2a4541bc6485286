/*
 * Command handler that discards unsaved changes in the active cancelable editor after a Yes/No
 * confirmation. It runs the part's doCancel inside a progress dialog. It is enabled only while an
 * active window, page and ICancelablePart exist and the part reports isDirty. Failures during the
 * question or the cancel are logged rather than shown.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class CancelHandler extends AbstractEditionHandler
{

	private static final Logger logger = Logger.getLogger(CancelHandler.class.getName());

	public CancelHandler()
	{
		// Hands enablement to the inherited evaluation mechanism, which uses
		// getEnabledWhenExpression and therefore evaluate.
		registerEnablement();
	}

	@Override
	public Object execute(final ExecutionEvent event)
	{
		final ICancelablePart part = getCancelablePart(event);
		if(part == null)
		{
			// No cancelable part means nothing to do; execute returns null on every path.
			return null;
		}

		try
		{
			// The part is used as an editor only to reach its shell. A part that is not an
			// IEditorPart throws ClassCastException here, which the catch below logs.
			final IEditorPart editorPart = (IEditorPart) part;

			final MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
			builder.useQuestionBundle();
			builder.setParent(editorPart.getSite().getShell());
			builder.setMessage(Messages.getString("ETES_VOUS_CERTAINS_VOULOIR_ANNULER_LES_MODIFICAITONS"));
			builder.setButtonLabels(MessageUtil.YES, MessageUtil.NO);
			// The second label, NO, is the default so the confirmation cannot discard changes by
			// accident; only index 0, the first label YES, proceeds.
			builder.setDefaultButton(1);

			if(builder.buildAndOpen() == 0)
			{
				final MyProgressMonitorDialog progressMonitorDialog = new MyProgressMonitorDialog(editorPart.getSite().getShell());
				progressMonitorDialog.setOpenOnRun(true);
				// run(false, false, ...) keeps doCancel on the calling UI thread and offers the
				// user no way to abort it.
				progressMonitorDialog.run(false, false, new IRunnableWithProgress()
				{

					@Override
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.beginTask("Annulation en cours...", IProgressMonitor.UNKNOWN);
						part.doCancel(monitor);
					}
				});
			}
		}
		catch(final Exception e)
		{
			// Exceptions from the cast, the dialog or the progress run end here and are logged at
			// SEVERE with the part's class name.
			CancelHandler.logger.log(Level.SEVERE, "Error on doCancel " + part.getClass().getName(), e);
		}

		return null;
	}

	@Override
	protected EvaluationResult evaluate(final IEvaluationContext context)
	{
		final IWorkbenchWindow window = InternalHandlerUtil.getActiveWorkbenchWindow(context);
		if(window == null)
		{
			return EvaluationResult.FALSE;
		}

		final IWorkbenchPage page = window.getActivePage();
		if(page == null)
		{
			return EvaluationResult.FALSE;
		}

		final ICancelablePart part = getCancelablePart(context);
		if(part == null)
		{
			return EvaluationResult.FALSE;
		}

		// Enabled only when the cancelable part has unsaved changes, since there is otherwise
		// nothing to discard.
		if(part != null && part.isDirty())
		{
			return EvaluationResult.TRUE;
		}

		return EvaluationResult.FALSE;
	}
}
