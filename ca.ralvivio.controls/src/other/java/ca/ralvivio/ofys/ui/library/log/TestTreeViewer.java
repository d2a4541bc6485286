/*
 * Shows the logger nodes from LoggerTree in a JFace tree with Name and Level columns, plus a
 * context menu that reloads the tree or sets a level on the selected loggers. The input is a
 * one-element array holding the root node, so that root is the only top-level item. The content
 * provider then walks each node's children and parent links. The main method hosts the viewer in a
 * standalone SWT shell and runs the event loop until the shell is disposed.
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
	final TreeViewer viewer;

	private static class LoggerContentProvider implements ITreeContentProvider {

		private final LoggerTree.Node empy_array[] = new LoggerTree.Node[0];

		LoggerContentProvider() {
			super();
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Delegating to getChildren makes the Object[] built by getInput yield its contents,
			// the root node, as the top-level elements.
			return getChildren(inputElement);
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			// An array input is returned as-is. Anything that is neither an array nor a node gets
			// the shared empty array rather than null.
			if (parentElement instanceof Object[]) {
				return (Object[]) parentElement;
			} else if (parentElement instanceof LoggerTree.Node) {
				LoggerTree.Node node = (LoggerTree.Node) parentElement;
				return node.children.toArray();
			}
			return empy_array;
		}

		@Override
		public Object getParent(Object element) {
			if (element instanceof LoggerTree.Node) {
				LoggerTree.Node node = (LoggerTree.Node) element;
				return node.parent;
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			// Every element reaching here is assumed to be a LoggerTree.Node; the unchecked cast
			// throws ClassCastException for any other type.
			LoggerTree.Node node = (LoggerTree.Node) element;
			if (node.children.isEmpty())
				return false;
			return true;
		}

	}

	public TestTreeViewer(final Composite parent) {
		final Tree tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		this.viewer = new TreeViewer(tree);
		this.viewer.getTree().setLinesVisible(true);
		this.viewer.getTree().setHeaderVisible(true);

		final TreeViewerColumn c1 = new TreeViewerColumn(this.viewer, SWT.NONE);
		c1.getColumn().setWidth(200);
		c1.getColumn().setMoveable(false);
		c1.getColumn().setText("Name");
		c1.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LoggerTree.Node node = (LoggerTree.Node) element;
				return node.logger.getName();
			}
		});

		final TreeViewerColumn c2 = new TreeViewerColumn(this.viewer, SWT.NONE);
		c2.getColumn().setWidth(200);
		c2.getColumn().setMoveable(false);
		c2.getColumn().setText("Level");
		c2.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				LoggerTree.Node node = (LoggerTree.Node) element;
				return node.getLevel().getName();
			}
		});

		this.viewer.getTree().setMenu(createMenu());

		this.viewer.setContentProvider(new LoggerContentProvider());
		// getInput builds a new array each time, so calling refresh later reads
		// LoggerTree.getRootNode() again and rebuilds the whole tree.
		this.viewer.setInput(getInput());

	}

	public TreeViewer getTreeViewer() {
		return this.viewer;
	}

	private Object getInput() {
		return new Object[] { LoggerTree.getRootNode() };
	}

	private Menu createMenu() {
		final Menu menu = new Menu(this.viewer.getTree());

		final MenuItem mrefresh = new MenuItem(menu, SWT.CASCADE);
		mrefresh.setText("refresh");
		mrefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});

		final MenuItem msetLevel = new MenuItem(menu, SWT.CASCADE);
		msetLevel.setText("set level");
		final Menu submenu = new Menu(menu);
		msetLevel.setMenu(submenu);

		for (final LoggerTree.ELevel elevel : LoggerTree.ELevel.values()) {
			final MenuItem choices = new MenuItem(submenu, SWT.PUSH);
			// Each choice stores its ELevel as widget data under "elevel". The listener reads it
			// back from the event source rather than from the loop variable.
			choices.setData("elevel", elevel);
			choices.setText(elevel.toString());
			choices.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final MenuItem choiceItem = (MenuItem) e.getSource();
					final LoggerTree.ELevel eelevel = (LoggerTree.ELevel) choiceItem.getData("elevel");
					final ITreeSelection selection = (ITreeSelection) viewer.getSelection();
					if (!selection.isEmpty()) {
						// Selection elements are iterated as LoggerTree.Node, which relies on this
						// viewer's content holding only nodes.
						for (Iterator<LoggerTree.Node> iterator = selection.iterator(); iterator.hasNext();) {
							final LoggerTree.Node node = iterator.next();
							// NONE is never applied to the root node, but it still applies to the
							// other selected nodes. For example, choosing NONE with the root and
							// one child selected changes only the child.
							if (node.isRoot() && eelevel == LoggerTree.ELevel.NONE)
								continue;
							node.logger.setLevel(eelevel.level);
						}
						// refresh(true) also updates labels, so the Level column shows the levels
						// just set.
						viewer.refresh(true);
					}
				}
			});
		}
		return menu;
	}

	public void refresh() {
		this.viewer.setInput(getInput());
	}

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		new TestTreeViewer(shell);
		shell.pack();
		shell.open();
		// Dispatches pending events and sleeps when the queue is empty, until the shell closes.
		// The display is disposed only after that.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}

}
