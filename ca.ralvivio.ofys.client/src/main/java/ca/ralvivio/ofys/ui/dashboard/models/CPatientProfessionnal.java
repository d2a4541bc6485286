/*
 * Holds the link between a patient and a professional, with a note, and converts it to and from
 * XPatientProfessionnal. init is private and is reached only through the constructor and convertc;
 * x() fills missing ids with -1.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;

public class CPatientProfessionnal extends CEditableDataObject {

	private static final long serialVersionUID = 1L;
	public Integer id;
	public Integer idPatient;
	public Integer idProfessionnal;
	public String note;

	public CPatientProfessionnal() {}

	public CPatientProfessionnal(XPatientProfessionnal patientProfessional) {
		this.init(patientProfessional);
	}

	/**
	 * super.init runs before the link fields are copied from the getters.
	 */
	private void init(XPatientProfessionnal patientProfessional) {
		super.init(patientProfessional);
		this.id = patientProfessional.getId();
		this.idPatient = patientProfessional.getIdPatient();
		this.idProfessionnal = patientProfessional.getIdProfessionnal();
		this.note = patientProfessional.getNote();
	}

	public XPatientProfessionnal x() {
		XPatientProfessionnal x = new XPatientProfessionnal();
		super.x(x);
		// Each null id becomes -1, so a link with no id and no patient is sent with id -1 and
		// idPatient -1.
		x.id = (this.id == null)? -1 : this.id;
		x.idPatient = (this.idPatient == null)? -1 : this.idPatient;
		x.idProfessionnal = (this.idProfessionnal == null)? -1 : this.idProfessionnal;
		x.note = this. note;
		return x;
	}

	public static CPatientProfessionnal c(XPatientProfessionnal x) {
		return (x == null ) ? null : new CPatientProfessionnal(x);		
	}

	@Override
	public <T> CEditableDataObject convertc(T cType) {
		// The cast throws ClassCastException for anything other than an XPatientProfessionnal.
		XPatientProfessionnal x = XPatientProfessionnal.class.cast(cType);
		this.init (x);
		return this;
	}

	@Override
	public XPatientProfessionnal convertx() {
		return this.x();
	}	

}
