/*
 * Holds one reason attached to an encounter: a free-text reason plus an optional coded visit
 * reason held as an XCode. Each setter stores its value and then calls the inherited setUpdated().
 * The classification getters all read the same visitReason. Each returns that code's code, short
 * description or long description only when its classification matches the one the getter is for.
 * So for any non-null code, at most one family of getters gives non-null results. Identity follows
 * the id once it is set, and falls back to the superclass before that.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XEncounterRaison extends EditableDataObject implements IEncounterRelated, IEncounterRaison
{
	private static final long serialVersionUID = 1L;

	private Integer		id;
	private Boolean		isDeleted;
	
	private XBaseEncounter		encounter;
	
	/**
	 * Free text kept apart from visitReason; neither value is derived from the other.
	 */
	private String 		reason ;
	
	/**
	 * The single source for getIdVisitReason, getClassificationVisitReason and every
	 * classification-specific getter below; while it is null, all of them return null.
	 */
	private XCode			visitReason;
	
	@Override
	public Integer getId()
	{
		return id;
	}

	@Override
	public void	setId(Integer id)
	{
		this.id = id;
		setUpdated();
	}
	
	public String getReason()
	{
		return reason;
	}
	
	public void setReason(String reason)
	{
		this.reason = reason;
		setUpdated();
	}

	@Override
	public void setVisitReason(XCode reason)
	{
		this.visitReason = reason;
		setUpdated();
	}

	@Override
	public XCode getVisitReason()
	{
		return this.visitReason;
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
	
	/**
	 * Only another XEncounterRaison can be equal. With a null id this defers to the superclass.
	 * With an id set, equality comes down to comparing hash codes, so two instances with the same
	 * id compare equal whatever their other fields hold.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		
		if (obj instanceof XEncounterRaison)
		{
			if (this.getId() == null)
				equals = super.equals(obj);
			else
			    equals = this.hashCode() == obj.hashCode();			
		}
		return equals;
	}

	/**
	 * Must stay in step with equals, which compares these values. Example: id 7 gives Integer hash
	 * 7, then the string "XEncounterRaison7", then that string's hash.
	 */
	@Override
	public int hashCode()
	{
		int hashCode = 0;
		
		if (this.getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XEncounterRaison" + this.getId().hashCode()).hashCode();
		
		return hashCode;
	}

	/**
	 * Returns the superclass copy cast to this type; no field here is copied separately.
	 */
	@Override
	public XEncounterRaison clone()
	{
		return (XEncounterRaison)super.clone();
	}

	@Override
	public String toString() {
		return String.format("XLifeHabit [id=%s, encounter=%s]", id, encounter);
	}

	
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
	 * A set visitReason must have a non-null classification, because its id field is read
	 * directly; with no visit reason the result is null.
	 */
	@Override
	public String getClassificationVisitReason()
	{
		return this.visitReason == null ? null : this.visitReason.getClassification().id;
	}

	@Override
	public Integer getIdVisitReason()
	{
		return this.visitReason == null ? null : this.visitReason.getId();
	}

	/**
	 * Calling equals on the constant rather than on getClassification() means a visit reason whose
	 * classification is null gives null here, by the equals contract, instead of throwing.
	 */
	@Override
	public String getCciCode()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CCI.equals(this.visitReason.getClassification()))
			return this.visitReason.getCode();
		
		return null;
	}

	@Override
	public String getCciDescrShort()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CCI.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionShort();
		
		return null;
	}

	@Override
	public String getCciDescrLong()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CCI.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionLong();
		
		return null;
	}

	/**
	 * Same pattern as the CCI getters, keyed on CIM10; a code of any other classification yields
	 * null.
	 */
	@Override
	public String getCim10Code()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CIM10.equals(this.visitReason.getClassification()))
			return this.visitReason.getCode();
		
		return null;
	}

	@Override
	public String getCim10DescrShort()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CIM10.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionShort();
		
		return null;
	}

	@Override
	public String getCim10DescrLong()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CIM10.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionLong();
		
		return null;
	}

	/**
	 * Same pattern keyed on CIM9.
	 */
	@Override
	public String getCim9Code()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CIM9.equals(this.visitReason.getClassification()))
			return this.visitReason.getCode();
		
		return null;
	}

	@Override
	public String getCim9DescrShort()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CIM9.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionShort();
		
		return null;
	}

	@Override
	public String getCim9DescrLong()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.CIM9.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionLong();
		
		return null;
	}

	/**
	 * Same pattern keyed on ICPC2. Together the four families cover CCI, CIM10, CIM9 and ICPC2,
	 * and any other classification makes all twelve getters return null.
	 */
	@Override
	public String getIcpc2Code()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.ICPC2.equals(this.visitReason.getClassification()))
			return this.visitReason.getCode();
		
		return null;
	}

	@Override
	public String getIcpc2DescrShort()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.ICPC2.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionShort();
		
		return null;
	}

	@Override
	public String getIcpc2DescrLong()
	{
		if (this.visitReason == null)
			return null;
		
		if (XCodeClassification.ICPC2.equals(this.visitReason.getClassification()))
			return this.visitReason.getDescriptionLong();
		
		return null;
	}
	
}
