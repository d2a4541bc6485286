/*
 * Mirrors a patient appointment record as an editable data object whose change state is kept by
 * its EditableDataObject parent. initialize marks a new object, and every setter, setId included,
 * stores its value and then calls setUpdated. The fields are public, so writing them directly
 * skips that call. Identity follows the id when set, with the parent's equals and hashCode used
 * otherwise. clone starts from the parent's clone before copying each field.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public class XPatientAppointment extends EditableDataObject {
	private static final long	serialVersionUID	= 1L;
	
	/**
	 * Times and codes are kept as the raw Integer and String values of the record, and none of the
	 * setters check or convert them.
	 */
	public Integer				id;
	public String				dateAppointment;
	public Integer				startTime;
	public Integer				endTime;
	public String				noDossier;
	public String				noProf;
	public String				appointmentText;
	public Integer				etatRendezVous;
	public Integer				examenAnnuel;
	public Integer				btentatic;
	public Integer				beingModified;
	public Integer				presenceTypeExamen;
	public String				location;
	public Integer				present;
	public String				note;
	public Integer				icone;
	public Integer				heureVu;
	public Integer				heureArrivee;
	public String				lastModification;
	
	@Override
	public void initialize() {
		// Marks the object as new through the parent. Setters called afterwards each call
		// setUpdated.
		setNew();
	}
	@Override
	public Integer getId() {
		return id;
	}
	@Override
	public void setId(Integer id) {
		this.id = id;
		// Even assigning an id counts as an update, so setting the id on a freshly initialized
		// object also calls setUpdated.
		setUpdated();
	}
	
	public String getDateAppointment() {
		return dateAppointment;
	}
	/**
	 * The appointment date is a String, stored as given without parsing.
	 */
	public void setDateAppointment(String dateAppointment) {
		this.dateAppointment = dateAppointment;
		setUpdated();
	}
	public Integer getStartTime() {
		return startTime;
	}
	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
		setUpdated();
	}
	public Integer getEndTime() {
		return endTime;
	}
	public void setEndTime(Integer endTime) {
		this.endTime = endTime;
		setUpdated();
	}
	public String getNoDossier() {
		return noDossier;
	}
	public void setNoDossier(String noDossier) {
		this.noDossier = noDossier;
		setUpdated();
	}
	public String getNoProf() {
		return noProf;
	}
	public void setNoProf(String noProf) {
		this.noProf = noProf;
		setUpdated();
	}
	public String getAppointmentText() {
		return appointmentText;
	}
	public void setAppointmentText(String appointmentText) {
		this.appointmentText = appointmentText;
		setUpdated();
	}
	public Integer getEtatRendezVous() {
		return etatRendezVous;
	}
	public void setEtatRendezVous(Integer etatRendezVous) {
		this.etatRendezVous = etatRendezVous;
		setUpdated();
	}
	public Integer getExamenAnnuel() {
		return examenAnnuel;
	}
	public void setExamenAnnuel(Integer examenAnnuel) {
		this.examenAnnuel = examenAnnuel;
		setUpdated();
	}
	public Integer getBtentatic() {
		return btentatic;
	}
	public void setBtentatic(Integer btentatic) {
		this.btentatic = btentatic;
		setUpdated();
	}
	public Integer getBeingModified() {
		return beingModified;
	}
	public void setBeingModified(Integer beingModified) {
		this.beingModified = beingModified;
		setUpdated();
	}
	public Integer getPresenceTypeExamen() {
		return presenceTypeExamen;
	}
	public void setPresenceTypeExamen(Integer presenceTypeExamen) {
		this.presenceTypeExamen = presenceTypeExamen;
		setUpdated();
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
		setUpdated();
	}
	public Integer getPresent() {
		return present;
	}
	public void setPresent(Integer present) {
		this.present = present;
		setUpdated();
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}
	public Integer getIcone() {
		return icone;
	}
	public void setIcone(Integer icone) {
		this.icone = icone;
		setUpdated();
	}
	public Integer getHeureVu() {
		return heureVu;
	}
	public void setHeureVu(Integer heureVu) {
		this.heureVu = heureVu;
		setUpdated();
	}
	public Integer getHeureArrivee() {
		return heureArrivee;
	}
	public void setHeureArrivee(Integer heureArrivee) {
		this.heureArrivee = heureArrivee;
		setUpdated();
	}
	public String getLastModification() {
		return lastModification;
	}
	public void setLastModification(String lastModification) {
		this.lastModification = lastModification;
		setUpdated();
	}
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof XPatientAppointment) {
			if (this.getId() == null) {
				// With no id, the decision is left to EditableDataObject's equals.
				equals = super.equals(obj);
			}
			else {
				// With an id, another XPatientAppointment matches when its hashCode equals this
				// one's. For an object with an id, that hash depends on the id alone.
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		}
		else {
			// For id 42 this is the String hash of "XPatientAppointment42", the class name
			// followed by the id's digits.
			hashCode = ("XPatientAppointment" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	
	@Override
	public String toString() {
		// The text comes from EditableDataObject's toString, not from any field of this class.
		return super.toString();
	}
	
	@Override
	public XPatientAppointment clone() {
		// Starts from the parent's clone and casts it, then assigns every field of this class on
		// the copy. The setters are not used, so no setUpdated call is made here.
		XPatientAppointment c = (XPatientAppointment)super.clone();
		c.id=this.id;
		c.dateAppointment=this.dateAppointment;
		c.startTime=this.startTime;
		c.endTime=this.endTime;
		c.noDossier=this.noDossier;
		c.noProf=this.noProf;
		c.appointmentText=this.appointmentText;
		c.etatRendezVous=this.etatRendezVous;
		c.examenAnnuel=this.examenAnnuel;
		c.btentatic=this.btentatic;
		c.beingModified=this.beingModified;
		c.presenceTypeExamen=this.presenceTypeExamen;
		c.location=this.location;
		c.present=this.present;
		c.note=this.note;
		c.icone=this.icone;
		c.heureVu=this.heureVu;
		c.heureArrivee=this.heureArrivee;
		c.lastModification=this.lastModification;
		return c;
	}
}
