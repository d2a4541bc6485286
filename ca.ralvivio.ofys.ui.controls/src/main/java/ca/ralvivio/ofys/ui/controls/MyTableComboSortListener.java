/*
 * Sorts the rows of a MyTableCombo when a column header is clicked. Clicking the current sort
 * column flips between ascending and descending; clicking another column starts ascending. The
 * column's "comparator" data picks the path: a TableItemComparator sorts the existing rows, any
 * other Comparator sorts the adapter's elements, and both end by reloading the adapter through
 * setItems, which recreates every row.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MyTableComboSortListener<E> implements Listener
{

	private static final Logger logger = Logger.getLogger(MyTableComboSortListener.class.getName());

	private Table table;
	private MyTableComboDataAdapter<E> adapter;

	public MyTableComboSortListener(MyTableCombo tableCombo, MyTableComboDataAdapter<E> adapter)
	{
		this.adapter = adapter;
		this.table = tableCombo.getTable();
	}

	@Override
	public void handleEvent(Event e)
	{
		System.out.println(new JoinList("\n", adapter.getItems()));
		// The adapter's addColumn attaches this listener to column headers, so the widget is the
		// clicked TableColumn.
		TableColumn selectedColumn = (TableColumn)e.widget;
		// The previous sort column is read before setSortColumn replaces it, so the check below
		// can tell a repeated click from a new column.
		TableColumn sortColumn = table.getSortColumn();
		table.setSortColumn(selectedColumn);
		int dir = table.getSortDirection();
		if (sortColumn == selectedColumn)
		{
			// Repeated click: UP or NONE becomes DOWN, DOWN becomes UP.
			dir = (dir == SWT.UP || dir == SWT.NONE) ? SWT.DOWN : SWT.UP;
		}
		else
		{
			dir = SWT.UP;
		}

		Object data = selectedColumn.getData("comparator");
		if (data instanceof TableItemComparator)
		{
			sortWithTableItemComparator(dir, (TableItemComparator) data);
		}
		else if (data instanceof Comparator)
		{
			sortWithAdapterItemComparator(dir, (Comparator<E>) data);
		}
		else
		{
			logger.info("no sort comparator for column " + selectedColumn.getText());
		}
		// Applied after the sort so the header arrow matches the order just built, also when no
		// comparator was found.
		table.setSortDirection(dir);
	}

	private void sortWithTableItemComparator(int dir, Comparator<TableItem> comparator)
	{
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++)
		{
			// Each row's current position is stored under the key "i" before sorting.
			items[i].setData("i", i);
		}
		List<TableItem> itemList = new ArrayList<>();
		MiscUtil.addArrayToList(items, itemList);
		if (dir == SWT.DOWN)
		{
			comparator = Collections.reverseOrder(comparator);
		}
		// Collections.sort is stable, so rows that compare equal keep their previous relative
		// order.
		Collections.sort(itemList, comparator);

		// Elements are read out before setItems, because its removeAll disposes these TableItems.
		List<E> list = new ArrayList<>();
		for (TableItem item : itemList)
		{
			list.add((E) item.getData());
		}
		adapter.setItems(list);
	}
	/**
	 * Sorts a copy of the elements with the column's own comparator; reverseOrder gives the
	 * descending order without a second comparator.
	 */
	private void sortWithAdapterItemComparator(int dir, Comparator<E> comparator)
	{
		// copy, since setItems() clears the adapter's own list
		List<E> items = new ArrayList<>(adapter.getItems());
		if (dir == SWT.DOWN)
		{
			comparator = Collections.reverseOrder(comparator);
		}
		Collections.sort(items, comparator);
		adapter.setItems(items);
	}
}
