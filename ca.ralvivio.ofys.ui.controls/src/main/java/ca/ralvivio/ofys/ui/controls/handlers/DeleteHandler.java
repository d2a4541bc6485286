/*
 * Command handler that deletes the record shown in the active deletable editor after a Yes/No
 * confirmation. execute prepares a CloseEditorRunnable for that editor, asks the question, and
 * runs doDelete in a progress dialog. doDelete gets a RunTaskWhenDoneProgressMonitor that wraps
 * the dialog's monitor together with the runnable. The handler is enabled while an active window,
 * page and IDeleteablePart exist and the part reports isDeleteAllowed.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.IDeleteablePart;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.actions.CloseEditorRunnable;
import ca.ralvivio.ofys.ui.controls.actions.RunTaskWhenDoneProgressMonitor;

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

public class DeleteHandler extends AbstractEditionHandler
{

	private static final Logger logger = Logger.getLogger(DeleteHandler.class.getName());

	public DeleteHandler()
	{
		// Hands enablement to the inherited evaluation mechanism, which uses
		// getEnabledWhenExpression and therefore evaluate.
		registerEnablement();
	}

	@Override
	public Object execute(final ExecutionEvent event)
	{
		final IDeleteablePart part = getDeleteablePart(event);
		if(part == null)
		{
			return null;
		}

		try
		{
			// A part that is not an IEditorPart throws ClassCastException here, and the catch
			// below logs it.
			final IEditorPart editorPart = (IEditorPart) part;

			// Created before the question is asked, while the editor reference is current, and
			// handed to the monitor wrapper inside the progress run.
			final CloseEditorRunnable closeEditorRunnable = new CloseEditorRunnable(editorPart);

			final MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
			builder.useQuestionBundle();
			builder.setParent(editorPart.getSite().getShell());
			builder.setMessage(Messages.getString("ETES_VOUS_CERTAINS_VOULOIR_SUPPRIMER_CET_ENREGISTREMENT"));
			builder.setButtonLabels(MessageUtil.YES, MessageUtil.NO);
			// The second label, NO, is the default; only index 0, the first label YES, starts the
			// deletion.
			builder.setDefaultButton(1);

			if(builder.buildAndOpen() == 0)
			{
				final MyProgressMonitorDialog progressMonitorDialog = new MyProgressMonitorDialog(editorPart.getSite().getShell());
				progressMonitorDialog.setOpenOnRun(true);
				// With fork set to true, doDelete runs off the UI thread while the dialog stays
				// open, so any widget access inside it must go back to the display thread. No
				// cancel is offered.
				progressMonitorDialog.run(true, false, new IRunnableWithProgress()
				{

					@Override
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.beginTask("Suppression en cours...", IProgressMonitor.UNKNOWN);
						// doDelete reports through the wrapper rather than the raw dialog monitor,
						// so the closeEditorRunnable travels with the progress reporting.
						part.doDelete(new RunTaskWhenDoneProgressMonitor(monitor, closeEditorRunnable));
					}
				});
			}
		}
		catch(final Exception e)
		{
			// Exceptions from the cast, the dialog or the progress run are logged at SEVERE with
			// the part's class name, and execute still returns null.
			DeleteHandler.logger.log(Level.SEVERE, "Error on doDelete " + part.getClass().getName(), e);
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

		final IDeleteablePart part = getDeleteablePart(context);
		if(part == null)
		{
			return EvaluationResult.FALSE;
		}

		// Enablement depends only on isDeleteAllowed, not on the dirty state that CancelHandler
		// checks.
		if(part != null && part.isDeleteAllowed())
		{
			return EvaluationResult.TRUE;
		}

		return EvaluationResult.FALSE;
	}
}
