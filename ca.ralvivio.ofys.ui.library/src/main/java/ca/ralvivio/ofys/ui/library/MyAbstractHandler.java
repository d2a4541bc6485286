/*
 * Base command handler that resolves a workbench window, page or window service for an execution
 * event, opening a window or page when none exists instead of failing. getOrOpenActivePage and
 * getServiceChecked both start from getOrOpenActiveWorkbenchWindow, so all three share its
 * fallback order: the event's active window, then the first open window, then a newly opened one.
 */
package ca.ralvivio.ofys.ui.library;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class MyAbstractHandler extends AbstractHandler {

	private final static Logger logger = Logger.getLogger(MyAbstractHandler.class.getName());

	/**
	 * Uses the event's active window, else the first open window. When no window exists one is
	 * opened and returned.
	 */
	protected IWorkbenchWindow getOrOpenActiveWorkbenchWindow(final ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow result = HandlerUtil.getActiveWorkbenchWindow(event);

		if (result == null) {
			// The event had no active window: if none are open, one is opened and logged with a
			// stack trace as unexpected; otherwise the first listed window is used.
			final int count = LibPlugin.getDefault().getWorkbench().getWorkbenchWindowCount();

			if (count == 0) {
				try {
					final Exception e = new Exception();
					e.fillInStackTrace();

					logger.log(Level.SEVERE, "Opening new workbent window, this should not happen", e);
					// Opens a window with a null input; a WorkbenchException is logged and
					// rethrown as an ExecutionException.
					result = LibPlugin.getDefault().getWorkbench().openWorkbenchWindow(null);
				} catch (final WorkbenchException e) {
					logger.log(Level.SEVERE, "Failed to open new workbench window", e);
					throw new ExecutionException("Failed to open new workbench window", e);
				}

			} else {
				result = LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0];
			}

		}

		// If nothing was found, the checked HandlerUtil lookup throws an ExecutionException rather
		// than returning null.
		return result != null ? result : HandlerUtil.getActiveWorkbenchWindowChecked(event);
	}

	protected IWorkbenchPage getOrOpenActivePage(final ExecutionEvent event) throws ExecutionException {
		final IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
		// Tries the window's active page, then its first page, then a new page opened with a null
		// input.
		IWorkbenchPage result = window.getActivePage();

		if (result == null) {
			System.out.println("Active page is null");
			final IWorkbenchPage[] pages = window.getPages();

			if (pages != null && pages.length > 0) {
				result = pages[0];
			}
		}

		if (result == null) {
			final Exception e = new Exception();
			e.fillInStackTrace();

			logger.log(Level.SEVERE, "Opening new active page, this should not happen", e);
			try {
				result = window.openPage(null);
			} catch (final WorkbenchException e1) {
				throw new ExecutionException("Failed to open new workbench page", e1);
			}
		}

		return result;
	}

	/**
	 * Returns the current service for the workbench, or throws an exception if it cannot be
	 * found.
	 *
	 * @param serviceType
	 *            The service to load; may not be <code>null</code>.
	 * @return The service; never <code>null</code>.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getServiceChecked(final ExecutionEvent event, final Class<T> serviceType) throws ExecutionException {
		final IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
		// A null service becomes an ExecutionException, so callers never receive null.
		final T service = window.getService(serviceType);
		if (service == null) {
			throw new ExecutionException("Failed to get service " + serviceType + ". maybe service was not registered");
		}
		return service;
	}

}
