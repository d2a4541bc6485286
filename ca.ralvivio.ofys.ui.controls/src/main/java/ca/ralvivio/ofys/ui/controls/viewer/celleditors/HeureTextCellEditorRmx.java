/*
 * Edits a five-character value of two digits, a dot and two decimals, such as "07.25", in an SWT
 * Text. A verify listener sends each typed character to verifyCode, which checks it against the
 * caret position and may rewrite the text itself. Arrow traversal is suppressed so that Up and
 * Down reach a key listener, where up() and down() step the value by 0.25 between 0 and 10 and
 * format it with the inherited decFormat.
 */
package ca.ralvivio.ofys.ui.controls.viewer.celleditors;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.viewer.AutoTabNextModifyListener;
import ca.ralvivio.ofys.ui.controls.viewer.SelectAllText;
import ca.ralvivio.ofys.ui.controls.viewer.TabNextAutoKeyListener;

import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class HeureTextCellEditorRmx extends MyTextCellEditor
{

    /**
     * Message text looked up once, in the static block below, when the class is first loaded.
     */
    static String INFO_HRE;
    static 
    {
        INFO_HRE = Messages.getString("HeureTextCellEditor.INFO_HRE", new String[0]);
    }
	    
    public HeureTextCellEditorRmx(Composite parent)
    {
        super(parent);

        ((Text) getControl()).addVerifyListener(new VerifyListener() {

            public void verifyText(VerifyEvent e) {
                // verifyCode decides whether each typed character is inserted; text set by the
                // code itself arrives with character 0 and passes through, which is what lets
                // verifyCode, up and down rewrite the field.
                e.doit = verifyCode((Text) getControl(), e.character);
            }

        } );
        
        ((Text)getControl()).addTraverseListener(new TraverseListener() {

            public void keyTraversed(TraverseEvent e) {
                // Arrow traversal is cancelled so that Up and Down stay in this editor and reach
                // the key listener below instead of moving to another cell.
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
        ((Text)getControl()).setTextLimit(5);
        
        ((Text)getControl()).addModifyListener(AutoTabNextModifyListener.getInstance());
        ((Text)getControl()).addKeyListener(TabNextAutoKeyListener.getInstance());
        ((Text)getControl()).addFocusListener(new SelectAllText());
        ((Text)getControl()).addFocusListener(new FocusListener() {

            public void focusGained(FocusEvent e) {
            }

            public void focusLost(FocusEvent e) {
            }
            
        });
    }
    
    /**
     * Accepts digits at positions 0 and 1, a dot, a 2, 5 or 7 at position 3 and a 0 or 5 at
     * position 4, as in "07.25"; a character that does not fit its caret position is rejected.
     */
    boolean verifyCode(Text code, char newChar)
    {
        boolean doit = false;
     
        if (newChar == 0x00 || newChar == SWT.BS || newChar == SWT.DEL)
            doit = true;
        else if (code.getText().length() <=5)
        {
            // When all five characters are selected with the caret at the end, the text is cleared
            // first so that typing starts a new value.
            if (code.getSelectionText().length() == 5 && code.getCaretPosition() == 5)
                code.setText("");
            
        	if (".".indexOf(newChar) > -1 && code.getCaretPosition() == 0)
        	{
        		// A dot typed first becomes "00." and the typed dot itself is rejected because the
        		// text already holds one.
        		code.setText("00.");
        		code.setSelection(3);
        		doit = false;
        	}
        	else if (".".indexOf(newChar) > -1 && code.getCaretPosition() == 1)
        	{
        		// Example: "7" followed by a dot becomes "07.", keeping two digits before the dot.
        		code.setText("0" + code.getText() + ".");
        		code.setSelection(3);
        		doit = false;
        	}
        	else if ("0123456789".indexOf(newChar) > -1 && (code.getCaretPosition() == 0 || code.getCaretPosition() == 1))
        			doit = true;
        	else if ("0123456789".indexOf(newChar) > -1 && code.getCaretPosition() == 2)
        	{
        		// A digit typed at position 2 with no dot yet first gets the dot appended, and the
        		// caret moves past the dot.
        		if (code.getText().indexOf('.') < 0)
        		{
        			code.setText(code.getText() + ".");
        			code.setSelection(3);
        			doit = true;
        		}
        	}
        	else if ("257".indexOf(newChar) > -1 && code.getCaretPosition() == 3)
        		doit = true;
        	else if ("05".indexOf(newChar) > -1 && code.getCaretPosition() == 4)
        		doit = true;
        }
        else if (code.getSelection().x != code.getSelection().y)
            doit = true;
        
        return doit;
    }
    void up()
    {
    	// Adds 0.25 to the current number, or to 0 when the text is not numeric, and writes it
    	// only while it stays at most 10: "09.75" becomes "10.00", and a further press leaves it
    	// unchanged. decFormat(value, 2, 2) pads to five characters, so 7.25 shows as "07.25".
    	double value = 0.0;
    	if (NumberUtils.isNumber(((Text)getControl()).getText()))
    		value = Double.parseDouble(((Text)getControl()).getText());
    	value += 0.25;
    	if (value < 10.01)
    		((Text)getControl()).setText(HeureTextCellEditorRmx.decFormat(value, 2, 2));
    }
    void down()
    {
    	// Starting at 10.25 for non-numeric text makes the first press show "10.00"; negative
    	// results are not written, so "00.00" is the floor.
    	double value = 10.25;
    	if (NumberUtils.isNumber(((Text)getControl()).getText()))
    		value = Double.parseDouble(((Text)getControl()).getText());
    	value -= 0.25;
    	if (value > -0.01)
    		((Text)getControl()).setText(HeureTextCellEditorRmx.decFormat(value, 2, 2));
    }
}
