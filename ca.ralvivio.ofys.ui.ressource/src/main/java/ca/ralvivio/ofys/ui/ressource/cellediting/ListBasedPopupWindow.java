/*
 * Builds a modal dialog shell with one button per item from the list a subclass supplies, arranged
 * in equal-width grid columns. Each button keeps its item as widget data. A click passes that item
 * and the button's selection state to dataSelectedInControl. refreshPopup later re-syncs every
 * button's selection from isDataSelectedInController. Subclasses supply the items, their labels,
 * each button's initial state and the reaction to a click, and may store a chosen item in result
 * for getResult.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ListBasedPopupWindow<E> extends AbstractPopupWindow {
	
	/**
	 * Left null by this class; subclasses set it when an item is chosen, and callers read it
	 * through getResult.
	 */
	protected E result = null;
	private int buttonStyle;
	private static final int NB_CRIT_PER_COL = 14;
	
	public ListBasedPopupWindow(Composite parent, int style, Button b, FormToolkit toolkit, int buttonStyle) {
		super(parent, style, b, toolkit);
		this.buttonStyle = buttonStyle;
	}
	
	@Override
	protected Shell createPopupControlOverride(Shell parent, FormToolkit toolkit) {
		
		final FontAwareShell shell = new FontAwareShell(getShell(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setText("");
        
        // The column count grows by one for every fourteen items, so with 30 items there are 3
        // columns, and the grid fills row by row into about 10 rows.
        int nbC = columnCount(getList().size());
        final GridLayout layout = new GridLayout(nbC, true);
        layout.makeColumnsEqualWidth = true;
        shell.setLayout(layout);
        
		toolkit.adapt(shell);
		
		for (E e: getList()) {
	    	MyButton btn = new MyButton(shell, getTextForItem(e), buttonStyle, toolkit);
	    	
	    	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    	btn.setLayoutData(gd);
	    	// Storing the item on the button lets both the click listener and refreshPopup recover
	    	// it from the widget alone.
	    	btn.setData(e);
	    	// Gives the subclass a chance to set the button's initial state before any click can
	    	// happen.
	    	setSelection(btn, e);
	    	btn.addSelectionListener(new SelectionAdapter() {
				
				@SuppressWarnings("unchecked")
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button widget = (Button)e.widget;
					// The button's own selection state is passed along, which matters for toggle
					// or check styles where a click can also clear it.
					dataSelectedInControl((E) widget.getData(), widget.getSelection());
				}
				
			});
	    }
		
		// Packing sizes the shell to fit the buttons laid out above.
		shell.pack();
		return shell;
	}
	
	/**
	 * Ceiling division by fourteen: 14 items give 1 column, 15 give 2, and an empty list gives 0.
	 */
	private int columnCount(int listSize) {
		int nbc = listSize / NB_CRIT_PER_COL;
        if (listSize % NB_CRIT_PER_COL > 0) {
        	nbc++;
        }
        
        return nbc;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void refreshPopup() {
		
		// The popup may not have been built yet or may already be closed, and there is then
		// nothing to refresh.
		if (getPopup() == null || getPopup().isDisposed()) {
			return;
		}
		
		Control[] children = getPopup().getChildren();
		for (Control c: children) {
			// Only Button children are touched; any other control in the shell keeps its state.
			if (c instanceof Button) {
				((Button)c).setSelection(isDataSelectedInController((E) c.getData()));
			}
		}
	}
	
	@Override
	protected String computeLabel() {
		return null;
	}
	
	public E getResult() {
		return result;
	}
	
	public abstract void setSelection(Button button, E item);

	protected abstract String getTextForItem(E o);
	protected abstract List<E> getList();
	protected abstract void dataSelectedInControl(E data, boolean selected);
	protected abstract boolean isDataSelectedInController(E data);

}
