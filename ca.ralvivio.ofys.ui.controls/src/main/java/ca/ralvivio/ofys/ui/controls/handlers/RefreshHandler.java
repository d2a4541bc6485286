/*
 * Command handler that reloads the active refreshable editor inside a progress dialog. evaluate
 * returns TRUE only when there is an active window, an active page and an IRefreshablePart whose
 * isRefreshAllowed is true. execute fetches the part from the event and casts it to IEditorPart to
 * reach its shell. It then runs doRefresh through the dialog with an indeterminate monitor.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.ui.controls.IRefreshablePart;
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

public class RefreshHandler extends AbstractEditionHandler {

    private final static Logger logger = Logger.getLogger(RefreshHandler.class.getName());

    /**
     * The constructor.
     */
    public RefreshHandler() {
        super();
        registerEnablement();
    }

    /**
     * the command has been executed, so extract the needed information
     * from the application context.
     */
    @Override
    public Object execute(ExecutionEvent event) {
        final IRefreshablePart refreshablePart = getRefreshablePart(event);
        if (refreshablePart == null) {
            return null;
        }

        try {
            // The cast requires the refreshable part to also be an editor; any other part throws
            // ClassCastException, which the catch below logs.
            IEditorPart editorPart = (IEditorPart) refreshablePart;
            MyProgressMonitorDialog progressMonitorDialog = new MyProgressMonitorDialog(editorPart.getSite().getShell());
            progressMonitorDialog.setOpenOnRun(true);
            // In JFace's run(fork, cancelable, runnable) form, fork false runs doRefresh on the
            // calling UI thread, so it may touch widgets directly, and cancelable false offers no
            // cancel button.
            progressMonitorDialog.run(false, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
                    // UNKNOWN gives an indeterminate progress bar; the label shown to the user
                    // reads "Loading in progress...".
                    aMonitor.beginTask("Chargement en cours...", IProgressMonitor.UNKNOWN);
                    refreshablePart.doRefresh(aMonitor);
                }
            });
        }
        catch (Exception e) {
            // Every exception, including an InvocationTargetException wrapping a doRefresh
            // failure, is logged with the part's class name and not rethrown.
            logger.log(Level.SEVERE, "Error on doRefresh " + refreshablePart.getClass().getName(), e);
        }

        return null;
    }

    @Override
    protected EvaluationResult evaluate(IEvaluationContext aContext) {
        // The enablement checks run in order from window to page to part, and the first missing
        // one yields FALSE.
        IWorkbenchWindow window = InternalHandlerUtil.getActiveWorkbenchWindow(aContext);
        if (window == null) {
            return EvaluationResult.FALSE;
        }
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return EvaluationResult.FALSE;
        }

        IRefreshablePart refreshablePart = getRefreshablePart(aContext);
        if (refreshablePart == null) {
            return EvaluationResult.FALSE;
        }

        if (refreshablePart.isRefreshAllowed()) {
            return EvaluationResult.TRUE;
        }
        return EvaluationResult.FALSE;
    }

}
