/*
 * Mirrors one mail recipient between the data-layer XCourrielDest and the client. fill copies the
 * plain fields, wraps the message text, and builds a person model whose subtype is picked from
 * personTypeInt. convertc runs the inherited init before fill, while the public constructor runs
 * only fill. x() writes the recipient back, and a patient target takes precedence over the person
 * type.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonType;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDest;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.XCourrielDossier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;

public class CCourrielDest extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	public CCourrielDest(XCourrielDest x) {
		fill(x);
	}

	private void fill(XCourrielDest x) {
		id = x.getId();
		idPerson = x.getIdPerson();
		toIdPat = x.getToIdPat();
		courrielDossierInt = x.courrielDossierInt;
		courrielTexteInt = x.courrielTexteInt;
		// A null deleted flag becomes false, so the primitive field never receives null.
		deleted = Boolean.TRUE.equals(x.deleted);
		personTypeInt = x.personTypeInt;
		readDate = x.readDate;
		toNamePlus = x.toNamePlus;
		courrielTexte = x.courrielTexte == null ? null : new CCourrielTexte(x.courrielTexte);
		// Refilled by convertc too, so a recipient that carries no person is left with none.
		person = null;
		if (x.getPerson() != null) {
			// When a person is present, personTypeInt must be non-null because intValue is called
			// on it; a type that matches none of the three kinds leaves person null.
			if (XPersonType.EMP.getValue() == x.personTypeInt.intValue()) {
				person = new CEmployee((XEmployee) x.getPerson());
			} else if (XPersonType.PROF.getValue() == x.personTypeInt.intValue()) {
				person = new CProfessional((XProfessionnal) x.getPerson());
			} else if (XPersonType.PAT.getValue() == x.personTypeInt.intValue()) {
				person = new CPatient((XPatient) x.getPerson());
			} else {
				person = null;
			}
		}
	}

	public static CCourrielDest c(XCourrielDest x) {
		return x == null ? null : new CCourrielDest(x);
	}

	public XCourrielDest x() {
		XCourrielDest x = new XCourrielDest();
		x.setId(this.id);
		x.setIdPerson(this.idPerson, XPersonType.from(personTypeInt));
		// A patient target overrides the type passed with idPerson, so the written type is PAT
		// whenever toIdPat is set.
		if (this.toIdPat != null) {
			x.setToIdPat(this.toIdPat);
			x.setPersonType(XPersonType.PAT);
		}
		x.setCourrielDossierInt(this.courrielDossierInt);
		x.setCourrielTexteInt(this.courrielTexteInt);
		x.setDeleted(this.deleted);
		x.setReadDate(this.readDate);
		// A recipient that was never given a status is sent as new, and that default is also
		// stored back on this object.
		if (this.modificationStatus == null) {
			this.modificationStatus = "STATUS_NEW";
		}
		x.setModificationStatus(ModificationStatus.from(this.modificationStatus));
		return x;
	}

	@Override
	public <T> CEditableDataObject convertc(T type) {
		XCourrielDest x = XCourrielDest.class.cast(type);
		init(x);
		fill(x);
		return this;
	}

	@Override
	public XCourrielDest convertx() {
		return x();
	}

	public Integer id;
	public Integer idPerson;
	public CPerson person;
	public Integer personTypeInt;
	public Integer toIdPat;
	public XPersonType personType;
	public Long readDate;
	public Integer courrielDossierInt;
	public XCourrielDossier courrielDossier;
	public Integer courrielTexteInt;
	public CCourrielTexte courrielTexte;
	public boolean deleted;
	public String toNamePlus;

}
