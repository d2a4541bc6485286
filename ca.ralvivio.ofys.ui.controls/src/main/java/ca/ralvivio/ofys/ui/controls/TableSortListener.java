/*
 * Sorts the rows of an SWT table when a column header is clicked, by reordering the elements held
 * by a TableDataAdapter rather than the TableItems themselves. handleEvent works out the new
 * direction, then reads a comparator stored on the clicked column under the key "comparator". A
 * TableItemComparator sorts the current rows, which are then mapped back to their data; a plain
 * Comparator sorts the adapter's element list directly. Either way the sorted list goes back
 * through adapter.setItems, and the table's sort indicator is updated last. A column with no
 * comparator only logs and keeps its order, but its indicator still changes.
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

public class TableSortListener<E> implements Listener {
	private static final Logger logger = Logger.getLogger(TableSortListener.class.getName());

	private Table table;
	private TableDataAdapter<E> adapter;

	public TableSortListener(Table table, TableDataAdapter<E> adapter) {
		this.adapter = adapter;
		this.table = table;
	}

	@Override
	public void handleEvent(Event e) {
		System.out.println(new JoinList("\n", adapter.getItems()));
		TableColumn selectedColumn = (TableColumn) e.widget;
		this.table.setSortColumn(selectedColumn);
		TableColumn sortColumn = this.table.getSortColumn();
		// Direction cycles: clicking the current sort column turns UP or NONE into DOWN and DOWN
		// into UP, while clicking another column starts at UP.
		int dir = this.table.getSortDirection();
		if (sortColumn == selectedColumn) {
			dir = dir == SWT.UP || dir == SWT.NONE ? SWT.DOWN : SWT.UP;
		} else {
			dir = SWT.UP;
		}

		Object data = selectedColumn.getData("comparator");
		if (data instanceof TableItemComparator) {
			sortWithTableItemComparator(dir, (TableItemComparator) data);
		} else if (data instanceof Comparator) {
			sortWithAdapterItemComparator(dir, (Comparator<E>) data);
		} else {
			logger.info("no sort comparator for column " + selectedColumn.getText());
		}

		this.table.setSortDirection(dir);
	}

	private void sortWithTableItemComparator(int dir, Comparator<TableItem> comparator) {
		TableItem[] items = this.table.getItems();
		for (int i = 0; i < items.length; i++) {
			// Each row's current position is stored under the key "i" before sorting.
			items[i].setData("i", Integer.valueOf(i));
		}

		List<TableItem> itemList = new java.util.ArrayList<TableItem>();
		MiscUtil.addArrayToList(items, itemList);
		if (dir == SWT.DOWN) {
			// DOWN is produced by reversing the comparator, so comparators only need to define
			// ascending order.
			comparator = Collections.reverseOrder(comparator);
		}
		Collections.sort(itemList, comparator);
		List<E> list = new java.util.ArrayList<E>();
		for (TableItem item : itemList) {
			// Relies on each row's data being its element of type E, so the sorted rows give the
			// new element order for the adapter.
			list.add((E) item.getData());
		}

		this.adapter.setItems(list);
	}

	private void sortWithAdapterItemComparator(int dir, Comparator<E> comparator) {
		List<E> items = this.adapter.getItems();

		if (dir == SWT.DOWN) {
			comparator = Collections.reverseOrder(comparator);
		}
		Collections.sort(items, comparator);

		this.adapter.setItems(items);
	}

}
