package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.controls.ControlsPlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * MyAbstractHandler, extends your standard AbstractHandler implementation.
 * It implements the method getOrOpenActiveWorkbenchWindow(ExecutionEvent event),
 * which permits opening a workbench window if necessary.
 */
public abstract class MyAbstractHandler extends AbstractHandler
{
	/**
	 * Returns the active workbench window, opening a new one if there is none.
	 * @param event The current command-related execution event, but could be null.
	 * @return the current active workbench window.  If the IWorkbenchWindow is null, then
	 * a new window is opened
	 * @throws ExecutionException
	 */
	protected IWorkbenchWindow getOrOpenActiveWorkbenchWindow (ExecutionEvent event)
		throws ExecutionException
	{
		// Null when the event context holds no active window.
		IWorkbenchWindow activeWorkbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		if (activeWorkbenchWindow == null)
		{
			// no window??
			try
			{
				// Opens a window with no input when none is active.
				return ControlsPlugin.getDefault().
				   getWorkbench().openWorkbenchWindow(null);
			}
			catch (WorkbenchException e)
			{
				throw new ExecutionException("Failed to open new workbench window",e);
			}
		}

		// Reads the window from the event again; the Checked variant throws ExecutionException
		// instead of returning null.
		return HandlerUtil.getActiveWorkbenchWindowChecked(event);
	}
	
	/**
	 * This is a standard method to return an active workbench page.  If there is
	 * no active page, but there are pages in the window, then return first one.
	 * If there are no pages in the window, then open a new one.
	 * @param event The current command-related execution event, but could be null.
	 * @return The workbench page that you request
	 * @throws ExecutionException
	 */
	protected IWorkbenchPage getOrOpenActivePage(ExecutionEvent event)
			throws ExecutionException
	{
		// The page is looked up in this order: active page, then the first existing page, then a
		// newly opened page.
		IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
		IWorkbenchPage page = window.getActivePage();
		if (page == null) 
		{
			System.out.println("Active page is null");
			// There is no active page, see if there are any existing pages.
			IWorkbenchPage[] pages = window.getPages();
			if (pages != null && pages.length > 0) 
			{
				page = pages[0];
			}
		}
		if (page == null) 
		{
			try 
			{
				// Opens a page with no input; failure is rethrown as ExecutionException.
				page = window.openPage(null);
			} 
			catch (WorkbenchException e) 
			{
				throw new ExecutionException("Failed to open new workbench page",e);
			}
		}
		return page;
	}
	
	
}
