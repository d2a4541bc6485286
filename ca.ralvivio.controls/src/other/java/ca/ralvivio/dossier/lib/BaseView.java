package ca.ralvivio.dossier.lib;

import ca.ralvivio.controls.ControlsPlugin;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

/**
 * View whose compMain is the parent composite itself, not a child.
 */
public abstract class BaseView extends ViewPart
{
	private Composite compMain;

	/**
	 * Creates the view controls and the top-level composite of the view 
	 */
	public final void createPartControl(Composite parent)
	{
		compMain = parent;
		createMyPartControl(parent);
		
		refreshFont();
	}
	
	/**
	 * Creates the view controls
	 */
	public abstract void createMyPartControl(Composite parent);
	
	public Composite getCompMain()
	{
		return compMain;
	}
	
	/**
	 * Remove the current view from the perpective
	 */
	public void close()
	{
		IWorkbenchPage page = ControlsPlugin.getActivePage();
		if (page != null) {
			// The view id is taken to be the class name. A view that is not open gives null to
			// hideView.
			page.hideView(page.findView(getClass().getName()));
		}
	}
	
	/**
	 * Brings the view for myClass to the top.
	 * If the view doesn't already exists, it'll be openened
	 * @param myClass
	 * @return the view
	 */
	public static IViewPart openView(Class<?> myClass, int mode)
	{
		// Uses the first window's first page, not the active one. Returns null when there is none
		// or on any failure, which is logged.
		IViewPart viewPart = null;
		String id = myClass.getName();
		try
		{
			if (LibPlugin.getDefault().getWorkbench() != null && 
				LibPlugin.getDefault().getWorkbench().getWorkbenchWindows().length > 0 &&
				LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0] != null &&
				LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages().length > 0 &&
				LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0] != null)
			{
				IWorkbenchPage page = LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0];
				
				page.showView(id);
				viewPart = page.findView(id);
			}

		}
		catch (Exception e)
		{
			LibPlugin.log("Failed to open view "+id, e);
		}
		
		return viewPart;
	}
	
	/* Indique je suis dans la fonction... refreshfont */
	public boolean refreshingFont = false;

	public void refreshFont()
	{
		// Lets listeners tell font-driven resizes apart. It is not reset if the refresh throws.
		refreshingFont = true;
		LibPlugin.refreshFontRecursively(compMain);
		Point p = compMain.getSize();
		// Relays out for the new fonts, then the old size is put back.
		compMain.pack();
		compMain.setSize(p);
		refreshingFont = false;
	}

}
