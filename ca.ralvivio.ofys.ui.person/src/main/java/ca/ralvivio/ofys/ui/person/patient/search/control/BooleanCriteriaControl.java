/*
 * Lets the user pick true or false for a BooleanCriteria through a popup with two radio buttons,
 * and writes the choice back when the popup is confirmed. The buttons are created in
 * createDialogContent and read in okSelected, so the popup content must exist before OK is
 * handled.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.ui.person.patient.search.criteria.BooleanCriteria;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class BooleanCriteriaControl extends CriteriaControl<BooleanCriteria> {

    private Button btnTrue;
    private Button btnFalse;

    public BooleanCriteriaControl(Composite parent,
	    BooleanCriteria criteria,
	    SearchController controller) {
	super(parent, criteria, controller);

    }

    @Override
    protected Control createDialogContent(Composite parent) {
	Composite main = new Composite(parent, SWT.NONE);

	btnTrue = new Button(main, SWT.RADIO);
	btnTrue.setText("Vrai");
	btnFalse = new Button(main, SWT.RADIO);
	btnFalse.setText("Faux");

	FormLayout layout = new FormLayout();
	layout.spacing = 5;
	main.setLayout(layout);
	FormData data;
	data = new FormData();
	data.top = new FormAttachment(0);
	data.left = new FormAttachment(0);
	btnTrue.setLayoutData(data);

	data = new FormData();
	// Attaching the top to btnTrue places the "Faux" radio directly below "Vrai", with the
	// layout's 5-pixel spacing between them.
	data.top = new FormAttachment(btnTrue);
	data.left = new FormAttachment(0);
	btnFalse.setLayoutData(data);

	main.pack();
	return main;
    }

    @Override
    protected void updateDialogContent() {

    }

    @Override
    protected void okSelected() {
	BooleanCriteria c = this.getCriteria();
	// When neither radio is selected, neither branch runs, so value keeps whatever it held before.
	if (this.btnTrue.getSelection()) {
	    c.value = true;
	}
	if (this.btnFalse.getSelection()) {
	    c.value = false;
	}
	this.updateText();
    }

}
