/*
 * Holds a consultation request: target professional id, destination, note, severity, speciality, a
 * set of requested items, an expected-response date, an anchor id, an encounter link, and sets of
 * patient images and lab results. Most setters mark the object updated through
 * EditableDataObject's setUpdated, but setEncounter and setIsFromEform only assign. Identity
 * follows the id when present and the superclass otherwise. clone gives the copy its own three
 * collections, so a change to the copy's sets does not touch the original's.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.consultation;

import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnalSpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.IEncounterRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.IHaveAnAnchor;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBaseEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.util1.date.IPartialDate;

import java.util.EnumSet;
import java.util.HashSet;

public final class XConsultationRequest extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor {
	private static final long serialVersionUID = 1L;
	
	private Integer id, idAnchor, targetProfessionnal;
	
	private String destination, note;
	
	private XConsultationSeverity severity;
	
	private XProfessionnalSpeciality speciality;
	
	/**
	 * Starts empty and is never left null, because setItems replaces null with a new empty set.
	 */
	private EnumSet<XConsultationItem> items = EnumSet.noneOf(XConsultationItem.class);
	
	private XBaseEncounter encounter;

	private Boolean isFromEform;
	
	private IPartialDate responseExpectedBeforeDate;

	/**
	 * These are public and their getters return them directly, so adding or removing elements
	 * bypasses setUpdated.
	 */
	public HashSet<XBasePatientImage> patientImages = new HashSet<>();
	public HashSet<XBaseLaboResultsProfessionnal> laboResultsProfessionnals = new HashSet<>();
	
	@Override
	public Integer getId() {
		return this.id;
	}
	
	@Override
	public void setId(Integer id) {
		this.id = id;
		this.setUpdated();
	}
	
	public Integer getTargetProfessionnal() {
		return this.targetProfessionnal;
	}
	
	public void setTargetProfessionnal(Integer targetProfessionnal) {
		this.targetProfessionnal = targetProfessionnal;
		this.setUpdated();
	}
	
	public String getDestination() {
		return this.destination;
	}
	
	public void setDestination(String destination) {
		this.destination = destination;
		this.setUpdated();
	}
	
	public String getNote() {
		return this.note;
	}
	
	public void setNote(String note) {
		this.note = note;
		this.setUpdated();
	}
	
	public XConsultationSeverity getSeverity() {
		return this.severity;
	}
	
	public void setSeverity(XConsultationSeverity severity) {
		this.severity = severity;
		this.setUpdated();
	}
	
	/**
	 * With an id the result is 31 * (31 * 1 + "XConsultationRequest".hashCode()) + id.hashCode(),
	 * so equal ids give equal values. Without an id the superclass value is used.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		
		if (this.id != null) {
			result = prime * result + ("XConsultationRequest").hashCode();
			result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		} else {
			result = super.hashCode();
		}
		return result;
	}

	/**
	 * After the reference and type checks, equality is only a comparison of hashCode values, so
	 * two requests with the same id match whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof XConsultationRequest))
			return false;
		
		final XConsultationRequest other = (XConsultationRequest) obj;
		
		return (other.hashCode() == this.hashCode());
	}
	
	/**
	 * The three collections are copied as sets only. The images and lab results inside them are
	 * the same objects in the original and the copy.
	 */
	@Override
	public XConsultationRequest clone() {
		final XConsultationRequest c = (XConsultationRequest) super.clone();
		c.items = c.items.clone();
		c.patientImages = (HashSet<XBasePatientImage>) this.patientImages.clone();
		c.laboResultsProfessionnals = (HashSet<XBaseLaboResultsProfessionnal>) this.laboResultsProfessionnals.clone();
		return c;
	}
	
	@Override
	public XBaseEncounter getEncounter() {
		return this.encounter;
	}
	
	@Override
	public void setEncounter(XBaseEncounter encounter) {
		this.encounter = encounter;
	}
	
	/**
	 * Returns the live set, so changes made through it do not call setUpdated here.
	 */
	public EnumSet<XConsultationItem> getItems() {
		return this.items;
	}
	
	/**
	 * Null becomes a fresh empty set. Passing the instance already held does not mark the object
	 * updated. In every case the resulting set is handed to setListenerEnabledFor.
	 */
	public void setItems(EnumSet<XConsultationItem> items) {
		if (items == null) {
			this.items = EnumSet.noneOf(XConsultationItem.class);
			this.setUpdated();
		} else if (this.items != items) {
			this.items = items;
			this.setUpdated();
		}
		this.setListenerEnabledFor(this.items);
	}
	
	@Override
	public String toString() {
		return String.format("XConsultationRequest [id=%s, idAnchor=%s, severity=%s, targetProfessionnal=%s, destination=%s, note=%s, items=%s]", this.id, this.idAnchor, this.severity, this.targetProfessionnal, this.destination, this.note, this.items);
	}

	@Override
	public Integer getIdAnchor() {
		return this.idAnchor;
	}

	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
		this.setUpdated();
	}
	
	public XProfessionnalSpeciality getSpeciality() {
		return this.speciality;
	}

	/**
	 * setUpdated runs before the field is assigned here, the reverse of the order in the other
	 * setters.
	 */
	public void setSpeciality(XProfessionnalSpeciality speciality) {
		this.setUpdated();
		this.speciality = speciality;
	}
	
	public Boolean getIsFromEform() {
		return isFromEform;
	}

	public void setIsFromEform(Boolean isFromEform) {
		this.isFromEform = isFromEform;
	}
	
	public IPartialDate getResponseExpectedBeforeDate() {
		return responseExpectedBeforeDate;
	}

	public void setResponseExpectedBeforeDate(IPartialDate responseExpectedBeforeDate) {
		this.responseExpectedBeforeDate = responseExpectedBeforeDate;
		this.setUpdated();
	}

	public HashSet<XBasePatientImage> getPatientImages() {
		return patientImages;
	}
	
	public HashSet<XBaseLaboResultsProfessionnal> getLaboResultsProfessionnals() {
		return this.laboResultsProfessionnals;
	}

}
