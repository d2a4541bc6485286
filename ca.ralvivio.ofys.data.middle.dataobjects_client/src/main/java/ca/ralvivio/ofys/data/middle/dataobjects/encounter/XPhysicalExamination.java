/*
 * Holds one physical-examination entry of an encounter: a note, timestamps, anchor and
 * next-modification ids, deletion and eform flags, and a set of encounter labels. Most setters
 * call the inherited setUpdated after writing, so the change is flagged; setIsFromEform and
 * setIdNextModificationEntry do not. Identity follows the id once one is set, and before that it
 * falls back to the parent class's equals and hashCode.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

public final class XPhysicalExamination extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable {

	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer idAnchor;
	private Integer idNextModificationEntry;
	private String note;
	private Boolean isDeleted;
	
	public Long timeVitalSign;
	private Long entryDatetime;
	
	private XBaseEncounter encounter;
	
	private Boolean isFromEform;
	
	/**
	 * Starts empty rather than null, so the add and remove methods below work on a freshly built
	 * object.
	 */
	public EnumSet<XEncounterLabel> encLabel= EnumSet.noneOf(XEncounterLabel.class);
	public EnumSet<XEncounterLabel> getEncLabel() {
		return this.encLabel;
	}
	/**
	 * Stores the given set itself, not a copy, so later edits the caller makes to that set show up
	 * here without setUpdated being called.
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

	
	
	@Override
	@Deprecated
	public void initialize() {
		
	}
	
	public Boolean getIsFromEform() {
		return isFromEform;
	}

	public void setIsFromEform(Boolean isFromEform) {
		this.isFromEform = isFromEform;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
		setUpdated();
	}

	@Override
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}
	
	/**
	 * With an id, two objects are equal when their hashCode values match; ids 5 and 5 both hash
	 * the string XPhysicalExamination5.
	 */
	@Override
	public boolean equals(final Object obj) {
		boolean equals = false;
		if (obj instanceof XPhysicalExamination) {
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
			hashCode = ("XPhysicalExamination" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}
	/**
	 * The listed fields are reassigned after super.clone. The label set gets its own EnumSet copy,
	 * so adding or removing labels on the clone leaves the original untouched.
	 */
	@Override
	public XPhysicalExamination clone() {
		XPhysicalExamination c = (XPhysicalExamination) super.clone();
		c.id = this.id;
		c.idAnchor = this.idAnchor;
		c.note = this.note;
		c.isDeleted = this.isDeleted;
		c.timeVitalSign = this.timeVitalSign;
		c.entryDatetime = this.entryDatetime;
		c.encLabel= this.encLabel.clone();
		return c;
	}

	public Long getTimeVitalSign() {
		return timeVitalSign;
	}

	public void setTimeVitalSign(Long timeVitalSign) {
		this.timeVitalSign = timeVitalSign;
		setUpdated();
	}

	public Long getEntryDatetime() {
		return entryDatetime;
	}
	
	public void setEntryDatetime(Long entryDatetime) {
		this.entryDatetime = entryDatetime;
		setUpdated();
	}

	
	@Override
	public XBaseEncounter getEncounter() {
		return encounter;
	}

	@Override
	public void setEncounter(final XBaseEncounter encounter) {
		this.encounter = encounter;
		setUpdated();
	}
	
	/**
	 * Shows only the encounter's id, or null when no encounter is set, and leaves out
	 * timeVitalSign and the eform flag.
	 */
	@Override
	public String toString() {
		return String.format(
				"XPhysicalExamination [id=%s, idAnchor=%s, note=%s, isDeleted=%s, entryDatetime=%s, encounter=%s]",
				id, idAnchor, note, isDeleted, entryDatetime, encounter == null ? null : encounter.getId());
	}

	@Override
	public Integer getIdAnchor() {
		return idAnchor;
	}

	public void setIdAnchor(Integer idAnchor) {
		this.idAnchor = idAnchor;
		setUpdated();
	}
	@Override
	public final Integer getIdNextModificationEntry() {
		return this.idNextModificationEntry;
	}
	public final void setIdNextModificationEntry(Integer idNextModificationEntry) {
		this.idNextModificationEntry = idNextModificationEntry;
	}

	

}
