/*
 * Turns a row object into one label per table column. Each newColumn call adds a left-aligned SWT
 * column to the table and records that column's label provider, and get applies the providers in
 * the same order.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableColumn;

public class MyTableLabelProvider<E> implements ProviderAR<E, String[]> {

	private MyTable<E> table;
	private List<ProviderAR<E, String>> columnLabelProvider;

	public MyTableLabelProvider(final MyTable<E> table) {
		this.table = table;
		columnLabelProvider = new ArrayList<ProviderAR<E, String>>();
	}

	public void newColumn(final String text, final ProviderAR<E, String> labelProvider) {
		final TableColumn c = new TableColumn(table.getControl(), SWT.LEFT);
		c.setText(text);
		columnLabelProvider.add(labelProvider);
	}

	@Override
	public String[] get(final E e) {
		// A null row yields null instead of an array of labels.
		if (e == null) {
			return null;
		}
		// Index i holds the label from the provider of the i-th newColumn call, so the array
		// length equals the number of newColumn calls.
		final String[] s = new String[columnLabelProvider.size()];
		for (int i = 0; i < columnLabelProvider.size(); ++i) {
			s[i] = columnLabelProvider.get(i).get(e);
		}
		return s;
	}

}
