/*
 * Table viewer that adds one integer, firstSelectableCell, defaulting to 0 and exposed through a
 * final getter and setter.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

public class MyKidsTableViewer extends TableViewer
{
	   
	// Si la première cellule peut être utilisé ou non.
    private int firstSelectableCell = 0;    
	
	public MyKidsTableViewer(Composite parent)
	{
		super(parent);
	}
	
	public MyKidsTableViewer(Composite parent, int style)
	{
		super(parent, style);
	}

	public final int getFirstSelectableCell()
	{
		return firstSelectableCell;
	}

	public final void setFirstSelectableCell(int firstSelectableCell)
	{
		this.firstSelectableCell = firstSelectableCell;
	}
}
