/*
 * Holds one respiration reading tied to an encounter, with the time the sign was taken, a note, an
 * entry time, an anchor id, a deleted flag and a set of encounter labels. Most setters call the
 * inherited setUpdated() after storing their value; setIdNextModificationEntry and setIsFromEform
 * do not. Identity follows the id once it is set, and clone gives the copy its own label set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

public final class XFrequency extends EditableDataObject implements IEncounterRelated, IHaveAnAnchor, IEncounterRelatedDelatableVersionnable
{
	private static final long serialVersionUID = 1L;

	private Integer	id;
	private Integer	idAnchor;
	private Integer	idNextModificationEntry;
	private Integer	respiration;
	private Long	timeVitalSign;
	private String	note;
	private Long	entryDatetime;
	private Boolean	isDeleted;
	private Boolean isFromEform;

	private XBaseEncounter encounter;

    /**
     * Public and mutable. It starts as an empty set rather than null, so the add and remove
     * helpers work on a new object.
     */
    public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
    
	public EnumSet<XEncounterLabel> getEncLabel()
	{
		return encLabel;
	}

	/**
	 * Keeps the caller's set itself, not a copy, so the caller's later changes show up here. After
	 * a null is passed, addXEncounterLabel and removeXEncounterLabel throw NullPointerException.
	 */
	public void setEncLabel(EnumSet<XEncounterLabel> status)
	{
		this.encLabel = status;
		setUpdated();
	}
	
	public void removeXEncounterLabel(XEncounterLabel x)
	{
		this.encLabel.remove(x);
		setUpdated();
	}
	
	public void addXEncounterLabel(XEncounterLabel x)
	{
		this.encLabel.add(x);
		setUpdated();
	}

	/**
	 * Deprecated and does nothing.
	 */
	@Override
    @Deprecated
	public void initialize()
	{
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

	public Integer getRespiration()
	{
		return respiration;
	}

	public void setRespiration(Integer respiration)
	{
		this.respiration = respiration;
		setUpdated();
	}

	public Long getTimeVitalSign()
	{
		return timeVitalSign;
	}

	public void setTimeVitalSign(Long timeVitalSign)
	{
		this.timeVitalSign = timeVitalSign;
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
	public Boolean getIsDeleted()
	{
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
		setUpdated();
	}

	/**
	 * Only another XFrequency can be equal. A null id defers to the superclass; otherwise hash
	 * codes alone decide.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		boolean equals = false;
		
		if (obj instanceof XFrequency)
		{
			if (this.getId() == null)
				equals = super.equals(obj);
			else
			    equals = this.hashCode() == obj.hashCode();			
		}
		return equals;
	}
	
	/**
	 * Example: id 12 gives the string "XFrequency12" and then that string's hash, which equals
	 * compares when an id is set.
	 */
	@Override
	public int hashCode() 
	{
		int hashCode = 0;
		
		if (this.getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XFrequency" + this.getId().hashCode()).hashCode();
		
		return hashCode;
	}
	
	/**
	 * EnumSet.clone produces an independent set, so adding or removing labels on either object
	 * does not affect the other; a null set stays null.
	 */
	@Override
	public XFrequency clone() 
	{
		XFrequency c;

		c = (XFrequency) super.clone();
		c.encLabel = encLabel == null ? null : encLabel.clone();

		return c;
	}
	
	/**
	 * Formats encounter with %s, so this calls the encounter's own toString; the label set and
	 * isFromEform are not shown.
	 */
	@Override
	public String toString() {
		return String.format("XFrequency [id=%s, idAnchor=%s, respiration=%s, timeVitalSign=%s, note=%s, entryDatetime=%s, isDeleted=%s, encounter=%s]", id, idAnchor, respiration,
					timeVitalSign, note, entryDatetime, isDeleted, encounter);
	}

	public Long getEntryDatetime()
	{
		return entryDatetime;
	}

	public void setEntryDatetime(Long entryDatetime)
	{
		this.entryDatetime = entryDatetime;
		setUpdated();
	}

	@Override
	public XBaseEncounter getEncounter()
	{
		return encounter;
	}
	
	@Override
	public void setEncounter(XBaseEncounter encounter)
	{
		this.encounter = encounter;
		setUpdated();
	}

	@Override
	public Integer getIdAnchor()
	{
		return idAnchor;
	}
	
	public void setIdAnchor(Integer idAnchor)
	{
		this.idAnchor = idAnchor;
		setUpdated();
	}
	
	@Override
	public final Integer getIdNextModificationEntry()
	{
		return idNextModificationEntry;
	}
	
	public final void setIdNextModificationEntry(Integer idNextModificationEntry)
	{
		this.idNextModificationEntry = idNextModificationEntry;
	}
    public Boolean getIsFromEform() {
    	return this.isFromEform;
    }

    public void setIsFromEform(Boolean isFromEform) {
    	this.isFromEform = isFromEform;
    }
}
