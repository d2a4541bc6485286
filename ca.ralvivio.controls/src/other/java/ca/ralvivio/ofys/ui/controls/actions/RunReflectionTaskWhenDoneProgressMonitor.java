package ca.ralvivio.ofys.ui.controls.actions;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gives the parent a Runnable that calls one named public no-argument method on a given object.
 */
public class RunReflectionTaskWhenDoneProgressMonitor extends
		RunTaskWhenDoneProgressMonitor {

	/** The {@link Logger} attached to this class. */
	static final Logger logger = Logger
			.getLogger(RunReflectionTaskWhenDoneProgressMonitor.class.getName());

	/**
	 * A {@link Runnable} implementation which uses Java Reflection
	 * to execute a method as the run() method.
	 *
	 */
	private final static class RunnableImplementation implements Runnable {

		/** The method to execute as the run() method. */
		private Method method;
		
		/** 
		 * The instance on which the method is invoked.
		 */
		private final Object instance;
		
		public RunnableImplementation(final Object instance,
				final String noArgsMethod) {
			super();
			if (instance == null) {
				throw new NullPointerException("instance");
			}
			if (noArgsMethod == null) {
				throw new NullPointerException("noArgsMethod");
			}
			this.instance = instance;
			try {
				// getMethod finds only public methods with no parameters, inherited ones included.
				// A wrong name fails here at construction rather than when the task runs.
				this.method = instance.getClass().getMethod(noArgsMethod);
			} catch (Exception ex) {
				throw new RuntimeException(
						"Failed to get method for RunReflectionTaskWhenDoneProgressMonitor. method name was "
								+ noArgsMethod, ex);
			}
		}

		@Override
		public void run() {
			try {
				// Any failure, including an exception thrown by the method itself, is logged
				// without its stack trace and not rethrown.
				method.invoke(instance);
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to execute " + method
						+ " for instance " + instance);
			}
		}
	}

	public RunReflectionTaskWhenDoneProgressMonitor(final Object instance,
			final String noArgsMethods) {
		super(new RunnableImplementation(instance, noArgsMethods));
	}
	
	/**
	 * Builds the same task and passes wrapped on to the parent constructor.
	 */
	public RunReflectionTaskWhenDoneProgressMonitor(
			final IProgressMonitor wrapped, final Object instance,
			final String noArgsMethods) {
		super(wrapped, new RunnableImplementation(instance, noArgsMethods));
	}
}
