/*
 * Message dialog with Export and Cancel buttons that shows one checkbox for each
 * XSearchResultPatientFields value, all checked at first, in two equal-width columns. When either
 * button is pressed, the values of the checked boxes are copied into a set, which getFields
 * returns afterwards.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResultPatientFields;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ChoosePatientFieldsDialog extends MyMessageDialogBuilder {

    private List<Button> buttons;
    
    private Set<XSearchResultPatientFields> fields;
	
    public ChoosePatientFieldsDialog() {
		super();
		this.setButtonLabels(new String[] { "Exporter", "Annuler" });
		// Index 1 is "Annuler", so the default button cancels.
		this.setDefaultButton(1);
        
        this.buttons = new ArrayList<Button>();
        this.fields = new HashSet<XSearchResultPatientFields>();
	}

	protected boolean buttonPressed(int buttonId) {
    	// The set is rebuilt from scratch on every press, whichever button was used, from the enum
    	// value stored as each checkbox's data.
    	fields.clear();
    	for (Button button : buttons) {
    		if (button.getSelection()) {
    			fields.add((XSearchResultPatientFields) button.getData());
    		}
    	}
    	return true;
    }

	protected Control createCustomArea(Composite parent) {
		// The checkboxes go into a new inner composite, so the two-column grid layout applies only
		// to them.
		parent = new Composite(parent, SWT.NONE);
        
        for (XSearchResultPatientFields f : XSearchResultPatientFields.values()) {
        	Button button = new Button(parent, SWT.CHECK);
        	button.setText(f.toString());
        	button.setData(f);
        	button.setSelection(true);
        	buttons.add(button);
        	
        }

        GridLayout layout = new GridLayout();
        layout.makeColumnsEqualWidth = true;
		layout.numColumns = 2;
		parent.setLayout(layout);
        
        return parent;
    }

    protected boolean customShouldTakeFocus() {
        return true;
    }

	/**
	 * The set is empty until a button is pressed, and the same instance is refilled on each press.
	 */
	public Set<XSearchResultPatientFields> getFields() {
		return fields;
	}
	
}
