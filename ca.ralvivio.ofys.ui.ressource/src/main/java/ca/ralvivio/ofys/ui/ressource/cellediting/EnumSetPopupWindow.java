/*
 * Shows each constant of an enum as a check button in the list popup from ListBasedPopupWindow,
 * opened with SWT.CHECK. The constants are copied in array order. The selected set is used
 * directly, not copied: each check toggle adds or removes the constant in that set, and each
 * button's checked state is read from membership in it.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EnumSetPopupWindow extends ListBasedPopupWindow<Enum<?>>{
	
	
	private List<Enum<?>> lst = new ArrayList<Enum<?>>();
	/**
	 * Raw EnumSet so that add and remove accept an Enum of wildcard type.
	 */
	private EnumSet selected;
	
	
	
	

	public EnumSetPopupWindow(Composite parent, int style, Button b, Enum<?>[] set, EnumSet<?> selected, FormToolkit toolkit) {
		super(parent, style, b, toolkit, SWT.CHECK);
	
		for(Enum<?> en : set) {
			lst.add(en);
		}
		this.selected = selected;
		
	}



	@Override
	protected void reset() {
		
		
	}



	@Override
	protected String computeLabel() {
		
		
		return null;
	}



	@Override
	protected void refreshPopup() {
		
		
	}



	@Override
	protected String getTextForItem(Enum<?> e) {
		
		
		return e.toString();
	}



	@Override
	protected List<Enum<?>> getList() {
		
		return lst;
	}
	
	public EnumSet<?> getSelected(){
		
		return selected;
	}

	
	@Override
	protected void dataSelectedInControl(Enum<?> e, boolean selected) {
		
		
		if (selected){
			this.selected.add(e);
		
		} else{
			this.selected.remove(e);
		}
		
		
	}




	@Override
	protected boolean isDataSelectedInController(Enum<?> e) {
		
		return false;
	}



	@Override
	public void setSelection(Button b, Enum<?> e) {
		
		// Checked state comes from the shared set, not from isDataSelectedInController.
		b.setSelection(selected.contains(e));
		
	}

}
