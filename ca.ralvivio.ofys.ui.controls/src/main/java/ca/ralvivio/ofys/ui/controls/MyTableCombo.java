/*
 * Drop-down made of a text, an arrow button and an ON_TOP shell holding the table. The arrow, a
 * click in a read-only field or Alt+Down open the popup through showPopup, which sizes and places
 * it. A mouse-up or default selection in the table goes through choose, which calls select and
 * then fires SWT.Selection. select alone copies the row's display-column text, colours and font
 * into the field without notifying. The popup is only hidden between openings and is disposed
 * together with the combo.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Combo whose list is a table with columns, shown in a popup under the field. Picking a row shows
 * the text of its display column in the field and sends SWT.Selection to this control's
 * listeners. Rows are added to getTable() directly (see MyTableComboDataAdapter).
 */
public class MyTableCombo extends Composite implements IControl {

	private final Text text;

	private final Button arrow;

	private final Shell popup;

	private final Table table;

	/**
	 * Column copied into the field; select clamps it to the existing columns, so 5 with three
	 * columns uses column 2.
	 */
	private int displayColumnIndex = 0;

	/**
	 * Rows shown before the table scrolls; showPopup treats values below 1 as 1.
	 */
	private int visibleItemCount = 7;

	private boolean showColorWithinSelection = true;

	private boolean showFontWithinSelection = true;

	/**
	 * SWT.READ_ONLY makes the field read-only; the other style bits go to this composite.
	 */
	public MyTableCombo(Composite parent, int style) {
		// SWT.READ_ONLY is masked out of the composite's style and given only to the text.
		super(parent, style & ~SWT.READ_ONLY);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));

		// A child of the combo's shell, NO_TRIM and ON_TOP, so it floats over the form with no
		// title bar.
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

		arrow.addListener(SWT.Selection, e -> {
			if (popup.isVisible()) {
				popup.setVisible(false);
			} else {
				showPopup();
			}
		});
		// Only a read-only field opens on a click; an editable one keeps the click for placing the
		// caret.
		text.addListener(SWT.MouseDown, e -> {
			if (!text.getEditable() && !popup.isVisible()) {
				showPopup();
			}
		});
		text.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0) {
				showPopup();
			}
		});
		// MouseUp is used rather than Selection, so moving the selection with arrow keys does not
		// choose; Enter arrives as DefaultSelection.
		table.addListener(SWT.MouseUp, e -> {
			if (table.getSelectionIndex() != -1) {
				choose(table.getSelectionIndex());
			}
		});
		table.addListener(SWT.DefaultSelection, e -> {
			if (table.getSelectionIndex() != -1) {
				choose(table.getSelectionIndex());
			}
		});
		table.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ESC) {
				popup.setVisible(false);
				text.setFocus();
			}
		});
		// A click outside the popup deactivates it, and it is hidden.
		popup.addListener(SWT.Deactivate, e -> popup.setVisible(false));
		popup.addListener(SWT.Close, e -> {
			// keeps the popup and its table for the next opening
			e.doit = false;
			popup.setVisible(false);
		});
		// The popup belongs to the top shell, not to this composite, so without this listener it
		// would outlive the combo.
		addListener(SWT.Dispose, e -> {
			if (!popup.isDisposed()) {
				popup.dispose();
			}
		});
	}

	private void showPopup() {
		if (!isEnabled() || table.getItemCount() == 0) {
			return;
		}
		// the columns are made without a width: fit them to their header and rows
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		// With visibleItemCount 7, 3 rows give 3; 20 rows give 7 and a scroll bar; a count of 0
		// becomes 1.
		int rows = Math.min(Math.max(1, visibleItemCount), table.getItemCount());
		int height = rows * table.getItemHeight() + (table.getHeaderVisible() ? table.getHeaderHeight() : 0) + table.getBorderWidth() * 2;
		// computeTrim adds the scroll bar and border trim to the row height, giving the popup's
		// outer height.
		Rectangle area = table.computeTrim(0, 0, 0, height);
		Point size = getSize();
		// The popup is at least as wide as the combo, and wider when the packed columns need it.
		int width = Math.max(size.x, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		Point location = toDisplay(0, size.y);
		Rectangle display = getDisplay().getClientArea();
		// Compares the popup's bottom edge with the bottom of the display's client area.
		if (location.y + area.height > display.y + display.height) {
			// not enough room below: open above the field
			location.y = toDisplay(0, 0).y - area.height;
		}
		popup.setBounds(location.x, location.y, width, area.height);
		popup.setVisible(true);
		popup.setActive();
		table.setFocus();
		// Scrolls so that a row already chosen is in view when the popup opens.
		if (table.getSelectionIndex() != -1) {
			table.showSelection();
		}
	}

	/**
	 * Selects the row, hides the popup and tells the Selection listeners.
	 */
	private void choose(int index) {
		select(index);
		popup.setVisible(false);
		text.setFocus();
		// The event carries the chosen TableItem in item; its index can be read back with
		// getSelectionIndex.
		Event event = new Event();
		event.item = table.getItem(index);
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Selects the row and shows it in the field, without telling the listeners.
	 */
	public void select(int index) {
		// An index out of range, such as -1, clears the selection and the field instead of
		// throwing.
		if (index < 0 || index >= table.getItemCount()) {
			table.deselectAll();
			setText(null);
			return;
		}
		table.setSelection(index);
		TableItem item = table.getItem(index);
		// Clamped into 0 to columnCount - 1; with no columns this gives 0, the item's own text.
		int column = Math.max(0, Math.min(displayColumnIndex, Math.max(0, table.getColumnCount() - 1)));
		String prefix = getLabelControlTextPrefix(item);
		text.setText((prefix == null ? "" : prefix) + item.getText(column)); //$NON-NLS-1$
		// With the option off, null puts back the text's default colours and font.
		text.setForeground(showColorWithinSelection ? item.getForeground(column) : null);
		text.setBackground(showColorWithinSelection ? item.getBackground(column) : null);
		text.setFont(showFontWithinSelection ? item.getFont(column) : null);
	}

	/**
	 * Put before the display column's text in the field; none by default.
	 */
	protected String getLabelControlTextPrefix(TableItem tableItem) {
		return ""; //$NON-NLS-1$
	}

	/**
	 * No row chosen any more and the field emptied; the listeners are not told.
	 */
	public void clearSelection() {
		table.deselectAll();
		setText(null);
	}

	public int getSelectionIndex() {
		return table.getSelectionIndex();
	}

	public Table getTable() {
		return table;
	}

	@Override
	public Composite getControl() {
		return this;
	}

	public String getText() {
		return text.getText();
	}

	/**
	 * Null empties the field.
	 */
	public void setText(String string) {
		text.setText(string == null ? "" : string); //$NON-NLS-1$
	}

	public void setTextLimit(int limit) {
		text.setTextLimit(limit);
	}

	public void setDisplayColumnIndex(int displayColumnIndex) {
		this.displayColumnIndex = displayColumnIndex;
	}

	public void setVisibleItemCount(int visibleItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	public void setShowTableLines(boolean show) {
		table.setLinesVisible(show);
	}

	public void setShowTableHeader(boolean show) {
		table.setHeaderVisible(show);
	}

	public void setShowColorWithinSelection(boolean show) {
		this.showColorWithinSelection = show;
	}

	public void setShowFontWithinSelection(boolean show) {
		this.showFontWithinSelection = show;
	}

	/**
	 * The field is a plain text, so images of the chosen row are never shown in it.
	 */
	public void setShowImageWithinSelection(boolean show) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		arrow.setEnabled(enabled);
		// An open popup is hidden, so no row can be chosen in a disabled combo.
		if (!enabled && popup.isVisible()) {
			popup.setVisible(false);
		}
	}
}
