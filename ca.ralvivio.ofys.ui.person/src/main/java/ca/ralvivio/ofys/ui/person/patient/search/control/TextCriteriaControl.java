/*
 * Edits a TextCriteria through a popup offering "contains" with a text field, or null and non-null
 * checks, as radio buttons. The widgets are built in createDialogContent and read in okSelected.
 * okSelected clears the criterion, applies the chosen option through its setters and refreshes the
 * chip label.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.ui.person.patient.search.criteria.TextCriteria;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TextCriteriaControl extends CriteriaControl<TextCriteria> {

    private Text text;
    private Button btnContains;
    private Button btnIsNull;
    private Button btnIsNotNull;

    public TextCriteriaControl(Composite parent,
	    TextCriteria criteria, SearchController controller) {
	super(parent, criteria, controller);

    }

    @Override
    protected Control createDialogContent(Composite parent) {
	Composite main = new Composite(parent, SWT.NONE);

	this.text = new Text(main, SWT.SINGLE | SWT.BORDER);
	// The three radios share one parent composite, so SWT keeps them mutually exclusive when the
	// user clicks them.
	this.btnContains = new Button(main, SWT.RADIO);
	this.btnContains.setText("Contient : ");
	this.btnIsNull = new Button(main, SWT.RADIO);
	this.btnIsNull.setText("Est null");
	this.btnIsNotNull = new Button(main, SWT.RADIO);
	this.btnIsNotNull.setText("Est non-null");

	FormLayout layout = new FormLayout();
	layout.spacing = 5;
	main.setLayout(layout);
	FormData data;

	data = new FormData();
	data.top = new FormAttachment(0);
	data.left = new FormAttachment(0);
	this.btnContains.setLayoutData(data);

	// The text field sits under the "Contient" radio at a fixed width of 200 pixels, followed by
	// the two null radios spanning the full width.
	data = new FormData();
	data.top = new FormAttachment(this.btnContains);
	data.left = new FormAttachment(0);
	data.width = 200;
	this.text.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.text);
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(100);
	this.btnIsNull.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.btnIsNull);
	data.left = new FormAttachment(0);
	data.right = new FormAttachment(100);
	this.btnIsNotNull.setLayoutData(data);

	main.pack();
	return main;
    }

    @Override
    protected void updateDialogContent() {

    }

    @Override
    protected void okSelected() {
	this.getCriteria().clear();

	if (this.btnContains.getSelection()) {
	    // Surrounding whitespace is trimmed, so "  abc " is stored as "abc"; the typed text is
	    // ignored unless the contains radio is selected.
	    this.getCriteria().setContainText(this.text.getText().trim());
	}

	if (this.btnIsNotNull.getSelection()) {
	    this.getCriteria().setIsNotNull(true);
	}

	if (this.btnIsNull.getSelection()) {
	    this.getCriteria().setIsNull(true);
	}

	this.updateText();
    }

}
