/*
 * Edits a DateCriteria through a popup with three radio-button modes: compare one date using an
 * operator, a range between two dates, or null and non-null checks. createDialogContent stores its
 * widgets in fields that okSelected reads later, so the form must exist before OK is handled.
 * okSelected clears the criterion, fills only the fields of the selected mode, then refreshes the
 * chip text.
 */
package ca.ralvivio.ofys.ui.person.patient.search.control;

import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.DateCriteria;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

public class DateCriteriaControl extends CriteriaControl<DateCriteria> {

    private Button btnCompare;
    private Combo cmbMode;
    private DateTime txtCompare;

    private Button btnBetween;
    private DateTime txtStart;
    private DateTime txtEnd;

    private Button btnIsNull;
    private Button btnIsNotNull;

    public DateCriteriaControl(Composite parent, DateCriteria criteria, SearchController controller) {
	super(parent, criteria, controller);
    }

    @Override
    protected Control createDialogContent(Composite parent) {
	Composite main = new Composite(parent, SWT.NONE);

	this.btnCompare = new Button(main, SWT.RADIO);
	this.cmbMode = new Combo(main, SWT.CENTER | SWT.READ_ONLY);

	// The combo lists every Operator in declaration order, which lets okSelected map the selected
	// index straight back with Operator.values()[i].
	for (Operator op : Operator.values()) {
	    this.cmbMode.add(op.toString());
	}
	// Preselects the third operator; because the combo is read-only, the user cannot leave it
	// without a selection.
	this.cmbMode.select(2);
	this.txtCompare = new DateTime(main, SWT.BORDER | SWT.DROP_DOWN | SWT.DATE);

	this.btnBetween = new Button(main, SWT.RADIO);
	this.btnBetween.setText("Entre : ");

	Label lblBetween = new Label(main, SWT.CENTER);
	lblBetween.setText("et");

	this.txtStart = new DateTime(main, SWT.BORDER | SWT.DROP_DOWN | SWT.DATE);
	this.txtEnd = new DateTime(main, SWT.BORDER | SWT.DROP_DOWN | SWT.DATE);

	this.btnIsNull = new Button(main, SWT.RADIO);
	this.btnIsNull.setText("Est null");
	this.btnIsNotNull = new Button(main, SWT.RADIO);
	this.btnIsNotNull.setText("Est non-null");

	FormLayout layout = new FormLayout();
	layout.spacing = 5;
	main.setLayout(layout);
	FormData data;

	data = new FormData();
	// The compare radio is centred vertically on the combo, which anchors the first row at the
	// top; each later row attaches below the row above it.
	data.top = new FormAttachment(this.cmbMode, 0, SWT.CENTER);
	data.left = new FormAttachment(0);
	this.btnCompare.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(0);
	data.left = new FormAttachment(this.btnCompare);
	this.cmbMode.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.cmbMode, 0, SWT.CENTER);
	data.left = new FormAttachment(this.cmbMode);
	this.txtCompare.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.txtCompare);
	data.left = new FormAttachment(0);
	this.btnBetween.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.btnBetween, 0, SWT.CENTER);
	data.left = new FormAttachment(this.btnBetween);
	this.txtStart.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.btnBetween, 0, SWT.CENTER);
	data.left = new FormAttachment(this.txtStart);
	lblBetween.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.btnBetween, 0, SWT.CENTER);
	data.left = new FormAttachment(lblBetween);
	this.txtEnd.setLayoutData(data);

	data = new FormData();
	data.top = new FormAttachment(this.txtEnd);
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
	DateCriteria c = this.getCriteria();
	c.clear();

	if (this.btnCompare.getSelection()) {
	    // Any exception while building the date or reading the operator is swallowed; the date is
	    // built before either field is assigned, so a failure there leaves both compare fields as
	    // clear() left them.
	    try {
		// SWT DateTime months are zero-based, hence the +1: a picker on the third month returns
		// getMonth() 2, which is passed as 3, in day, month, year order.
		LocalDate date = LocalDate.from(this.txtCompare.getDay(),
			this.txtCompare.getMonth() + 1, this.txtCompare.getYear());
		c.compareValue = date;
		int i = this.cmbMode.getSelectionIndex();
		c.compareMode = Operator.values()[i];
	    } catch (Exception e) {
	    }
	}

	// Both dates are built before either field is assigned, so a failure leaves the range fields
	// as clear() left them instead of half set.
	if (this.btnBetween.getSelection()) {
	    try {
		LocalDate date1 = LocalDate.from(this.txtStart.getDay(),
			this.txtStart.getMonth() + 1, this.txtStart.getYear());
		LocalDate date2 = LocalDate.from(this.txtEnd.getDay(),
			this.txtEnd.getMonth() + 1, this.txtEnd.getYear());
		c.betweenValue1 = date1;
		c.betweenValue2 = date2;
	    } catch (Exception e) {
	    }
	}

	// These flags are only ever set to true here; resetting them depends on the clear() call
	// above.
	if (this.btnIsNotNull.getSelection()) {
	    c.isNotNull = true;
	}
	if (this.btnIsNull.getSelection()) {
	    c.isNull = true;
	}

	this.updateText();
    }

}
