/*
 * Bundle activator that also keeps the current menu tree viewer, recorded by setTreeViewer.
 * refreshTree can be called from any thread and redraws an element through that viewer on the UI
 * thread.
 */
package ca.ralvivio.ofys.ui.menu;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. It also holds the tree viewer of the menu
 * view (DossierView or RdvsView, whichever was built last), so tree elements of other modules can
 * redraw themselves once their children are loaded.
 */
public class DossierPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.menu"; //$NON-NLS-1$

	// The shared instance
	private static DossierPlugin plugin;

	/**
	 * volatile because refreshTree may read it from any thread while setTreeViewer or stop write
	 * it.
	 */
	private volatile MyTreeViewer treeViewer;

	/**
	 * The constructor
	 */
	public DossierPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		// Dropping the viewer releases the widgets and makes later refreshes do nothing.
		treeViewer = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static DossierPlugin getDefault() {
		return plugin;
	}

	public MyTreeViewer getTreeViewer() {
		return treeViewer;
	}

	public void setTreeViewer(MyTreeViewer treeViewer) {
		this.treeViewer = treeViewer;
	}

	/**
	 * Redraws element and its children in the menu tree. On the UI thread this happens at once;
	 * from any other thread it is queued on the UI thread. Does nothing while no tree is shown.
	 */
	public void refreshTree(final Object element) {
		// Display.getCurrent is non-null only on a UI thread.
		final Display display = Display.getCurrent();
		if (display != null) {
			refreshNow(element);
		} else {
			refreshTreeInSwtThread(element);
		}
	}

	/**
	 * Queues the redraw of element on the UI thread and returns at once.
	 */
	public void refreshTreeInSwtThread(final Object element) {
		// Read once, so the checks and asyncExec use the same viewer even if setTreeViewer runs
		// meanwhile.
		final TreeViewer viewer = treeViewer;
		// A missing or disposed control has no display to queue on, so the refresh is dropped.
		if (viewer == null || viewer.getControl() == null || viewer.getControl().isDisposed()) {
			return;
		}
		viewer.getControl().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				refreshNow(element);
			}
		});
	}

	private void refreshNow(final Object element) {
		// Read again on the UI thread, because the viewer may have been replaced, cleared or
		// disposed since the runnable was queued.
		final TreeViewer viewer = treeViewer;
		if (viewer == null) {
			return;
		}
		final Tree tree = viewer.getTree();
		if (tree == null || tree.isDisposed()) {
			return;
		}
		// A null element refreshes the whole tree.
		if (element == null) {
			viewer.refresh();
		} else {
			viewer.refresh(element);
		}
	}
}
