/*
 * Lays out an address editor in three rows: the street field; the city, country and postal-code
 * fields; and the province and note fields. The input controls (txtStreet, cmbCity, cmbCountry,
 * txtPostalCode, cmbProvince, txtNote) are fields of the superclass, and doLayout only creates the
 * labels and places everything with a FormLayout. Labels sit in a fixed column and inputs start
 * where that column ends. The tab order is set explicitly to the input fields.
 */
package ca.ralvivio.ofys.ui.person.address2;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.IBaseEditor;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.person.simple.BaseSimplePatientControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AddressControlCompact extends AddressControl2 {

	private static final String ADDRESS = Messages.getString("ADRESSE");
	private static final String VILLE = Messages.getString("VILLE");
	private static final String PROVINCE_NOTE = Messages.getString("PROVINCENOTE");
	/**
	 * The city row label joins the city, country and postal-code captions, because all three
	 * fields share that one row.
	 */
	private static final String CITY = VILLE + "/" + Messages.getString("PAYS") + Messages.getString("CP");

	public AddressControlCompact(Composite parent, FormToolkit toolkit, IBaseEditor parentEditor) {
		super(parent, toolkit, parentEditor);
	}

	@Override
	protected void doLayout(Composite parent, FormToolkit toolkit) {
		// This label is hidden but still laid out, so the inputs in every row can attach their
		// left edge to it and start at the same x position.
		MyLabel lblLastName = new MyLabel(parent, BaseSimplePatientControl.NAME, SWT.NONE, toolkit);
		lblLastName.setVisible(false);

		MyLabel lblStreet = new MyLabel(parent, ADDRESS, SWT.NONE, toolkit);
		MyLabel lblCity = new MyLabel(parent, CITY, SWT.NONE, toolkit);
		MyLabel lblProvince = new MyLabel(parent, PROVINCE_NOTE, SWT.NONE, toolkit);

		FormLayout layout = new FormLayout();
		// Spacing also applies between controls attached to each other. With a 120 px label
		// column, the first input starts at about x = 122.
		layout.spacing = 2;
		parent.setLayout(layout);

		// A larger vertical offset on Mac or Linux keeps each row from touching the row above.
		int labelOffset = LibPlugin.ON_MAC_OR_LINUX ? 4 : 2;
		// Combo rows use their own offset variable, so it can be tuned separately from text rows
		// even though the value is the same today.
		int labelOffsetCbo = labelOffset;
		// Every label spans x = 5 to x = 120 of the parent.
		int iLabelL = 5;
		int iLabelR = 120;
		FormData data = null;
		{
			//First row
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0, iLabelL);
			data.right = new FormAttachment(0, iLabelR);
			lblLastName.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0, iLabelL);
			data.right = new FormAttachment(0, iLabelR);
			lblStreet.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(lblLastName.getControl());
			data.right = new FormAttachment(100);
			txtStreet.setLayoutData(data);
		}
		{
			//Second row
			data = new FormData();
			// Rows are stacked against the label above, not the input above, so row height follows
			// the label column.
			data.top = new FormAttachment(lblStreet.getControl(), labelOffset);
			data.left = new FormAttachment(0, iLabelL);
			data.right = new FormAttachment(0, iLabelR);
			lblCity.setLayoutData(data);

			// Each combo is a fixed 250 px wide. Traced with spacing 2: city starts near 122,
			// country near 374, and the postal code fills from about 626 to the right edge.
			final int widthCombo = 250;

			data = new FormData();
			data.top = new FormAttachment(lblStreet.getControl(), labelOffsetCbo);
			data.left = new FormAttachment(lblLastName.getControl());
			data.width = widthCombo;
			cmbCity.getControl().setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblStreet.getControl(), labelOffsetCbo);
			data.left = new FormAttachment(cmbCity.getControl());
			data.width = widthCombo;
			cmbCountry.getControl().setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblStreet.getControl(), labelOffset);
			data.left = new FormAttachment(cmbCountry.getControl());
			data.right = new FormAttachment(100);
			txtPostalCode.getControl().setLayoutData(data);
		}
		{
			//Third Row of object
			data = new FormData();
			data.top = new FormAttachment(lblCity.getControl(), labelOffset);
			data.left = new FormAttachment(0, iLabelL);
			data.right = new FormAttachment(0, iLabelR);
			lblProvince.setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblCity.getControl(), labelOffsetCbo);
			data.left = new FormAttachment(lblLastName.getControl());
			// Uses the same 250 px width as the row above, so the province combo lines up under
			// the city combo.
			data.width = 250;
			cmbProvince.getControl().setLayoutData(data);

			data = new FormData();
			data.top = new FormAttachment(lblCity.getControl(), labelOffset);
			data.left = new FormAttachment(cmbProvince.getControl());
			data.right = new FormAttachment(100);
			// Tying the note's bottom to the province combo's bottom gives both controls the same
			// height on that row.
			data.bottom = new FormAttachment(cmbProvince.getControl(), 0, SWT.BOTTOM);

			txtNote.getControl().setLayoutData(data);
		}
		// Tab traversal covers only the six input controls, in row order, so the hidden and
		// visible labels are never focused.
		parent.setTabList(new Control[] { txtStreet.getControl(), cmbCity.getControl(), cmbCountry.getControl(), txtPostalCode.getControl(), cmbProvince.getControl(),
				txtNote.getControl() });
	}

}
