/*
 * Shows a drop-down tool shell with one push button per item from getItems, stacked vertically,
 * and passes the clicked item to selected. Each button stores its item as widget data, and the
 * listener reads the item back from the button instead of using a list index.
 */
package ca.ralvivio.ofys.ui.controls.popup;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class ButtonListPopupFeature <E> extends PopupFeature {

	public ButtonListPopupFeature(Control control) {
		super(control);
		showPopupDown = true;
	}

	protected abstract String getTextForItem (E item);	
	
	protected abstract List<E> getItems ();	
	
	protected abstract void selected(E item);

	@Override
	protected Shell createPopupControlOverride(Shell parent) {
		Shell popup = new Shell(getControl().getShell(), SWT.TOOL);
		
		fillList(popup);		
		RowLayout layout = new RowLayout(SWT.VERTICAL);
		layout.justify = true;
		layout.wrap = false;
		layout.fill = true;
		// Negative spacing pulls the buttons together so their edges overlap by a few pixels.
		layout.spacing = -5;
		popup.setLayout(layout);
		popup.pack();
		return popup;
	}
	
	private void fillList(Shell popup) {
		List<E> items = getItems();
		for (E item : items) {
			final Button button = new Button(popup, SWT.PUSH);
			button.setText(getTextForItem(item));
			button.setData(item);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					@SuppressWarnings("unchecked") E item = (E) button.getData();
					selected(item);
				}
			});
		}		
	}
	
	@Override
	protected void refreshPopup() {
	}
}
