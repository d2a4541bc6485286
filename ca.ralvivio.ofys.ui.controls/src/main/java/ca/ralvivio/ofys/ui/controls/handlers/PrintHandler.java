/*
 * Command handler that prints the active printable editor. The constructor calls the base class's
 * registerEnablement. evaluate reports TRUE only when there is an active window, an active page
 * and an IPrintable part whose isPrintAllowed returns true. execute looks up the same kind of part
 * from the event and calls print on it.
 */
package ca.ralvivio.ofys.ui.controls.handlers;

import org.eclipse.ui.internal.InternalHandlerUtil;
import ca.ralvivio.ofys.ui.controls.IPrintable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class PrintHandler extends AbstractEditionHandler {

    private final static Logger logger = Logger.getLogger(PrintHandler.class.getName());

    /**
     * The constructor.
     */
    public PrintHandler() {
        super();
        registerEnablement();
    }

    /**
     * the command has been executed, so extract the needed information
     * from the application context.
     */
    @Override
    public Object execute(ExecutionEvent event) {
        IPrintable part = getPrintablePart(event);
        // No printable part in the event context makes the command a no-op that returns null.
        if (part == null) {
            return null;
        }

        // Any failure in print is logged at SEVERE with the part's class name and swallowed, so
        // execute never propagates it.
        try {
            part.print();
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Error on print " + part.getClass().getName(), e);
        }

        return null;
    }

    @Override
    protected EvaluationResult evaluate(IEvaluationContext aContext) {
        // The window and page checks come first; with no active page, the result is FALSE without
        // the part being looked up.
        IWorkbenchWindow window = InternalHandlerUtil.getActiveWorkbenchWindow(aContext);
        if (window == null) {
            return EvaluationResult.FALSE;
        }
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return EvaluationResult.FALSE;
        }

        IPrintable part = getPrintablePart(aContext);
        if (part == null) {
            return EvaluationResult.FALSE;
        }

        if (part != null) {
            if (part.isPrintAllowed()) {
                return EvaluationResult.TRUE;
            }
        }
        return EvaluationResult.FALSE;
    }

}
