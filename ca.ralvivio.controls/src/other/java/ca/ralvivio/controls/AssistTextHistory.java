/*
 * Extends the assist text with a note id and an information decoration at the top-left of the
 * outer composite; selecting the decoration calls showHistory. The constructor turns the
 * decoration on. Passing false to showhistoryFieldDecorator hides it, and passing true creates it
 * on first use and shows it.
 */
package ca.ralvivio.controls;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AssistTextHistory extends AssistText implements IHistory  {
	private   Integer 			   idNote;
	protected Image 			   fieldDecorationRequiredImage;
	protected ControlDecoration	   controlDecorationHistory = null;
    protected static final String SHOW_HISTORY = Messages.getString("AssistTextHistory.SHOW_HISTORY");
    
	public AssistTextHistory(Composite parent, FormToolkit tk) {
		super(parent, tk);
		
		showhistoryFieldDecorator(true);
	}

	public void setIdNote(Integer i) {	
		idNote = i;
	}
	
	public Integer getIdNote() {
		return idNote;
	}

	/**
	 * The decoration and its image are created once and reused, and each call with true registers
	 * one more selection listener on it.
	 */
	public void showhistoryFieldDecorator(boolean b) {
		if(b) {
			if (controlDecorationHistory == null) {
				fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault()
									 						  .getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
				// Attached to getControl, the bordered composite, so the icon sits at that
				// composite's top-left corner.
				controlDecorationHistory = new ControlDecoration(getControl(), SWT.TOP | SWT.LEFT);
				controlDecorationHistory.setMarginWidth(1);				
				controlDecorationHistory.setImage(fieldDecorationRequiredImage);
				controlDecorationHistory.setDescriptionText(SHOW_HISTORY);
			}
			controlDecorationHistory.show();
			
			controlDecorationHistory.addSelectionListener(
				new SelectionListener() {
					public void widgetDefaultSelected(SelectionEvent e)	{
					}			
	
					public void widgetSelected(SelectionEvent e) {
						showHistory();
					}
			}); 
		} else 
			if(controlDecorationHistory != null) controlDecorationHistory.hide();
	}
}
