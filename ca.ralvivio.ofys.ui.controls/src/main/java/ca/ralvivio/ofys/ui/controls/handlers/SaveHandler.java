/*
 * Command handler that saves the active saveable editor, choosing among three save routes by the
 * editor's type, and then gives focus back to the editor. evaluate enables the command when there
 * is an active window, an active page and an ISaveablePart whose isSaveAllowed is true. execute
 * ignores saveable parts that are not IEditorPart and returns null in every case.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.IFmedxAction;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.ofys.ui.controls.actions.ISaveEditorWithProgressMonitorDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class SaveHandler extends AbstractEditionHandler {

    private final static Logger logger = Logger.getLogger(SaveHandler.class.getName());

    /**
     * The constructor.
     */
    public SaveHandler() {
        super();
        registerEnablement();
    }

    /**
     * the command has been executed, so extract the needed information
     * from the application context.
     */
    @Override
    public Object execute(ExecutionEvent event) {
        final ISaveablePart saveablePart = getSaveablePart(event);
        if (saveablePart == null) {
            return null;
        }

        // A saveable part that is not an editor falls through, so nothing is saved and no focus is
        // set.
        if (saveablePart instanceof IEditorPart) {
            IEditorPart editorPart = (IEditorPart) saveablePart;

            // Order matters here: IFmedxAction wins, so an editor implementing both IFmedxAction
            // and IBaseEditor saves through save() with no progress dialog.
            if (editorPart instanceof IFmedxAction) {
                ((IFmedxAction) editorPart).save();
            } else if (saveablePart instanceof IBaseEditor
                    || saveablePart instanceof ISaveEditorWithProgressMonitorDialog) {
                try {
                    MyProgressMonitorDialog progressMonitorDialog = new MyProgressMonitorDialog(editorPart.getSite().getShell());
                    progressMonitorDialog.setOpenOnRun(true);
                    // With fork true, doSave runs on a separate thread while the dialog stays
                    // responsive, unlike RefreshHandler's UI-thread run; cancelable false shows no
                    // cancel button.
                    progressMonitorDialog.run(true, false, new IRunnableWithProgress() {
                        @Override
                        public void run(IProgressMonitor aMonitor) throws InvocationTargetException, InterruptedException {
                            // UNKNOWN gives an indeterminate bar; the label shown to the user
                            // reads "Save in progress...".
                            aMonitor.beginTask("Sauvegarde en cours...", IProgressMonitor.UNKNOWN);
                            saveablePart.doSave(aMonitor);
                        }
                    });
                }
                catch (Exception e) {
                    logger.log(Level.SEVERE, "Error on doSave " + editorPart.getClass().getName(), e);
                }
            } else {
                // Any other editor saves synchronously with a NullProgressMonitor, which discards
                // progress reports.
                saveablePart.doSave(new NullProgressMonitor());
            }
            // Focus returns to the editor after whichever route ran, and any exception from
            // setFocus is ignored so it cannot change the result.
            try {
                editorPart.setFocus();
            }
            catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected EvaluationResult evaluate(IEvaluationContext aContext) {
        // Enablement needs an active window, an active page and a saveable part allowing save; the
        // first missing condition yields FALSE.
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
