/*
 * Base for criteria whose popup is a grid of check boxes, one per item of getList. A user toggle
 * goes from the button to dataSelectedInControl with the item stored on that button. A controller
 * change comes back through refreshPopup, which asks isDataSelectedInController for each box.
 * computeLabel uses the same two hooks to list the selected items. getList is called again each
 * time the popup or the label is built, so it should return the same items in the same order.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.util1.JoinList;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Criterion whose popup shows one check box per item of getList. A check or uncheck is handed to
 * dataSelectedInControl; refreshPopup copies the controller's selection back into the boxes.
 */
public abstract class ListBasedCriteriaControl<E> extends AbstractCriteriaControl {

	/**
	 * Target number of check boxes per column.
	 */
	private static final int NB_CRIT_PER_COL = 6;

	public ListBasedCriteriaControl(Composite parent, int style, String buttonText, FormToolkit toolkit) {
		super(parent, style, buttonText, toolkit);
	}

	@Override
	protected Shell createPopupControlOverride(Shell parent, FormToolkit toolkit) {
		FontAwareShell shell = new FontAwareShell(this.getShell(), SWT.BORDER);
		toolkit.adapt(shell);
		// Boxes are created in list order. GridLayout fills them row by row, so items run across
		// the columns rather than down them.
		for (final E e : this.getList()) {
			MyButton btn = new MyButton(shell, getTextForItem(e), SWT.CHECK, toolkit);
			// The item is kept on the button so the listener and refreshPopup can map it back.
			btn.setData(e);
			btn.addSelectionListener(new SelectionAdapter() {

				@SuppressWarnings("unchecked")
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button widget = (Button) e.widget;
					// The cast holds because every check box received its own item through setData
					// just above.
					dataSelectedInControl((E) widget.getData(), widget.getSelection());
				}
			});
		}
		// Ceiling division: 13 items give 3 equal-width columns.
		GridLayout layout = new GridLayout(Math.max(1, columnCount(getList().size())), true);
		shell.setLayout(layout);
		shell.pack();
		return shell;
	}

	/**
	 * Rounds up. 13 items give 13/6 = 2 with remainder 1, so 3 columns; 12 items give exactly 2. 0
	 * items give 0, which the caller raises to 1 with Math.max.
	 */
	private static int columnCount(int listSize) {
		int nbc = listSize / NB_CRIT_PER_COL;
		if ((listSize % NB_CRIT_PER_COL) > 0)
			nbc++;
		return nbc;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void refreshPopup() {
		// The popup may not be created yet or already closed; then there is nothing to sync.
		if (getPopup() == null || getPopup().isDisposed())
			return;
		for (Control c : getPopup().getChildren()) {
			// Only the check boxes carry item data.
			if (c instanceof Button) {
				((Button) c).setSelection(isDataSelectedInController((E) c.getData()));
			}
		}
	}

	/**
	 * Selected items' text joined with ", " in list order; empty when nothing is selected.
	 */
	@Override
	protected String computeLabel() {
		List<E> model = getList();
		// The JoinList is sized for the worst case, where every item is selected.
		JoinList list = new JoinList(", ", model.size());
		for (E e : model)
			if (isDataSelectedInController(e))
				list.add(getTextForItem(e));
		return list.toString();
	}

	protected abstract String getTextForItem(final E item);

	protected abstract List<E> getList();

	/**
	 * Called on every toggle with the box's new state; the subclass decides how the item is stored
	 * in the controller.
	 */
	protected abstract void dataSelectedInControl(E item, boolean selected);

	/**
	 * Drives both the check boxes and the label text, so it must answer for any item returned by
	 * getList.
	 */
	protected abstract boolean isDataSelectedInController(E item);

}
