package ca.ralvivio.ofys.ui.library;

/** Utility class used to throw exception across inner class boundaries. */
public class DelegateException {
	/**
	 * Set from inside an inner class, then rethrown by the caller outside it; the two fields are
	 * checked separately.
	 */
	public Exception exception;
	public RuntimeException runtimeException;

	public void throwOnException() throws Exception {
		if (exception != null) {
			throw exception;
		}
	}

	public void throwOnRuntimeException() throws RuntimeException {
		if (runtimeException != null) {
			throw runtimeException;
		}
	}

}
