/*
 * Edits a four-character value of one digit, a dot and two decimals, such as "0.50", in an SWT
 * Text. Typed characters go through verifyCode, which checks them against the caret position and
 * can append the dot itself. Arrow traversal is blocked so that Up and Down reach the key
 * listener, where up() and down() step the value by 0.5 between 0 and 1 and format it with the
 * inherited decFormat.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class JourTextCellEditor extends MyTextCellEditor
{
	public JourTextCellEditor(Composite parent)
	{
		super(parent);
		
		((Text) getControl()).addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                // verifyCode decides each typed character; text set by the code itself arrives
                // with character 0 and is let through.
                e.doit = verifyCode((Text) getControl(), e.character); 
            }

        } );

        ((Text)getControl()).addTraverseListener(new TraverseListener() {

            public void keyTraversed(TraverseEvent e) {
                // Cancelling arrow traversal keeps Up and Down in this editor so the key listener
                // below can step the value.
                if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
                    e.doit = false;
            }});
        ((Text)getControl()).addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_UP)
                    up();
                else if (e.keyCode == SWT.ARROW_DOWN)
                    down();
            }
            
        });

        ((Text)getControl()).setTextLimit(4);
        ((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
        ((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
		
        ((Text)getControl()).addFocusListener(new SelectAllText());
	}
	
    /**
     * Accepts a digit from 0 to 8 at position 0, a dot at position 1 and a 0 or 5 at position 3;
     * any other character, including 9, is rejected.
     */
    boolean verifyCode(Text code, char newChar)
    {
        boolean doit = false;
     
        if (newChar == 0x00 || newChar == SWT.BS || newChar == SWT.DEL)
            doit = true;
        else if (code.getText().length() <= 4)
        {
            // With all four characters selected and the caret at the end, the text is cleared so
            // the next character starts a fresh value.
            if (code.getSelectionText().length() == 4 && code.getCaretPosition() == 4)
                code.setText("");
            
            if ("012345678".indexOf(newChar) > -1 && code.getCaretPosition() == 0)
                doit = true;
            else if ("012345678".indexOf(newChar) > -1 && code.getCaretPosition() == 1)
            {
            	// A digit at position 1 with no dot yet first gets a dot appended, and the caret
            	// moves past the dot.
            	if (code.getText().indexOf('.') < 0)
            	{
            		code.setText(code.getText() + ".");
            		code.setSelection(2);
            		doit = true;
            	}
            }
            else if (".".indexOf(newChar) > -1 && code.getCaretPosition() == 1)
            	doit = true;
            else if ("05".indexOf(newChar) > -1 && code.getCaretPosition() == 3)
            	doit = true;
        }
        else if (code.getSelection().x != code.getSelection().y)
            doit = true;
            
        return doit;
    }
    void up()
    {
    	// Adds 0.5 to the current number, or to 0 for non-numeric text, and writes it only up to
    	// 1, formatted to four characters: empty text gives "0.50", then "1.00", then no change.
    	double value = 0.0;
    	if (NumberUtils.isNumber(((Text)getControl()).getText()))
    		value = Double.parseDouble(((Text)getControl()).getText());
    	value += 0.5;
    	if (value < 1.01)
    		((Text)getControl()).setText(JourTextCellEditor.decFormat(value, 1, 2));
    }
    void down()
    {
    	// A default of 1.5 makes the first press on non-numeric text show "1.00"; negative results
    	// are not written.
    	double value = 1.5;
    	if (NumberUtils.isNumber(((Text)getControl()).getText()))
    		value = Double.parseDouble(((Text)getControl()).getText());
    	value -= 0.5;
    	if (value > -0.01)
    		((Text)getControl()).setText(JourTextCellEditor.decFormat(value, 1, 2));
    }
}
