/*
 * JFace tree viewer that shows a snapshot of the logger hierarchy from LoggerTree.getRootNode,
 * with a name column and an effective level column. The input is a one-element array holding the
 * root node, so the content provider returns that array as the top-level rows and then descends
 * through Node.children. A context menu rebuilds the snapshot on "refresh" and applies a chosen
 * ELevel to every selected logger. main opens a demo window with the tree and a button that logs a
 * SEVERE message through the first selected logger.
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

public class LoggerTreeControl
{

	private static class LoggerContentProvider implements ITreeContentProvider
	{
		/**
		 * Shared empty result for inputs that are neither an array nor a Node.
		 */
		private final LoggerTree.Node[] empy_array = new LoggerTree.Node[0];

		LoggerContentProvider()
		{

		}

		@Override
		public Object[] getElements(final Object inputElement)
		{
			return getChildren(inputElement);
		}

		@Override
		public void dispose()
		{

		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
		{

		}

		@Override
		public Object[] getChildren(final Object parentElement)
		{
			if (parentElement instanceof Object[]) {
				return (Object[]) parentElement;
			} else if (parentElement instanceof LoggerTree.Node) {
				final LoggerTree.Node node = (LoggerTree.Node) parentElement;
				return node.children.toArray();
			} else {
				return empy_array;
			}
		}

		@Override
		public Object getParent(final Object element)
		{
			// The root node's parent is null, which tells the viewer it is a top-level row.
			if (element instanceof LoggerTree.Node) {
				final LoggerTree.Node node = (LoggerTree.Node) element;
				return node.parent;
			} else {
				return null;
			}
		}

		@Override
		public boolean hasChildren(final Object element)
		{
			// Casts without checking; only Nodes reach it because getChildren unwraps the
			// top-level array.
			final LoggerTree.Node node = (LoggerTree.Node) element;
			if (node.children.isEmpty()) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Viewer that owns the SWT tree; refresh replaces its input wholesale.
	 */
	final TreeViewer v;

	public LoggerTreeControl(final Composite parent)
	{
		// MULTI lets several loggers be selected, so one level change applies to all of them.
		final Tree tree = new Tree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);

		this.v = new TreeViewer(tree);
		this.v.getTree().setLinesVisible(true);
		this.v.getTree().setHeaderVisible(true);

		final TreeViewerColumn c1 = new TreeViewerColumn(this.v, SWT.NONE);
		c1.getColumn().setWidth(200);
		c1.getColumn().setMoveable(false);
		c1.getColumn().setText("Name");
		c1.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				final LoggerTree.Node node = (LoggerTree.Node) element;
				return node.logger.getName();
			}
		});
		final TreeViewerColumn c2 = new TreeViewerColumn(this.v, SWT.NONE);
		c2.getColumn().setWidth(200);
		c2.getColumn().setMoveable(false);
		c2.getColumn().setText("Level");
		c2.setLabelProvider(new ColumnLabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				// Shows the inherited level through Node.getLevel when the logger has no level of
				// its own.
				final LoggerTree.Node node = (LoggerTree.Node) element;
				return node.getLevel().getName();
			}
		});

		this.v.getTree().setMenu(this.createMenu());

		this.v.setContentProvider(new LoggerContentProvider());

		// The input is set last, after the columns, menu and content provider are in place.
		this.v.setInput(this.getInput());
	}

	public TreeViewer getTreeViewer()
	{
		return this.v;
	}

	private Object getInput()
	{
		return new Object[] {LoggerTree.getRootNode()};
	}

	private Menu createMenu()
	{
		final Menu menu = new Menu(this.v.getTree());

		final MenuItem mrefresh = new MenuItem(menu, SWT.CASCADE);

		mrefresh.setText("refresh");
		mrefresh.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				LoggerTreeControl.this.refresh();
			}

		});

		final MenuItem msetLevel = new MenuItem(menu, SWT.CASCADE);
		msetLevel.setText("set level");

		final Menu submenu = new Menu(menu);
		msetLevel.setMenu(submenu);

		// One push item per ELevel, in declaration order. The constant is stored under the key
		// "elevel" so the shared listener code can read back which choice was clicked.
		for (final LoggerTree.ELevel elevel : LoggerTree.ELevel.values()) {
			final MenuItem choiceLevel = new MenuItem(submenu, SWT.PUSH);
			choiceLevel.setData("elevel", elevel);
			choiceLevel.setText(elevel.toString());
			choiceLevel.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(final SelectionEvent e)
				{
					final MenuItem choiceItem = (MenuItem) e.getSource();
					final LoggerTree.ELevel eelevel = (LoggerTree.ELevel) choiceItem.getData("elevel");
					final ITreeSelection selection = (ITreeSelection) LoggerTreeControl.this.v.getSelection();
					if (!selection.isEmpty()) {
						final Iterator<LoggerTree.Node> iterator = selection.iterator();
						while (iterator.hasNext()) {
							final LoggerTree.Node node = iterator.next();
							// The root logger must keep a level
							if (node.isRoot() && eelevel == LoggerTree.ELevel.NONE) {
								continue;
							} else {
								// For NONE this sets null, which clears the logger's own level so
								// it inherits from its parent.
								node.logger.setLevel(eelevel.level);
							}
						}
						// Refreshes every row's labels, because a change on one logger can alter
						// the inherited level shown for its descendants.
						LoggerTreeControl.this.v.refresh(true);
					}
				}

			});
		}

		return menu;
	}

	/**
	 * Builds a new snapshot instead of updating the existing nodes, so loggers registered since
	 * the last build appear.
	 */
	public void refresh()
	{
		this.v.setInput(this.getInput());
	}

	public static void main(final String[] args)
	{
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());

		final LoggerTreeControl vtree = new LoggerTreeControl(shell);

		final Button button = new Button(shell, SWT.PUSH);
		button.setText("test selected logger");
		button.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				final LoggerTree.Node node = (LoggerTree.Node) ((ITreeSelection) vtree.getTreeViewer()
						.getSelection()).getFirstElement();
				node.logger.severe("Test info with " + node.logger.getName());
			}

		});

		shell.pack();

		shell.open();
		// Standard SWT event loop that runs until the shell is closed; the display is then
		// disposed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		display.dispose();
	}

}
