/*
 * Wraps a patient identifier for editing on the client and converts it both ways: init copies from
 * XPatientIdentifier, and x() builds a new one. The type is converted with CBaseIdentifierType.c
 * and turned back with its x(). convertc and convertx expose the same two steps through the
 * CEditableDataObject contract.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class CPatientIdentifier extends CEditableDataObject {

	private static final long serialVersionUID = 1L;
	public Integer id;
	public CBaseIdentifierType type;
	/**
	 * The false default lasts only until init, which overwrites it with the source's getIsDeleted
	 * value.
	 */
	public Boolean isDeleted = false;
	public String  identifier;
	
	public CPatientIdentifier() {}
	
	public CPatientIdentifier(XPatientIdentifier  patientIdentifier) {
		this.init(patientIdentifier);
	}
	
	public void init(XPatientIdentifier patientIdentifier) {
		// super.init runs first so that the shared editable-object state is filled before the
		// identifier fields.
		super.init(patientIdentifier);
		this.id         = patientIdentifier.getId();
		this.type	  = CBaseIdentifierType.c(patientIdentifier.getType());
		this.isDeleted  = patientIdentifier.getIsDeleted();
		this.identifier = patientIdentifier.getIdentifier();
  }

	public CPatientIdentifier c(XPatientIdentifier x) {
		return (x == null ) ? null : new CPatientIdentifier(x);		
	}
	
	public XPatientIdentifier x() {
   	XPatientIdentifier x = new XPatientIdentifier();
		super.x(x);
		// A missing id is sent as -1, so a new identifier with no id produces x.id = -1.
		x.id         = (this.id == null ) ? -1 : this.id;
		x.type         = this.type.x();
		x.isDeleted = this.isDeleted;
		x.identifier = this.identifier;
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T cType) {
		// The cast throws ClassCastException if anything other than an XPatientIdentifier is
		// passed.
		XPatientIdentifier x = XPatientIdentifier.class.cast(cType);
		this.init (x);
		return this;
	}

	@Override
	public EditableDataObject convertx() {
		return x();
	}	
}
