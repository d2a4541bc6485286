/*
 * Base for combo box cell editors whose minimum layout width follows a character count. Every
 * constructor ends by calling the abstract setSpecialInfo, where subclasses set that count.
 * getLayoutData turns the count into pixels from the control's font and falls back to 50 when
 * there is no live control.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public abstract class MyComboBoxCellEditor extends ComboBoxCellEditor
{
	/**
	 * Number of average-width characters the minimum width is sized for; defaults to 10.
	 */
	private int nombreCharactere = 10;
	
	/**
	 * Called at the end of every constructor, after the field initializer has run, so the value a
	 * subclass sets here is kept rather than reset to 10.
	 */
	public abstract void setSpecialInfo();
    
	public MyComboBoxCellEditor()
	{
		setSpecialInfo();
	}
    public MyComboBoxCellEditor(Composite parent, String[] items)
    {
        super(parent, items, SWT.NONE);
    	setSpecialInfo();
    }
    
    public MyComboBoxCellEditor(Table parent, String[] items, int style)
    {
        super(parent, items, style);
    	setSpecialInfo();        
    }

    public MyComboBoxCellEditor(Composite parent, String[] items, int none)
    {
    	super(parent, items, none);
    	setSpecialInfo();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ComboBoxCellEditor#getLayoutData()
     */
    @Override
    public LayoutData getLayoutData()
    {
        LayoutData layoutData = super.getLayoutData();

        if (this.getControl() == null || this.getControl().isDisposed())
        {
            layoutData.minimumWidth = 50;
        }
        else
        {
            // The GC is created only to read font metrics and is disposed right after because it
            // holds a native resource. Example: an average width of 6 with 10 characters gives 70.
            GC gc = new GC(this.getControl());
        
            layoutData.minimumWidth = (gc.getFontMetrics().getAverageCharWidth() * getNombreCharactere()) + 10;
        
            gc.dispose();
        }
        return layoutData;
    }
    
	public final int getNombreCharactere()
	{
		return nombreCharactere;
	}
	public final void setNombreCharactere(int nombreCharactere)
	{
		this.nombreCharactere = nombreCharactere;
	}
    
}
