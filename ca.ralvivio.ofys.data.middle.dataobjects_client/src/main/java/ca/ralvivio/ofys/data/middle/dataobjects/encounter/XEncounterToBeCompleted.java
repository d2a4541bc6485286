/*
 * Marks an encounter as still to be completed, carrying an id, a deleted flag, a link to the next
 * modification entry and the encounter itself. The setters for id, encounter and the deleted flag
 * call the inherited setUpdated(); setIdNextModificationEntry does not. Equality follows the id
 * once it is set, and the superclass before that.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XEncounterToBeCompleted extends EditableDataObject implements IEncounterRelated, IEncounterRelatedDelatableVersionnable
{
	private static final long serialVersionUID = 1L;

	private Integer	id;
	private Integer	idNextModificationEntry;
	private Boolean	isDeleted;

	private XBaseEncounter encounter;

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	@Override
	public XBaseEncounter getEncounter() {
		return encounter;
	}
	
	@Override
	public void setEncounter(XBaseEncounter encounter) {
		this.encounter = encounter;
		setUpdated();
	}

	/**
	 * Only another XEncounterToBeCompleted can be equal. With an id set, equality reduces to equal
	 * hash codes, which hashCode derives from the id alone.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		boolean equals = false;
		
		if (obj instanceof XEncounterToBeCompleted)
		{
			if (this.getId() == null)
				equals = super.equals(obj);
			else
			    equals = this.hashCode() == obj.hashCode();			
		}
		return equals;
	}
	
	@Override
	public int hashCode() 
	{
		int hashCode = 0;
		
		if (this.getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XLifeHabit" + this.getId().hashCode()).hashCode();
		
		return hashCode;
	}
	
	/**
	 * The encounter must be non-null, since it is cloned rather than shared. The modification
	 * status is copied last, so the clone ends with the original's status after each setter above
	 * has called setUpdated().
	 */
	@Override
	public XEncounterToBeCompleted clone() 
	{
		XEncounterToBeCompleted x = (XEncounterToBeCompleted) super.clone();
		x.setId(this.id);
		x.setIdNextModificationEntry(this.idNextModificationEntry);
		x.setIsDeleted(this.isDeleted);
		x.setEncounter(this.encounter.clone());
		x.modificationStatus.plain_set(this.getModificationStatus());
		return x;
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

}
