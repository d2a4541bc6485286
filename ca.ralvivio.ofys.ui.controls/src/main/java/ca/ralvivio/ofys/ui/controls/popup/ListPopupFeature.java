/*
 * Shows a drop-down bordered shell with a single-selection list of item texts and reports the
 * chosen item through selected. The item list itself is stored as the list widget's data, so a
 * selection index maps to the item at the same position.
 */
package ca.ralvivio.ofys.ui.controls.popup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public abstract class ListPopupFeature <E> extends PopupFeature {

	public ListPopupFeature(Control control) {
		super(control);
		showPopupDown = true;
	}

	protected abstract String getTextForItem (E item);	
	
	protected abstract java.util.List<E> getItems ();	
	
	protected abstract void selected(E item);

	@Override
	protected Shell createPopupControlOverride(Shell parent) {
		Shell popup = new Shell(getControl().getShell(), SWT.BORDER);
				
		final List list = new List(popup, SWT.SINGLE);		
		
		java.util.List<E> items = getItems();
		for (E item : items) {
			list.add(getTextForItem(item));
		}
		list.setData(items);
		
		list.addSelectionListener(new SelectionAdapter() {
			@Override
			@SuppressWarnings("unchecked")
			public void widgetSelected(SelectionEvent e) {
				int index = list.getSelectionIndex();
				// When nothing is selected, null is passed to selected.
				if (index == -1) {
					selected(null);
				} else {
					java.util.List<E> items = (java.util.List<E>) list.getData();
					E item = items.get(index);				
					selected(item);
				}
			}
		});

		list.setFocus();
		
		popup.setLayout(new FillLayout());
		popup.pack();
		return popup;
	}
	
	@Override
	protected void refreshPopup() {
		if (getPopup() == null || getPopup().isDisposed()) {
			return;
		}
		
		java.util.List<E> items = getItems();
		// The list is the shell's first child, as created by createPopupControlOverride. Its data
		// is replaced before the rows are added again, so indexes line up with the new items.
		List list = (List) getPopup().getChildren()[0];
		list.removeAll();
		list.setData(items);
		for (E item : items) {
			list.add(getTextForItem(item));
		}
	}
}
