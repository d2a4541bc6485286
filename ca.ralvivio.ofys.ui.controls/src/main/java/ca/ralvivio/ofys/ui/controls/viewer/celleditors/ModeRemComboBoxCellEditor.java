/*
 * Combo box cell editor whose layout width is sized for four characters through setSpecialInfo,
 * which the base constructors call. Only the constructor taking a Composite also adds the shared
 * tab-next key listener.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class ModeRemComboBoxCellEditor extends MyComboBoxCellEditor
{
    public ModeRemComboBoxCellEditor()
    {
    }

    public ModeRemComboBoxCellEditor(Composite parent, String[] items)
    {
        super(parent, items, SWT.NONE);
        getControl().addKeyListener(TabNextAutoKeyListener.getInstance());
    }

    public ModeRemComboBoxCellEditor(Table parent, String[] items, int style)
    {
        super(parent, items, style);
    }

    /*
     * (non-Javadoc)
     * 
     * @see ca.ralvivio.ofys.ui.controls.viewer.celleditors.MyComboBoxCellEditor#setSpecialInfo()
     */
    @Override
    public void setSpecialInfo()
    {
        // Four characters at an average width of 7 pixels give a minimum width of 38.
        setNombreCharactere(4);
    }
}
