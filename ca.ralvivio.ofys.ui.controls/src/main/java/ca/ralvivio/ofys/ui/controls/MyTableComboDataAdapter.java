/*
 * Binds a list of elements of type E to the table inside a MyTableCombo. Each element goes through
 * the item provider, which creates its TableItem, and the element is stored as that row's data, so
 * selection and sorting can map rows back to elements. The items list is appended in step with the
 * rows, so an element's list index is its row index, and select(E) relies on that. Columns keep
 * their sort comparator under the "comparator" key and share one MyTableComboSortListener, which
 * rebuilds the rows through setItems.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MyTableComboDataAdapter<E>
{
	/**
	 * One listener instance is attached to every column added here; it reads the clicked column's
	 * "comparator" data.
	 */
	private MyTableComboSortListener<E> sortListener;
	private MyTableCombo tableCombo;
	private Table table;
	private ProviderAAR<E, Table, TableItem> itemProvider;
	/**
	 * Kept in the same order as the table rows; getItems hands out this list itself, not a copy.
	 */
	private List<E> items;

	public MyTableComboDataAdapter(MyTableCombo tableCombo)
	{
		this.tableCombo = tableCombo;
		this.table = tableCombo.getTable();
		items = new ArrayList<>();

		sortListener = new MyTableComboSortListener<>(tableCombo, this);
	}

	public TableColumn addColumn(String title)
	{
		return addColumn(title, SWT.LEFT);
	}
	public TableColumn addColumn(String title, int style)
	{
		TableColumn tc = new TableColumn(table, style);
		tc.setText(title);
		// The column was just created, so getColumnCount() - 1 is its own index; adding a third
		// column stores a TableItemComparator for index 2.
		tc.setData("comparator", new TableItemComparator(table.getColumnCount() - 1));
		tc.addListener(SWT.Selection, sortListener);
		return tc;
	}

	/**
	 * This comparator sees the elements rather than the rows; the sort listener tells the two
	 * kinds apart by checking for TableItemComparator first.
	 */
	public TableColumn addColumn(String title, Comparator<E> columnComparator)
	{
		TableColumn tc = new TableColumn(table, SWT.LEFT);
		tc.setText(title);
		tc.setData("comparator", columnComparator);
		tc.addListener(SWT.Selection, sortListener);
		return tc;
	}

	public ProviderAAR<E, Table, TableItem> getItemProvider()
	{
		return itemProvider;
	}
	public void setItemProvider(ProviderAAR<E, Table, TableItem> itemProvider)
	{
		this.itemProvider = itemProvider;
	}

	/**
	 * Also clears the combo text, so no label of a removed row stays shown; every setItems call,
	 * each sort included, goes through here and so drops the current selection.
	 */
	public void removeAll()
	{
		items.clear();
		table.deselectAll();
		table.removeAll();
		table.clearAll();
		tableCombo.setText(null);
	}

	public void setItems(E[] items)
	{
		removeAll();
		if (items != null)
		{
			for (E e: items)
			{
				add(e);
			}
		}
	}

	public void setItems(Collection<E> items)
	{
		removeAll();
		if (items != null)
		{
			for (E e: items)
			{
				add(e);
			}
		}
	}

	/**
	 * The provider must create the row inside table; the returned item is tagged with the element
	 * so getSelection and the sort listener can read it back.
	 */
	public void add(E item)
	{
		items.add(item);
		if (itemProvider == null)
		{
			throw new IllegalStateException("no item provider configured");
		}
		TableItem tbItem = itemProvider.get(item, table);
		tbItem.setData(item);
	}

	public void addAll(Collection<E> c)
	{
		for (E e: c)
		{
			add(e);
		}
	}

	/**
	 * Returns the element of the first selected row, or null when nothing is selected.
	 */
	public E getSelection3()
	{
		int selectionCount = table.getSelectionCount();
		if (selectionCount == 0)
		{
			return null;
		}
		TableItem sel[] = table.getSelection();
		return (E) sel[0].getData();
	}
	/**
	 * Returns an empty list when no row is selected.
	 */
	public List<E> getSelection()
	{
		TableItem selectionItems[] = table.getSelection();
		List<E> selection = new ArrayList<>(selectionItems.length);
		for (int i = 0; i < selectionItems.length; i++) {
			selection.add((E) selectionItems[i].getData());
		}
		return selection;
	}

	public void selectNone()
	{
		table.deselectAll();
	}
	/**
	 * Selects the first element, in list order, that the filter accepts; with no match null is
	 * passed on, which leaves the selection as it is unless the list holds a null.
	 */
	public void select(Predicate<E> filter)
	{
		select(items.stream().filter(filter).findFirst().orElse(null));
	}
	/**
	 * Uses the list index as the row index, which holds because add appends to both in step;
	 * matching goes through equals, and an element not in the list is ignored.
	 */
	public void select(E e)
	{
		int indexOf = items.indexOf(e);
		if (indexOf != -1)
		{
			tableCombo.select(indexOf);
		}
	}

	public List<E> getItems()
	{
		return items;
	}
}
