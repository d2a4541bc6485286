/*
 * Provides the shared editing section for a patient's alert messages: a table of XPatientValue
 * rows with one wide column, and a label with one text field below it for editing the selected
 * row. BaseSectionSwitchTable supplies the table. createEditionControl adds the field, the column,
 * the row labels and the listener. Typing in the field writes into currentIdentifier, which
 * subclasses must set when a row is shown.
 */
package ca.ralvivio.ofys.ui.person.patientAlerts;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BasePatientAlertsControl extends BaseSectionSwitchTable<XPatientValue>{
	private MyLabel lblIdentifier;
	protected MyMaskedText txtIdentifier;
	
	/**
	 * Row being edited; the modify listener writes into it, so it must be assigned before the text
	 * field is edited.
	 */
	protected XPatientValue currentIdentifier;
	
	public BasePatientAlertsControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor) {
		super(parent, parentEditor, ListTable.TOP | ListTable.HIDE_UP_DOWN, toolkit);
	}
	
	@Override
	protected int getInternalSectionStyle() {
		return super.getInternalSectionStyle();
	}
	
	protected void createEditionControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		lblIdentifier = new MyLabel(parent, Messages.getString("PATIENT_ALERTS.MESSAGE_ALERTES"), SWT.NONE, toolkit);
		txtIdentifier = new MyMaskedText(parent, SWT.NONE, toolkit);
		txtIdentifier.setValidStyle(22);
		//---> Layout du tableau (le control est cree dans la classe BaseSectionSwitchTable) <---
		addColumn(600);
		setLabelProvider(new ProviderAR<XPatientValue, String[]>() {
			@Override
			public String[] get(XPatientValue patientValue) {
				// A null row still yields one cell, the literal text "null", so the cell count
				// always matches the single column.
				if (patientValue == null) {
					return new String[]{"null"};
				}
				return new String[]{patientValue.getValue()};
			}
		});
		//---> Les listeners des items de saisie et autre <---
		txtIdentifier.addModifyListener(new SwitchTableModifyListener(this) {			
			public void sectionEdited(Event e) {
				// The raw, untrimmed text is stored on every modification, so the row's value
				// follows the field keystroke by keystroke.
				currentIdentifier.setValue(txtIdentifier.getText());
			}
		});
		//-------------------------------------------------------------------------------------------//
		FormData data;

		data = new FormData(); //---> LBL ALERTES
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblIdentifier.setLayoutData(data);
	
		data = new FormData(); //---> TEXTE ALERTES
		// Attaching the top to the label's control puts the field under the label, with the
		// layout's 5-pixel spacing between them.
		data.top = new FormAttachment(lblIdentifier.getControl());
		data.left = new FormAttachment(0);
		// Right edge at 90 percent of the parent width; in a 500-pixel parent the field ends near
		// 450.
		data.right = new FormAttachment(90);
		txtIdentifier.setLayoutData(data);
	}
}
