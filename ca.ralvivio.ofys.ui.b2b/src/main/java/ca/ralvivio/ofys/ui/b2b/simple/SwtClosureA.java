/*
 * Runs a ClosureA body through UI.runInSwtThread. execute is final and hands the element to
 * executeInSwtThread, and any exception that escapes is logged at SEVERE rather than rethrown.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ClosureA;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SwtClosureA<E> implements ClosureA<E> {
    private static final Logger logger = Logger.getLogger(SwtClosureA.class.getName());

    @Override
    public final void execute(final E element) {
    	try {
    		UI.runInSwtThread(new Runnable() {
                @Override
                public void run() {
                    executeInSwtThread(element);
                }
    		});
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Error", e);
    	}
    }
    
    /**
     * Subclasses put their work here; it receives the element passed to execute.
     */
    public abstract void executeInSwtThread(final E element);
}
