/*
 * Dialog cell editor that keeps a reference to the button its parent creates, without changing how
 * that button is built.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Dialog cell editor that gives access to its button, so a popup can be anchored to it.
 */
public abstract class MyDialogCellEditor extends DialogCellEditor {

	private Button button;

	public MyDialogCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected Button createButton(Composite parent) {
		// DialogCellEditor calls this while building its control; the button is stored and
		// returned unchanged.
		this.button = super.createButton(parent);
		return this.button;
	}

	/**
	 * The "..." button of the cell; null until the editor's control has been created.
	 */
	public Button getButton() {
		return this.button;
	}
}
