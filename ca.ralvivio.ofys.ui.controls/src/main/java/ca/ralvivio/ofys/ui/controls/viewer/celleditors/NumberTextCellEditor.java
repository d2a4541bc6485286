/*
 * Text cell editor whose input is filtered by the shared NumberVerifyListener instance, with
 * SelectAllText added as a focus listener. Every constructor ends by calling addListeners, and the
 * three-argument constructor sets the text limit first.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.NumberVerifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class NumberTextCellEditor extends MyTextCellEditor
{
	public NumberTextCellEditor()
	{
        super();
        addListeners();
 	}
	public NumberTextCellEditor(Composite parent)
	{
		super(parent);
        addListeners();
	}
	public NumberTextCellEditor(Composite comp, int style, int textLimit)
	{
		super(comp);
		((Text) getControl()).setTextLimit(textLimit);
        addListeners();
	}
	public NumberTextCellEditor(Composite parent, int style)
	{
		super(parent, style);
        addListeners();
	}
	private void addListeners()
	{
        ((Text)getControl()).addVerifyListener(
                NumberVerifyListener.getInstance());
        	
        ((Text)getControl()).addFocusListener(new SelectAllText());
	}
}
