/*
 * Adds no behaviour of its own: construction and editing are those of NumberTextCellEditor, with
 * style passed through unchanged.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import org.eclipse.swt.widgets.Composite;

/**
 * Cell editor for a number written with digits only ("chiffres"); its text is selected on focus.
 */
public class ChiffreTextCellEditor extends NumberTextCellEditor
{
	public ChiffreTextCellEditor(Composite parent, int style)
	{
		super(parent, style);
	}
}
