/*
 * Shows the logger hierarchy from LoggerTree in an SWT tree with Name and Level columns, and lets
 * the user change levels. The viewer input is a one-element array wrapping the root node; the
 * content provider returns that array as the top level and each Node's children below it. A text
 * filter hides nodes with no matching text in themselves or their descendants, and a context menu
 * offers expand all, refresh and a per-level submenu that sets the level of every selected logger.
 * refresh and filterByText re-run the viewer so changes to the tree or filter text show up.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.LoggerTree.ELevel;
import ca.ralvivio.ofys.ui.library.log.LoggerTree.Node;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class LoggerTreeControl {

	/** Filters from text */
	private static class MyFilter extends ViewerFilter {

		private String containText;

		@Override
		public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
			return filter((Node) element);
		}

		/**
		 * Keeps a node when the text is null or blank, when the node's toString contains the text
		 * (case-sensitive, untrimmed), or when any descendant matches. Because of the recursion
		 * every ancestor of a match stays visible: with text "net", a node "a" stays when its
		 * child "a.net" matches, while a sibling leaf "a.b" is hidden.
		 */
		private boolean filter(final Node node) {
			if (containText == null || containText.trim().length() == 0) {
				return true;
			}

			if (node.toString().contains(containText)) {
				return true;
			}

			if (node.children.size() > 0) {
				for (final Node c : node.children) {
					if (filter(c)) {
						return true;
					}
				}
				return false;
			}

			return false;

		}

		public void setContainText(final String containText) {
			this.containText = containText;
		}
	}

	private static class LoggerContentProvider implements ITreeContentProvider {

		/**
		 * Shared empty result for anything that is neither an array nor a Node.
		 */
		private Node[] empy_array = new Node[0];

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

		/**
		 * The input is an Object[] holding the root node, so the top-level elements are that array
		 * itself; deeper levels come from Node.children.
		 */
		@Override
		public Object[] getElements(final Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(final Object parentElement) {
			if (parentElement instanceof Object[]) {
				return (Object[]) parentElement;
			} else if (parentElement instanceof Node) {
				final Node node = (Node) parentElement;
				return node.children.toArray();
			}
			return empy_array;
		}

		@Override
		public Object getParent(final Object element) {
			if (element instanceof Node) {
				final Node node = (Node) element;
				return node.parent;
			}
			return null;
		}

		@Override
		public boolean hasChildren(final Object element) {
			// Casts without checking, so every element in the tree must be a Node.
			final Node node = (Node) element;
			if (node.children.isEmpty()) {
				return false;
			}
			return true;
		}

	}

	private final TreeViewer viewer;
	private MyFilter myFilter;

	public LoggerTreeControl(final Composite parent) {

		final Tree tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer = new TreeViewer(tree);
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);

		final TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
		nameColumn.getColumn().setWidth(200);
		nameColumn.getColumn().setMoveable(false);
		nameColumn.getColumn().setText("Name");

		nameColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				final Node node = (Node) element;
				return node.logger.getName();
			}
		});

		nameColumn.getColumn().setData("minWidth", 400);
		nameColumn.getColumn().setData("maxWidth", 400);

		final TreeViewerColumn levelColumn = new TreeViewerColumn(viewer, SWT.NONE);
		levelColumn.getColumn().setWidth(200);
		levelColumn.getColumn().setMoveable(false);
		levelColumn.getColumn().setText("Level");

		levelColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				final Node node = (Node) element;
				return node.getLevel().getName();
			}
		});

		// Kept in a field so filterByText can change its text later and make the viewer apply it
		// again.
		myFilter = new MyFilter();
		viewer.addFilter(myFilter);

		viewer.getTree().setMenu(createMenu());
		viewer.setContentProvider(new LoggerContentProvider());
		// The content provider is set before the input because setInput asks the provider for the
		// elements.
		viewer.setInput(getInput());

		UI.autoAdjustColumnWidthToContent(viewer.getTree());
	}

	public TreeViewer getTreeViewer() {
		return viewer;
	}

	private Object getInput() {
		return new Object[] { LoggerTree.getRootNode() };
	}

	private Menu createMenu() {
		final Menu menu = new Menu(viewer.getTree());
		final MenuItem mexpand = new MenuItem(menu, SWT.PUSH);
		mexpand.setText("expand all");
		mexpand.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				expandAll();
			}
		});

		final MenuItem mrefresh = new MenuItem(menu, SWT.PUSH);
		mrefresh.setText("refresh");
		mrefresh.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				refresh();
			}
		});

		final MenuItem msetLevel = new MenuItem(menu, SWT.CASCADE);
		msetLevel.setText("set level");
		final Menu submenu = new Menu(menu);
		msetLevel.setMenu(submenu);

		for (final ELevel elevel : ELevel.values()) {
			final MenuItem choiceLevel = new MenuItem(submenu, SWT.PUSH);
			// Each level item carries its ELevel as widget data under "elevel", and the listener
			// reads it back from the event source.
			choiceLevel.setData("elevel", elevel);
			choiceLevel.setText(elevel.toString());
			choiceLevel.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent e) {
					final MenuItem choiceItem = (MenuItem) e.getSource();
					final ELevel eelevel = (ELevel) choiceItem.getData("elevel");
					final ITreeSelection selection = (ITreeSelection) viewer.getSelection();
					if (selection.isEmpty()) {
						return;
					}

					// Applies the chosen level to every selected node, except that ELevel.NONE is
					// never applied to the root node; any other level is applied to the root as
					// well.
					for (final Iterator<Node> iterator = selection.iterator(); iterator.hasNext();) {
						final Node node = iterator.next();
						if (!node.isRoot() || eelevel != ELevel.NONE) {
							node.logger.setLevel(eelevel.level);
						}
					}
					// Refreshes with label updates so the Level column shows the new values.
					viewer.refresh(true);
				}
			});
		}

		return menu;
	}

	/**
	 * Rebuilds the input from LoggerTree.getRootNode() each time, so the tree reflects the current
	 * hierarchy, then refits the column widths.
	 */
	public void refresh() {
		viewer.setInput(getInput());
		UI.autoAdjustColumnWidthToContent(viewer.getTree());
	}

	private void expandAll() {
		expand(viewer.getTree().getItems());
	}

	/**
	 * Expands depth-first: each item is expanded before its child items are read and expanded in
	 * turn.
	 */
	private void expand(final TreeItem[] items) {
		for (final TreeItem item : items) {
			viewer.setExpandedState(item.getData(), true);
			expand(item.getItems());
		}
	}

	/**
	 * Standalone demo: shows the tree in a shell with a button that logs a severe message through
	 * the first selected logger, then runs the SWT event loop until the shell is closed.
	 */
	public static void main(final String[] args) {
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		final LoggerTreeControl vtree = new LoggerTreeControl(shell);
		final Button button = new Button(shell, SWT.PUSH);
		button.setText("test selected logger");
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Node node = (Node) ((ITreeSelection) vtree.viewer.getSelection()).getFirstElement();
				node.logger.severe("Test info with " + node.logger.getName());
			}
		});

		shell.pack();
		shell.open();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

	/**
	 * Stores the text, refreshes so the filter runs again, then expands everything so matches deep
	 * in the tree are visible.
	 */
	public void filterByText(final String containText) {
		myFilter.setContainText(containText);
		viewer.refresh();
		expandAll();
	}

}
