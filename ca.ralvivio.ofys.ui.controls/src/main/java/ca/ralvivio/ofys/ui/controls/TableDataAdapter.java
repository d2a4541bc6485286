/*
 * Binds a list of domain objects to an SWT Table. Each element added is turned into a row by the
 * configured item provider and stored as that row's data. The same elements are kept, in order, in
 * the items list. Columns created here get a comparator under the "comparator" key and share one
 * sort listener. setItemProvider must be called before any add, addAll or setItems with elements.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Table object adapter
 *
 */
public class TableDataAdapter<E> {
	private TableSortListener<E> sortListener;
    private Table table;
    private ProviderAAR<E, Table, TableItem> itemProvider;
    private List<E> items;

    public TableDataAdapter(Table table) {
        super();
        this.table = table;
        this.items = new ArrayList<E>();
        this.sortListener = new TableSortListener<E>(table, this);
    }

    /**
     * add column with sorting, left aligned
     */
    public TableColumn addColumn(String title) {
    	return addColumn(title, SWT.LEFT);
    }

    /**
     * add column with sorting
     */
    public TableColumn addColumn(String title, int style) {
        TableColumn tc = new TableColumn(this.table, style);
        tc.setText(title);
        // getColumnCount already includes the new column, so minus one is its own index; the third
        // column added compares text at index 2.
        tc.setData("comparator", new TableItemComparator(this.table.getColumnCount() - 1));
        tc.addListener(SWT.Selection, this.sortListener);
        return tc;
    }

    /**
     * add column with sorting
     */
    public TableColumn addColumn(String title, Comparator<E> columnComparator) {
        TableColumn tc = new TableColumn(this.table, SWT.LEFT);
        tc.setText(title);
        tc.setData("comparator", columnComparator);
        tc.addListener(SWT.Selection, this.sortListener);
        return tc;
    }

    public ProviderAAR<E, Table, TableItem> getItemProvider() {
        return this.itemProvider;
    }
    public void setItemProvider(ProviderAAR<E, Table, TableItem> itemProvider) {
        this.itemProvider = itemProvider;
    }

    public void remove(E e) {
        // The list lookup uses equals, but rows are matched by identity, so only rows whose data
        // is this same instance are disposed.
        int indexOf = this.items.indexOf(e);
        if(indexOf != -1) {
            this.items.remove(indexOf);
            for(TableItem item : this.table.getItems()) {
                if(item.getData() == e) {
                    item.dispose();
                }
            }
            this.table.redraw();
        }
    }

    public void removeAll() {
        this.items.clear();
        this.table.deselectAll();
        this.table.removeAll();
        this.table.clearAll();
    }

    public void setItems(E[] items) {
        removeAll();
        if(items != null) {
            for(E e : items) {
                add(e);
            }
        }
    }

    public void setItems(Collection<E> items) {
        removeAll();
        if(items != null) {
            for(E e : items) {
                add(e);
            }
        }
    }
    /**
     * Ajout un item
     * @param item
     */
    public void add(E item) {
        this.items.add(item);
        if(this.itemProvider == null) {
            throw new IllegalStateException("no item provider configured");
        }
        // The provider creates the row in the table. The row's data is then set so the selection
        // methods can map rows back to elements.
        TableItem tbItem = this.itemProvider.get(item, this.table);
        tbItem.setData(item);
    }

    public void addAll(Collection<E> c) {
        for(E e : c) {
            add(e);
        }
    }
    public E getSelection3() {
        int selectionCount = this.table.getSelectionCount();
        // Returns the first selected element, or null when nothing is selected.
        if(selectionCount == 0) {
            return null;
        }
        TableItem[] selection = this.table.getSelection();
        return (E) selection[0].getData();
    }

    public List<E> getSelection() {
        TableItem[] titems = this.table.getSelection();
        List<E> selection = new ArrayList<E>(titems.length);
        for(int i = 0 ; i < titems.length ; i++) {
            @SuppressWarnings("unchecked")
            E e = (E) titems[i].getData();
            selection.add(e);
        }
        return selection;
    }

    public void selectNone() {
        this.table.deselectAll();
    }

    public void select(E e) {
        int indexOf = this.items.indexOf(e);
        if(indexOf != -1) {
            // Uses the element's position in items as the row index, which holds only while rows
            // stay in the order the elements were added.
            this.table.select(indexOf);
        }
    }
    public List<E> getItems() {
        // Returns the live list, so changes made to it bypass the table.
        return this.items;
    }
}
