/*
 * Provides the edit panel and the list columns for a patient's identifiers inside a switch table.
 * The panel has a read-only type combo above a masked identifier field, and each row shows the
 * type name and the identifier text. Both widgets write into currentIdentifier, the entry being
 * edited, which this class reads but never assigns, so it must be set before the user changes
 * either widget.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BasePatientIdentifiersControl extends BaseSectionSwitchTable<XPatientIdentifier> {
	private MyLabel lblIdentifier;
	protected MyMaskedText txtIdentifier;
	private MyLabel lblType;
	protected IdentifierTypeCombo txtSearchType;

	protected XPatientIdentifier currentIdentifier;

	public BasePatientIdentifiersControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor) {
		super(parent, parentEditor, ListTable.TOP | ListTable.HIDE_UP_DOWN, toolkit);
	}//constructor()

	@Override
	protected int getInternalSectionStyle() {
		// ORs one extra style bit onto the inherited section style, so every inherited bit is
		// kept.
		return super.getInternalSectionStyle() | 0x40;
	}//getInternalSectionStyle()

	@Override
	protected void createEditionControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);

		lblType = new MyLabel(parent, Messages.getString("TYPE_DIDENTIFICATEURS"), SWT.NONE, this.toolkit);
		txtSearchType = new IdentifierTypeCombo(parent, SWT.READ_ONLY, this.toolkit);
		lblIdentifier = new MyLabel(parent, Messages.getString("IDENTIFICATEUR"), SWT.NONE, this.toolkit);
		txtIdentifier = new MyMaskedText(parent, SWT.NONE, this.toolkit);
		txtIdentifier.setValidStyle(22);

		// Two columns of width 200, matching the two strings the label provider returns for each
		// identifier.
		addColumn(200);
		addColumn(200);

		setLabelProvider(new ProviderAR<XPatientIdentifier, String[]>() {
			@Override
			public String[] get(XPatientIdentifier identifier) {
				// A null row gives a one-element array holding the text null instead of the usual
				// two cells.
				if (identifier == null) {
					return new String[] { "null" };
				}
				// A missing type shows as an empty first cell; for example, an identifier with no
				// type and the text 123 gives {"", "123"}.
				return new String[] { identifier.getType() == null ? "" : identifier.getType().getName(),
					identifier.getIdentifier() };
			}
		});

		txtIdentifier.addModifyListener(new SwitchTableModifyListener(this) {
			@Override
			public void sectionEdited(Event e) {
				currentIdentifier.setIdentifier(txtIdentifier.getText());
			}
		});

		// A plain Selection listener rather than a SwitchTableModifyListener, so picking a type
		// sets it on currentIdentifier directly through the combo's current selection.
		txtSearchType.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				currentIdentifier.setType(txtSearchType.getSelection());
			}
		});

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblType.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblType.getControl());
		data.left = new FormAttachment(0);
		data.width = MyButton.getStandardButtonWidth();
		txtSearchType.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtSearchType.getControl());
		data.left = new FormAttachment(0);
		lblIdentifier.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblIdentifier.getControl());
		data.left = new FormAttachment(0);
		// The identifier field ends at 15% of the panel's width.
		data.right = new FormAttachment(15);
		txtIdentifier.setLayoutData(data);

	}//createEditionControl()

}//class BasePatientIdentifiersControl
