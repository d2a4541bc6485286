/*
 * Base for one column of a search results table: each instance creates a left-aligned, movable,
 * resizable SWT column when it is constructed, and a subclass turns a row object into that
 * column's text. The MyTable constructors pass on its underlying table, and the two-argument forms
 * reuse the title as the tooltip. toTableLabelProvider combines a list of columns into one
 * provider that gives, for each row, the texts in list order.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.util1.ProviderAR;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class SearchColumn<E> {

	private TableColumn column;

	public SearchColumn(MyTable<E> theParent, String theTitle) {
		this(theParent.getControl(), theTitle);
	}
	
	public SearchColumn(MyTable<E> theParent, String theTitle, String theToolTip) {
		this(theParent.getControl(), theTitle, theToolTip);
	}
	
	/**
	 * Constructor with same title and tooltip
	 * @param theParent
	 * @param theTitle
	 */
	public SearchColumn(Table theParent, String theTitle) {
		this(theParent, theTitle, theTitle);
	}
	
	public SearchColumn(Table theParent, String theTitle, String theToolTip) {
		column = new TableColumn(theParent, SWT.LEFT);
		column.setMoveable(true);
		column.setResizable(true);
		column.setToolTipText(theToolTip);
		column.setText(theTitle);
	}
	
	public TableColumn getColumn() {
		return column;
	}

	public abstract String getText(E anObject);
	
	public static <A> ProviderAR<A, String[]> toTableLabelProvider(final List<SearchColumn<A>> list) {
		return new ProviderAR<A, String[]>() {
			
			@Override
			public String[] get(A anObject) {
				// The list is read on every call, so later changes to it show in the labels.
				final int size = list.size();
				String[] result = new String[size];
				for(int i = 0 ; i < size ; i++) {
					result[i] = list.get(i).getText(anObject);
				}
				return result;
			}
		};
	}
	
}
