/*
 * Shows the logger hierarchy from LoggerTree in an SWT tree with Name and Level columns and lets
 * the user change levels from a context menu. The content provider makes an array holding the root
 * node the top level and each Node's children its sub-rows. The label providers read the node's
 * logger name and level. Picking a level applies it to every selected node's logger and refreshes
 * the labels, while "refresh" rebuilds the input from the current root node.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class TestTreeViewer {

	private final TreeViewer viewer;
	/**
	 * Expects the input to be an Object array and every other element to be a LoggerTree.Node;
	 * anything else has no children.
	 */
	private static class LoggerContentProvider implements ITreeContentProvider {
		private LoggerTree.Node[] empy_array = new LoggerTree.Node[0];
		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// The input array is returned as is, so its single root node is the only top-level
			// row.
			return getChildren(inputElement);
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof Object[])
				return (Object[])parentElement;
			if (parentElement instanceof LoggerTree.Node) {
				LoggerTree.Node node = (LoggerTree.Node)parentElement;
				return node.children.toArray();
			}
			return this.empy_array;
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof LoggerTree.Node) {
				LoggerTree.Node node = (LoggerTree.Node)element;

				return node.parent;
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Casts without a check, which holds because only Node elements reach the viewer below
			// the input array.
			LoggerTree.Node node = (LoggerTree.Node)element;
			if (node.children.isEmpty())
				return false;
			return true;
		}

	}

	public TestTreeViewer(Composite parent) {
		Tree tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer = new TreeViewer(tree);
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		TreeViewerColumn nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
		nameColumn.getColumn().setWidth(200);
		nameColumn.getColumn().setMoveable(false);
		nameColumn.getColumn().setText("Name");
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LoggerTree.Node node = (LoggerTree.Node)element;
				return node.logger.getName();
			}
		});

		TreeViewerColumn levelColumn = new TreeViewerColumn(viewer, SWT.NONE);
		levelColumn.getColumn().setWidth(200);
		levelColumn.getColumn().setMoveable(false);
		levelColumn.getColumn().setText("Level");
		levelColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LoggerTree.Node node = (LoggerTree.Node)element;
				return node.getLevel().getName();
			}
		});

		viewer.getTree().setMenu(createMenu());
		viewer.setContentProvider(new LoggerContentProvider());
		viewer.setInput(this.getInput());

	}

	public TreeViewer getTreeViewer() {
		return this.viewer;
	}

	private Object getInput() {
		return new Object[] {LoggerTree.getRootNode()};
	}

	private Menu createMenu() {
		Menu menu = new Menu(this.viewer.getTree());

		MenuItem mrefresh = new MenuItem(menu, SWT.CASCADE);
		mrefresh.setText("refresh");
		mrefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		MenuItem msetLevel = new MenuItem(menu, SWT.CASCADE);
		msetLevel.setText("set level");
		Menu submenu = new Menu(menu);
		msetLevel.setMenu(submenu);
		// Each entry stores its ELevel constant under the "elevel" key so that the shared listener
		// shape can read back which level was picked.
		for(LoggerTree.ELevel elevel : LoggerTree.ELevel.values()) {
			MenuItem choiceLevel = new MenuItem(submenu, SWT.PUSH);
			choiceLevel.setData("elevel", elevel);
			choiceLevel.setText(elevel.toString());
			choiceLevel.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					MenuItem choiceItem = (MenuItem)e.getSource();
					LoggerTree.ELevel eelevel = (LoggerTree.ELevel)choiceItem.getData("elevel");
					ITreeSelection selection = (ITreeSelection)TestTreeViewer.this.viewer.getSelection();
					if (!selection.isEmpty()) {
						Iterator<LoggerTree.Node> iterator = selection.iterator();
						while (iterator.hasNext()) {
							LoggerTree.Node node = iterator.next();
							// the root logger cannot be unset
							if (node.isRoot() && eelevel == LoggerTree.ELevel.NONE)
								continue;
							// Sets the level on the underlying java.util.logging logger directly,
							// so it takes effect at once.
							node.logger.setLevel(eelevel.level);

						}
						// refresh(true) also updates the labels of existing items, so the Level
						// column shows the new value.
						TestTreeViewer.this.viewer.refresh(true);
					}
				}
			});
		}
		return menu;
	}
	public void refresh() {
		// A fresh input re-reads LoggerTree.getRootNode and rebuilds the whole tree.
		this.viewer.setInput(this.getInput());
	}

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		new TestTreeViewer(shell);

		shell.pack();
		shell.open();

		// Dispatches events and sleeps when idle until the window is closed, then frees the
		// display.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}


}
