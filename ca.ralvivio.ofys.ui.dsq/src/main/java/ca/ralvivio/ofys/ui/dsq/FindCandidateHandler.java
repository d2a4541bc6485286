package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Runs FindCandidateAction as a one-shot command: the action gets the window through init, is run
 * with no IAction and is then disposed.
 */
public class FindCandidateHandler extends MyAbstractHandler {

    /**
     * The constructor.
     */
    public FindCandidateHandler() {
    }

    /**
     * the command has been executed, so extract the needed information
     * from the application context.
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            FindCandidateAction action = new FindCandidateAction();

            IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
            action.init(window);
            action.run(null);
            action.dispose();
        } catch (Exception e) {
            // Every exception, checked or not, is rethrown as ExecutionException so the command
            // framework sees the failure.
            throw new ExecutionException("Failed to run FindCandidateAction", e);
        }

        return null; // nothing much to do
    }
}
