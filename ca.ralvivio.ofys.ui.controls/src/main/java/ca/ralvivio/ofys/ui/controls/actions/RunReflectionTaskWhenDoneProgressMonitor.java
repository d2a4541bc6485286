/*
 * Builds a progress monitor whose task calls a named public no-argument method on a given object
 * through reflection. The method is looked up once, when the monitor is constructed, so a null
 * argument or an unknown name fails at once rather than later. The reflective call is wrapped in a
 * Runnable and handed to the parent class, with or without a monitor to wrap.
 */
package ca.ralvivio.ofys.ui.controls.actions;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

public class RunReflectionTaskWhenDoneProgressMonitor extends RunTaskWhenDoneProgressMonitor {

    private static final Logger logger = Logger.getLogger(RunReflectionTaskWhenDoneProgressMonitor.class.getName());
    
    private static final class RunnableImplementation implements Runnable {

        private Method method;
        private final Object instance;

        public RunnableImplementation(Object instance, String noArgsMethod) {
            super();
            if (instance == null) {
                throw new NullPointerException("instance");
            }
            if (noArgsMethod == null) {
                throw new NullPointerException("noArgsMethod");
            }
            this.instance = instance;
            try {
                // getMethod finds only public methods, inherited ones included, that take no
                // parameters.
                this.method = instance.getClass().getMethod(noArgsMethod);
            } catch (Exception e) {
                throw new RuntimeException("Failed to get method for RunReflectionTaskWhenDoneProgressMonitor. method name was " + noArgsMethod,
                                e);
            }
        }

        public void run() {
            try {
                // Reflection errors, and any exception the target method throws, are caught below
                // and only logged as a warning, so the caller never sees them.
                method.invoke(instance);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Failed to execute " + method + " for instance " + instance );
            }
        }

    }

    public RunReflectionTaskWhenDoneProgressMonitor(Object instance, String noArgsMethods) {
        super(new RunnableImplementation(instance, noArgsMethods));
    }

    public RunReflectionTaskWhenDoneProgressMonitor(IProgressMonitor wrapped, Object instance, String noArgsMethods) {
        super(wrapped, new RunnableImplementation(instance, noArgsMethods));
    }

}
