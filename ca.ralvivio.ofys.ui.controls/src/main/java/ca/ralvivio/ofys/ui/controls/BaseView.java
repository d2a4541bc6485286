/*
 * Base for workbench views: when the workbench builds a view's control, the parent composite is
 * kept and the view's page is stored in a static field shared by every view, while the actual
 * widgets come from createMyPartControl. Static helpers open or find views by id on the first page
 * of the first workbench window, logging any exception and returning null. refreshViews hands an
 * element to every view on that page that implements ICanBeRefreshed, running on the UI thread.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public abstract class BaseView extends ViewPart
{
	private static final Logger logger = Logger.getLogger(BaseView.class.getName());

	private Composite compMain;

	private static IWorkbenchPage page;

	protected static int correctionWidth = Integer.MIN_VALUE;

	protected final IDialogSettings3 settings = ControlsPlugin.getDefault().getSettings();

	/**
	 * Final so subclasses build their widgets through createMyPartControl; the page is stored
	 * after that call, and the last view created overwrites the static value.
	 */
	public final void createPartControl(Composite parent)
	{
		this.compMain = parent;
		createMyPartControl(parent);

		page = getSite().getPage();
	}

	public abstract void createMyPartControl(Composite parent);

	public Composite getCompMain()
	{
		return this.compMain;
	}

	public boolean isDisposed()
	{
		return this.compMain.isDisposed();
	}

	/**
	 * The view id is the fully qualified class name; any failure, including no window or page, is
	 * logged as severe and yields null.
	 */
	public static IViewPart openView(Class<?> myClass, int mode)
	{
		IViewPart viewPart = null;
		String id = myClass.getName();
		try
		{
			IWorkbenchPage page = (ControlsPlugin.getDefault().getWorkbench()).getWorkbenchWindows()[0]
					.getPages()[0];
			page.showView(id, null, mode);
			viewPart = page.findView(id);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Failed to open view " + id, e);
		}
		return viewPart;
	}

	public static IViewPart findView(Class<?> viewClass)
	{
		IViewPart viewPart = null;
		String id = viewClass.getName();
		try
		{
			IWorkbenchPage page = (ControlsPlugin.getDefault().getWorkbench()).getWorkbenchWindows()[0]
					.getPages()[0];
			viewPart = page.findView(id);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Failed to find view " + id, e);
		}
		return viewPart;
	}

	public static IViewPart findView(String id)
	{
		IViewPart viewPart = null;
		try
		{
			IWorkbenchPage page = (ControlsPlugin.getDefault().getWorkbench()).getWorkbenchWindows()[0]
					.getPages()[0];
			viewPart = page.findView(id);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Failed to find view " + id, e);
		}
		return viewPart;
	}

	/**
	 * Returns null when an exception occurs, such as when no workbench window or page exists yet.
	 */
	public static IViewReference findViewReference(String id)
	{
		IViewReference viewRef = null;
		try
		{
			IWorkbenchPage page = (ControlsPlugin.getDefault().getWorkbench()).getWorkbenchWindows()[0]
					.getPages()[0];
			viewRef = page.findViewReference(id);
		}
		catch (Exception e)
		{
			logger.log(Level.WARNING, "Failed to find view " + id, e);
		}
		return viewRef;
	}

	public static IWorkbenchPage getPage()
	{
		return BaseView.page;
	}

	public static void setPage(IWorkbenchPage page)
	{
		BaseView.page = page;
	}

	/**
	 * syncExec blocks the caller until the UI thread has run the refresh; each link from workbench
	 * to first page is checked first, so nothing happens before a page exists, and getView(true)
	 * restores views that were not yet created.
	 */
	public static void refreshViews(final Object element)
	{
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				if ((ControlsPlugin.getDefault().getWorkbench() != null)
						&& (ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows().length > 0)
						&& (ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0] != null)
						&& (ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0]
								.getPages().length > 0)
						&& (ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0] != null))
				{
					IViewReference[] view = (ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0]
							.getPages()[0]).getViewReferences();
					for (int i = 0; i < view.length; i++)
					{
						if (view[i].getView(true) instanceof ICanBeRefreshed)
							((ICanBeRefreshed) view[i].getView(true)).refresh(element);
					}
				}
			}
		});
	}
}
