/*
 * Answers the command with the DSQ plugin's enabled flag as its return value.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.ofys.ui.library.MyAbstractHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class IsDSQEnabledHandler extends MyAbstractHandler {

    private static final Logger logger = Logger.getLogger(IsDSQEnabledHandler.class.getName());

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        try {
            return DSQPlugin.getDefault().isDsqEnabled();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to run DsqIsEnabledHandler", e);
            // When the flag cannot be read, the error is logged and true is returned, so DSQ is
            // treated as enabled.
            return true;
        }
    }
}
