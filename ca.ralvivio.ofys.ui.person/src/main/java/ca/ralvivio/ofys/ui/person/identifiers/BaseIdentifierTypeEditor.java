/*
 * Lays out the editor for one identifier type: a section holding the name and note control, an
 * active checkbox, a hidden print-with-record-number checkbox, an address section and phone and
 * fax fields. Every widget writes its changes into the data object from the editor input, reached
 * through getType(). The anonymous IdentifierTypeControl delegates its own getType() back to this
 * editor, so both halves edit the same object.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XIdentifierType;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.address2.AddressControl2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.events.IExpansionListener;
import org.eclipse.ui.forms.widgets.Section;

public abstract class BaseIdentifierTypeEditor extends BaseEditor {
	private Section sectionFacility;
	private Section sectionAddress;

	protected IdentifierTypeControl identifierTypeControl;
	protected AddressControl2 address;

	protected MyButton chkIsDeleted;
	protected MyButton chkPrintithRecordNumber;

	protected MyMaskedText txtNoTel, txtNoTel2;

	/**
	 * Create contents of the editor part.
	 * 
	 * @param parent
	 */
	public void createMyControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		sectionFacility = this.toolkit.createSection(parent, Section.EXPANDED);
		sectionFacility.setText(Messages.getString("TYPE"));
		// The anonymous subclass binds the control's abstract getType() to this editor's input, so
		// name and note edits land on the same object the checkboxes and phone fields write to.
		identifierTypeControl = new IdentifierTypeControl(sectionFacility, this.toolkit, this) {
			@Override
			public XIdentifierType getType() {
				return BaseIdentifierTypeEditor.this.getType();
			}
		};
		sectionFacility.setClient(identifierTypeControl);
		this.toolkit.createCompositeSeparator(sectionFacility);

		sectionFacility.addExpansionListener(new IExpansionListener() {
			@Override
			public void expansionStateChanging(ExpansionEvent e) {

			}

			// Runs after every expand or collapse of the section and moves focus to the name field
			// each time.
			@Override
			public void expansionStateChanged(ExpansionEvent e) {
				identifierTypeControl.setFirstFocus();
			}
		});
		// Paint events repeat; setFirstFocusWithPaint takes focus only on the first one, so later
		// repaints do not pull focus away from the checkboxes or phone fields.
		sectionFacility.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				identifierTypeControl.setFirstFocusWithPaint();
			}
		});

		chkIsDeleted = new MyButton(parent, Messages.getString("ACTIF"), SWT.CHECK, this.toolkit);
		chkPrintithRecordNumber = new MyButton(parent, Messages.getString("AFFICHER_AU_COTE_DU_NUMERO_DE_DOSSIER"), SWT.CHECK,
			this.toolkit);
		// FormLayout still places hidden controls, and the address section is attached below this
		// checkbox, so its position still decides where that section starts.
		chkPrintithRecordNumber.setVisible(false);

		sectionAddress = this.toolkit.createSection(parent, Section.EXPANDED);
		sectionAddress.setText(Messages.getString("ADRESSE"));
		address = new AddressControl2(sectionAddress, this.toolkit, this);

		MyLabel lblNoTel = new MyLabel(parent, Messages.getString("TELEPHONE"), SWT.NONE, this.toolkit);
		MyLabel lblNoTel2 = new MyLabel(parent, Messages.getString("TELECOPIE"), SWT.NONE, this.toolkit);

		txtNoTel = new MyMaskedText(parent, SWT.NONE, this.toolkit);
		txtNoTel.setValidStyle(10);
		txtNoTel.setMask(MyMasks.phoneNumber);
		txtNoTel2 = new MyMaskedText(parent, SWT.NONE, this.toolkit);
		txtNoTel2.setValidStyle(10);
		txtNoTel2.setMask(MyMasks.phoneNumber);

		//--------------------------------------------------------------- create hierarchy

		sectionAddress.setClient(address);
		this.toolkit.createCompositeSeparator(sectionAddress);

		// The box is labelled as active, so the deleted flag is stored inverted: checked sets
		// isDeleted to false and unchecked sets it to true. This listener and the three below call
		// getType() without a null check, so they need an input whose complete data object is an
		// XIdentifierType.
		chkIsDeleted.addSelectionListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				(getType()).setIsDeleted(!chkIsDeleted.getSelection());
			}
		});
		chkPrintithRecordNumber.addSelectionListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				(getType()).setPrintWithRecordNumber(chkPrintithRecordNumber.getSelection());
			}
		});
		txtNoTel.addModifyListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				(getType()).setPhonenumber1(txtNoTel.getText());
			}
		});
		txtNoTel2.addModifyListener(new EditorModifyListener(this) {
			@Override
			public void edited(Event e) {
				(getType()).setPhonenumber2(txtNoTel2.getText());
			}
		});

		// The type section spans the full width, 5 pixels below the top, and the two checkboxes
		// share the row beneath it.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 5);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		sectionFacility.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionFacility);
		data.left = new FormAttachment(0, 5);
		chkIsDeleted.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionFacility);
		data.left = new FormAttachment(chkIsDeleted.getControl(), 5);
		chkPrintithRecordNumber.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(chkPrintithRecordNumber.getControl(), 0);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		sectionAddress.setLayoutData(data);

		// The phone and fax fields form two columns under the address section. Each field sits
		// under its label with left edges aligned and a standard width, and the fax label starts
		// just right of the phone field.
		data = new FormData();
		data.top = new FormAttachment(sectionAddress);
		data.left = new FormAttachment(0, 5);
		lblNoTel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNoTel.getControl(), 0);
		data.left = new FormAttachment(lblNoTel.getControl(), 0, SWT.LEFT);
		data.width = UI.STANDARD_TEXT_WIDTH;
		txtNoTel.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(sectionAddress);
		data.left = new FormAttachment(txtNoTel.getControl());
		lblNoTel2.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblNoTel2.getControl());
		data.left = new FormAttachment(lblNoTel2.getControl(), 0, SWT.LEFT);
		data.width = UI.STANDARD_TEXT_WIDTH;
		txtNoTel2.setLayoutData(data);
	}//createMyControl()

	/**
	 * The cast needs the editor input to be an EditorInput whose complete data object is an
	 * XIdentifierType; anything else raises a ClassCastException.
	 */
	public XIdentifierType getType() {
		return (XIdentifierType) ((EditorInput) getEditorInput()).getCompleteDataObject();
	}
}//class BaseIdentifierTypeEditor
