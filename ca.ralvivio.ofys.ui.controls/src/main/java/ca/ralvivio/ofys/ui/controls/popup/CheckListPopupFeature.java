/*
 * Shows a drop-down tool shell with a checkable multi-select table of items and reports each check
 * change through checked. Rows are filled at creation without check marks. PopupFeature calls
 * refreshPopup right after the first open, which rebuilds the rows with getChecked, and again on
 * later shows when refreshOnShow is true. If the packed shell is taller than the parent shell, a
 * smaller fixed popup height is set.
 */
package ca.ralvivio.ofys.ui.controls.popup;

import ca.ralvivio.ofys.ui.controls.FontAwareShell;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class CheckListPopupFeature <E> extends PopupFeature {

	/**
	 * Created by createPopupControlOverride and null until the popup is first built.
	 */
	private Table list;

	public CheckListPopupFeature(Control control) {
		super(control);
		showPopupDown = true;
	}

	protected abstract List<E> getItems ();
	
	protected abstract boolean getChecked(E item);
	
	public abstract void checked (E item, boolean checked);
	
	protected abstract String getTextForItem (E item);	
	
	@Override
	protected Shell createPopupControlOverride(Shell parent) {
		Shell popup = new FontAwareShell(getControl().getShell(), SWT.TOOL);
				
		list = new Table(popup, SWT.CHECK | SWT.MULTI | SWT.V_SCROLL);
				
		List<E> items = getItems();
		for (E item : items) {
			TableItem listItem = new TableItem(list, SWT.NONE);
			listItem.setText(getTextForItem(item));
			listItem.setData(item);
		}
		
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only clicks on a check box are handled; a plain change of row selection reports
				// nothing.
				if (e.detail == SWT.CHECK) {
					// If the clicked row belongs to the current selection, its new state is copied
					// to every selected row and reported for each one; otherwise only the clicked
					// row is reported. Example: with rows 2, 3 and 5 selected, checking row 3
					// checks all three and makes three checked calls.
					if (list.getSelectionCount() > 0 && list.isSelected(list.indexOf((TableItem) e.item))) {
						// Apply the clicked item's check state to the whole selection
						TableItem clicked = (TableItem) e.item;
						TableItem[] cl = list.getSelection();
						for (int i = 0; i < cl.length; i++) {
							TableItem item = cl[i];
							item.setChecked(clicked.getChecked());
							@SuppressWarnings("unchecked") E x = (E) item.getData();
							checked(x, clicked.getChecked());
						}
					} else {
						TableItem item = (TableItem) e.item;
						@SuppressWarnings("unchecked") E x = (E) item.getData();
						checked(x, item.getChecked());
					}
				}
			}
		});
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		popup.setLayout(layout);

		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		list.setLayoutData(data);
				
		popup.pack();
		
		Point s = popup.getSize();
		if (s.y > popup.getParent().getSize().y) {
			Control control = getControl();
			Rectangle rect = control.getDisplay().map(control, null, control.getBounds());
			// Example: a parent shell 800 high and a control at display y 300 give a popup height
			// of 450, which PopupFeature applies when it first opens the shell.
			this.setPopupSizeY(popup.getParent().getSize().y - rect.y - 50);
		}
		
		setPopupFirstFocusControl(list);
	
		return popup;
	}
	

	@Override
	protected void refreshPopup() {
		if (getPopup() == null || getPopup().isDisposed()) {
			return;
		}
		
		List<E> items = getItems();
		Table list = getList();
		list.removeAll();
		for (E item : items) {
			TableItem listItem = new TableItem(list, SWT.NONE);
			listItem.setText(getTextForItem(item));
			listItem.setData(item);
			listItem.setChecked(getChecked(item));
		}
		
		getPopup().layout(true);
	}
	
	protected Table getList() {
		return list;
	}
}
