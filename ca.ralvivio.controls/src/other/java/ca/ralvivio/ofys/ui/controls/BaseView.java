/*
 * Gives workbench views a common base: createPartControl is final so every view records its parent
 * composite, builds its content through createMyPartControl and refreshes fonts, in that order.
 * Static helpers find, open or refresh views on the first page of the first workbench window,
 * using a view class's fully qualified name as the view id.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.ViewPart;

public abstract class BaseView extends ViewPart {
	private static final Logger logger = Logger
	.getLogger(BaseView.class.getName());
private Composite compMain;
@Override
public final void createPartControl(Composite parent) {
	compMain = parent;
	createMyPartControl(parent);
	refreshFont();
}
public abstract void createMyPartControl(Composite parent);

public Composite getCompMain() {
	return compMain;
}

public void refreshFont() {
	ResourceGetter.refreshFontRecursively(compMain);
	// pack() recomputes sizes for the new fonts; restoring the saved size keeps the view at its
	// current bounds.
	Point p = compMain.getSize();
	compMain.pack();
	compMain.setSize(p);
}

public boolean isDisposed() {
	return compMain.isDisposed();
}
/**
 * Any failure, including no open window or page, is logged and yields null; p_mode is passed to
 * showView unchanged.
 */
public static IViewPart openView(Class<?> p_class, int p_mode) {
	IViewPart viewPart = null;
	String id = p_class.getName();
	try {
		IWorkbenchPage page;
		page = ControlsPlugin.getDefault().getWorkbench()
				.getWorkbenchWindows()[0].getPages()[0];
		page.showView(id, null, p_mode);
		viewPart = page.findView(id);
	} catch (Exception e) {
		logger.log(Level.SEVERE, "Failed to open view " + id, e);
	}
	return viewPart;
}
public static IViewPart findView(Class<?> p_class) {
	IViewPart viewPart = null;
	String id = p_class.getName();
	try {
		IWorkbenchPage page;
		page = ControlsPlugin.getDefault().getWorkbench()
				.getWorkbenchWindows()[0].getPages()[0];
		viewPart = page.findView(id);
	} catch (Exception e) {
		logger.log(Level.WARNING, "Failed to find view " + id, e);
	}
	return viewPart;
}
/**
 * Refreshes all views
 */
public static void refreshViews(Object p_element) {
	final Object element = p_element;
	// Runs on the UI thread and blocks the caller until done; each guard avoids an exception when
	// no window or page exists yet. getView(true) may restore views not yet created, and only
	// views implementing ICanBeRefreshed receive the element.
	Display.getDefault().syncExec(new Runnable() {
		public void run() {
			if (ControlsPlugin.getDefault().getWorkbench() != null &&
					ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows().length > 0 &&
					ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0] != null &&
					ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages().length > 0 &&
					ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0] != null) {
				IViewReference[] view = ControlsPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0].getViewReferences();
				for (IViewReference reference : view) {
					if (reference.getView(true) instanceof ICanBeRefreshed) {
						((ICanBeRefreshed) reference.getView(true)).refresh(element);
					}
				}
			}
		}
	});
}



}
