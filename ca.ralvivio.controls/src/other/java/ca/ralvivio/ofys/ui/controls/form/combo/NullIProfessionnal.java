/*
 * Stands in for an IProfessionnal when there is no real one: it reports id -1, empty code and
 * getIsDeleted false, and its names and birth data come from a person built with two empty
 * strings. Most other getters return null or false and almost every setter does nothing, so the
 * object cannot be changed, saved or validated. setPerson is the only setter that stores a value,
 * and the name, first name, last name, gender and birth-date getters all read through that stored
 * person.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.data.middle.dataobjects.XIPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IProfessionnalFacturation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ISpeciality;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

final class NullIProfessionnal implements IProfessionnal {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by the constructor and replaceable through setPerson; the name and person-detail getters
	 * read it without a null check.
	 */
	private IPerson person;
	@Override
	public IProfessionnal clone() {
		return null;
	}
	/**
	 * The setId call has no effect, since setId is empty; the id of -1 comes from getId.
	 */
	public NullIProfessionnal() {
		this.setId(-1);
		final IPerson p = new XIPerson("", "");
		setPerson(p);
	}
	@Override
	public Integer getId() {
		// Always -1 whatever was passed to setId.
		return -1;
	}
	@Override
	public String getName() {
		// Read from the person, so it is whatever XIPerson builds from two empty strings unless
		// setPerson replaced the person.
		return person.getName();
	}
	@Override
	public ModificationStatusManager.ModificationStatus getModificationStatus() {
		return null;
	}
	@Override
	public boolean isDirty() {
		return false;
	}
	@Override
	public boolean isListenerEnabled() {
		return false;
	}
	/**
	 * Validation and save return null rather than a status object, so callers must not assume a
	 * result.
	 */
	@Override
	public IStatus valid() {
		return null;
	}
	@Override
	public IStatus validQuestion() {
		return null;
	}
	@Override
	public void setListenerEnabled(final boolean enable) {
		
	}
	@Override
	public void setModificationStatus(final ModificationStatusManager.ModificationStatus newStatus) {
		
	}
	@Override
	public MultiStatus save() {
		return null;
	}
	public String fullToString() {
		return null;
	}
	public void meModified() {

	}
	@Override
	public Integer getTag() {
		return null;
	}
	public boolean isStatusDeleted() {
		return false;
	}
	public boolean isChildrenUpdated() {
		return false;
	}
	public boolean isNeutral() {
		return false;
	}
	public boolean isNew() {
		return false;
	}
	@Override
	public boolean isNewOrNewUpdated() {
		return false;
	}
	public boolean isNewUpdated() {
		return false;
	}
	public boolean isNonExisting() {
		return false;
	}
	public boolean isUpdated() {
		return false;
	}
	public boolean isUpdatedOrder() {
		return false;
	}
	@Override
	public void setNeutral() {
		
	}
	@Override
	public void setDeleted() {
		
	}
	@Override
	public void setNew() {
		
	}
	public void setNewUpdated() {
		
	}
	@Override
	public void setTag() {
		
	}
	@Override
	public void setTag(final Integer tag) {
		
	}
	public Integer getVersion() {
		return null;
	}
	public void setVersion(final Integer version) {
		
	}
	@Override
	public void setUpdated() {
		
	}
	public void setUpdatedOrder() {
		
	}
	@Override
	public boolean equalsByTag(final IMinimalEditableDataObject other) {
		return false;
	}
	@Override
	public void initialize() {
		
	}
	/**
	 * Ignored; getId is fixed at -1.
	 */
	@Override
	public void setId(final Integer id) {
		
	}
	@Override
	public String getCode() {
		// An empty string rather than null, unlike the other text getters apart from the
		// name-based ones.
		return "";
	}
	@Override
	public void setCode(final String code) {
		
	}
	@Override
	public Integer getTypeProfessionnal() {
		return null;
	}
	@Override
	public void setType(final Integer type) {
		
	}
	@Override
	public Integer getOnCallLocation() {
		return null;
	}
	@Override
	public void setOnCallLocation(final Integer onCallLocation) {
		
	}
	@Override
	public Integer getIsTreatingProfessionnal() {
		return null;
	}
	@Override
	public void setIsTreatingProfessionnal(final Integer isTreatingProfessionnal) {
		
	}
	@Override
	public Integer getGestionAppointment() {
		return null;
	}
	@Override
	public void setGestionAppointment(final Integer gestionAppointment) {
		
	}
	@Override
	public String getEncounterHeader() {
		return null;
	}
	@Override
	public void setEncounterHeader(final String encounterHeader) {
		
	}
	@Override
	public IPerson getPerson() {
		return person;
	}
	@Override
	public void setPerson(final IPerson person) {
		this.person = person;
	}
	@Override
	public ISpeciality getSpeciality() {
		return null;
	}
	@Override
	public void setSpeciality(final ISpeciality speciality) {
		
	}
	@Override
	public IProfessionnalFacturation getProfessionnalFacturation() {
		return null;
	}
	@Override
	public void setProfessionnalFacturation(final IProfessionnalFacturation professionnalFacturation) {
		
	}
	/**
	 * Same value as getName, taken from the person.
	 */
	@Override
	public String getText() {
		return getName();
	}
	@Override
	public Integer getType() {
		return null;
	}
	/**
	 * These person getters call getPerson(), so they follow any person set through setPerson.
	 */
	@Override
	public String getFirstName() {
		return getPerson().getFirstName();
	}
	@Override
	public String getLastName() {
		return getPerson().getLastName();
	}
	@Override
	public String getGender() {
		return getPerson().getGender();
	}
	@Override
	public Calendar getBirthDate() {
		return getPerson().getBirthDate();
	}
	@Override
	public Integer getIdPerson() {
		return getPerson().getId();
	}
	@Override
	public LocalDate getLDBirthDate() {
		// Converts whatever birth date the person holds, using LocalDate.fromCalendar.
		return LocalDate.fromCalendar(getPerson().getBirthDate());
	}
	/**
	 * Always false, so this object never reports itself as deleted.
	 */
	@Override
	public Boolean getIsDeleted() {
		return false;
	}
	
}
