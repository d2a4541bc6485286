/*
 * Concrete contact section for the person editor. It supplies the section title, a freshly
 * initialized XContactInformation for new rows and its pre-validator, and it loads a selected row
 * into the edit widgets of BaseContactInformationControl.
 */
package ca.ralvivio.ofys.ui.person.contact;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformationOrigin;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.prevalidator.ContactInformationPreValidator;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ContactInformationControl extends BaseContactInformationControl {
	
	public static final String NAME_SECTION = Messages.getString("COMMUNICATION"); //$NON-NLS-1$

	public ContactInformationControl(final Composite parent, final PersonMultiEditor parentEditor, final FormToolkit toolkit) {
		// Without the flag, the origin column and the check button are left out.
		this(parent,parentEditor,toolkit,false);
	}
	
	public ContactInformationControl(final Composite parent, final PersonMultiEditor parentEditor, final FormToolkit toolkit, final boolean showValidationStatus) {
		super(parent,parentEditor,toolkit,showValidationStatus);
	}

	@Override
	protected XContactInformation initializeNewDataObject() {
		XContactInformation contact = new XContactInformation();
		contact.initialize();
		// Refits the value mask to whatever type the combo currently shows.
		setMaskType();
		return contact;
	}

	@Override
	protected void setFirstFocus() {
		this.cmbTypeContact.setFocus();
	}

	@Override
	protected void showDataObject(final XContactInformation contact) {
		// The contact is stored first, since the edit listeners write into the current contact.
		setCurrentContact(contact);
		this.cmbTypeContact.select(contact.getTypeContact());
		// The mask is changed before setText so that the value is entered under the mask matching
		// its type.
		setMaskType();
		this.txtContact.setText(contact.getContact());
		this.txtNote.setText(contact.getNote());
		if (btnValidate != null) {
			// The box is checked when the origin is set and is anything other than OFYS.
			btnValidate.setSelection(contact.getOrigin() != null && contact.getOrigin() != XContactInformationOrigin.OFYS);
		}
	}

	@Override
	protected String getTitle() {
		return NAME_SECTION;
	}

	@Override
	protected IPreValidator getPreValidatorNewInstance() {
		return new ContactInformationPreValidator();
	}
	
}
