/*
 * Text cell editor that holds upper-case letters. The verify listener passes each typed character
 * to verifyCode, which lets control characters through and turns an accepted letter into a direct
 * setText of its upper-case form.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LetteTextCellEditor extends MyTextCellEditor
{
	/**
	 * Maximum length, used both as the control's text limit and by verifyCode when it checks for
	 * room.
	 */
	protected int textLimit;
	
	public LetteTextCellEditor(Composite parent, int textLimit)
	{
		super(parent);
		this.textLimit = textLimit;
		
		((Text) getControl()).addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                e.doit = verifyCode((Text) getControl(), e.character); 
            }

        } );

        ((Text)getControl()).setTextLimit(textLimit);
        ((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
        ((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
		
        ((Text)getControl()).addFocusListener(new SelectAllText());
	}
	
    protected boolean verifyCode(Text code, char newChar)
    {
        boolean doit = false;
     
        if (newChar == 0x00 || newChar == SWT.BS || newChar == SWT.DEL)
            doit = true;
        else if (String.valueOf(newChar).toUpperCase().matches("[A-Z]"))
        {
            // A letter counts only when there is room or a selection; the whole text is then
            // replaced by the upper-cased letter and the original event is rejected, so typing "b"
            // leaves exactly "B". Other characters besides control characters are rejected.
            if (code.getText().length() < textLimit || code.getSelection().x != code.getSelection().y)
            {
            	doit = false;
            	code.setText(String.valueOf(newChar).toUpperCase());
            }
        }
        
        return doit;
    }
}
