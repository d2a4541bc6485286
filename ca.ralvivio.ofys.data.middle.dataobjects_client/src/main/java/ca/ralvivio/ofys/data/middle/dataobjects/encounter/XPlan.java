/*
 * Holds one plan entry for a patient: a note, done and deleted flags, anchor and user-anchor ids,
 * entry and creation times in milliseconds, and encounter labels. It can be filled through
 * setters, most of which call setUpdated (setCreateDate does not). It can also be built in one
 * step from a CSummary.Plan, which parses that object's date strings into timestamps. Equality and
 * hashing follow the id once it is set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.util.Calendar;
import java.util.EnumSet;

public final class XPlan extends EditableDataObject implements IHaveAnAnchor {
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer idAnchor;
	private String note;
	private Boolean isDeleted;
	private Boolean isDone;
	private IPatient patient;
	private Integer idUserAnchor;
	private Long entryDate;
	private Long createDate;
	
	public EnumSet<XEncounterLabel> encLabel= EnumSet.noneOf(XEncounterLabel.class);
	public EnumSet<XEncounterLabel> getEncLabel() {
		return this.encLabel;
	}
	/**
	 * Keeps the passed set by reference, so a caller that goes on editing its set changes this
	 * plan's labels too.
	 */
	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
		setUpdated();
	}
	public void removeXEncounterLabel(XEncounterLabel x){
		this.encLabel.remove(x);
		setUpdated();
	}
	public void addXEncounterLabel(XEncounterLabel x){
		this.encLabel.add(x);
		setUpdated();
	}	

	public XPlan() {
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}
	
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}
	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient pt) {
		this.patient = pt;
		setUpdated();
	}
	public Integer getIdUserAnchor() {
		return idUserAnchor;
	}
	public void setIdUserAnchor(Integer idUserAnchor) {
		this.idUserAnchor = idUserAnchor;
		setUpdated();
	}
	/**
	 * A plan with no id defers to the parent's equals; with an id, equality is a hashCode match,
	 * where id 7 hashes the string XPlan7.
	 */
	@Override 
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XPlan) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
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
		} else {
			hashCode = ("XPlan" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	/**
	 * Only the label set is copied anew, and only when it is not null; every other field is
	 * whatever super.clone produced.
	 */
	@Override
	public XPlan clone() {
		XPlan copy = (XPlan) super.clone();
		if (copy.encLabel != null) {
			copy.encLabel = copy.encLabel.clone();
		}
		return copy;
	}
	
	@Override
	public Integer getIdAnchor() {
		return idAnchor;
	}

	public void setIdAnchor(final Integer idAnchor) {
		this.idAnchor = idAnchor;
		setUpdated();
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}
	public Boolean getIsDone() {
		return isDone;
	}
	public void setIsDone(Boolean isDone) {
		this.isDone = isDone;
		setUpdated();
	}
	public Long getEntryDate() {
		return entryDate;
	}
	public void setEntryDate(Long entryDate) {
		this.entryDate = entryDate;
		setUpdated();
	}
	public Long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}
	@Override
	public String toString() {
		return "XPlan [id=" + id + ", idAnchor=" + idAnchor + ", note=" + note + ", isDeleted=" + isDeleted
				+ ", isDone=" + isDone + ", patient=" + patient + ", date=" + createDate + "]";
	}
	/**
	 * Copies an incoming CSummary.Plan, parsing its date strings here and taking its other fields
	 * over directly.
	 */
	public XPlan(CSummary.Plan plan) {
		this.id = plan.id;
		// An entry date is derived only for a plan with no id; a plan that already has one keeps
		// entryDate null.
		if (this.id == null) {
		
			if (StringUtils.isNotEmpty(plan.entryDateS)) {
				// The character class strips slashes, spaces, colons and hyphens before parsing.
				// If DateUtil returns no Calendar the entry date becomes null, while an empty
				// string falls back to the current time instead.
				Calendar dataStringToCalendar = DateUtil.dataStringToCalendar(plan.entryDateS.replaceAll("[// /:/-]", ""));
				this.entryDate = dataStringToCalendar == null ? null : Long.valueOf(dataStringToCalendar.getTimeInMillis());				
			} else {
				this.entryDate = Calendar.getInstance().getTimeInMillis();	
			}
		}
		// The creation date is derived for every plan regardless of id, with the same stripping,
		// null on parse failure and current-time fallback.
		if (StringUtils.isNotEmpty(plan.createDateS)) {
				Calendar dataStringToCalendar = DateUtil.dataStringToCalendar(plan.createDateS.replaceAll("[// /:/-]", ""));
				createDate = dataStringToCalendar == null ? null : Long.valueOf(dataStringToCalendar.getTimeInMillis());
		} else {
				createDate = Calendar.getInstance().getTimeInMillis();
		}
		
		this.idAnchor = plan.idAnchor;
		// Null and false flags from the source both become false, so these two fields are never
		// null after this constructor.
		this.isDeleted = Boolean.TRUE.equals(plan.isDeletedB) ? true : false;			
		this.isDone = Boolean.TRUE.equals(plan.isDoneB) ? true : false;
		this.note = plan.note;
		this.patient = plan.patientTemp;
		this.idUserAnchor = plan.idUserAnchor;
		
		
	}  
	
}
