/*
 * Command handler that saves the active saveable editor and closes it once saving completes.
 * evaluate enables the command when there is an active window, an active page and an ISaveablePart
 * whose isSaveAllowed is true. execute picks one of two save paths by the part's type, and each
 * one hands a CloseEditorRunnable to the save. Parts that are not editors only produce a logged
 * warning.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.actions.CloseEditorRunnable;
import ca.ralvivio.ofys.ui.controls.actions.RunTaskWhenDoneProgressMonitor;

import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class SaveAndCloseHandler extends AbstractEditionHandler {

    private final static Logger logger = Logger.getLogger(SaveAndCloseHandler.class.getName());

    /**
     * The constructor.
     */
    public SaveAndCloseHandler() {
        super();
        registerEnablement();
    }

    /**
     * the command has been executed, so extract the needed information
     * from the application context.
     */
    @Override
    public Object execute(ExecutionEvent event) {
        ISaveablePart saveablePart = getSaveablePart(event);
        if (saveablePart == null) {
            return null;
        }

        // IBaseEditor is tested first, so a part that is both IBaseEditor and IEditorPart takes
        // this branch, and its doSave overload receives the close runnable directly.
        if (saveablePart instanceof IBaseEditor) {
            CloseEditorRunnable closeEditorRunnable = new CloseEditorRunnable((IEditorPart) saveablePart);
            ((IBaseEditor) saveablePart).doSave(closeEditorRunnable);
        } else if (saveablePart instanceof IEditorPart) {
            IEditorPart editorPart = (IEditorPart) saveablePart;
            CloseEditorRunnable closeEditorRunnable = new CloseEditorRunnable(editorPart);
            // The close runnable is wrapped in the RunTaskWhenDoneProgressMonitor passed to
            // doSave, so closing is tied to that monitor rather than done here.
            saveablePart.doSave(new RunTaskWhenDoneProgressMonitor(closeEditorRunnable));
        } else {
            // A part reaching this branch is neither saved nor closed.
            logger.warning("SaveAndCloseAction works only for editorPart that are instanceof IBaseEditor and IEditorPart or IEditorPart ");
        }

        return null;
    }

    @Override
    protected EvaluationResult evaluate(IEvaluationContext aContext) {
        // Same gate as SaveHandler: window, page, saveable part, then isSaveAllowed, with FALSE at
        // the first that fails.
        IWorkbenchWindow window = InternalHandlerUtil.getActiveWorkbenchWindow(aContext);
        if (window == null) {
            return EvaluationResult.FALSE;
        }
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return EvaluationResult.FALSE;
        }

        ISaveablePart part = getSaveablePart(aContext);
        if (part == null) {
            return EvaluationResult.FALSE;
        }

        if (part != null) {
            if (part.isSaveAllowed()) {
                return EvaluationResult.TRUE;
            }
        }
        return EvaluationResult.FALSE;
    }
}
