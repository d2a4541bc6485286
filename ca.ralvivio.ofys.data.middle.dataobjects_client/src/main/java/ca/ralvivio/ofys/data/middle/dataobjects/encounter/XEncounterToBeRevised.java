/*
 * Marks an encounter as awaiting revision, holding an id, a supervisor stored as an Integer, a
 * deleted flag, a link to the next modification entry and the encounter. The setters for id,
 * supervisor, encounter and the deleted flag call the inherited setUpdated();
 * setIdNextModificationEntry does not. Equality and hashing follow the id once it is set, and the
 * superclass before that.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XEncounterToBeRevised extends EditableDataObject implements IEncounterRelated, IEncounterRelatedDelatableVersionnable
{
	private static final long serialVersionUID = 1L;

	private Integer	id;
	private Integer	supervisor;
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

	public Integer getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(Integer supervisor) {
		this.supervisor = supervisor;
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
	 * Only another XEncounterToBeRevised can be equal. A null id defers to the superclass;
	 * otherwise equal hash codes decide, so the same id means equal.
	 */
	@Override
	public boolean equals(Object obj) 
	{
		boolean equals = false;
		
		if (obj instanceof XEncounterToBeRevised)
		{
			if (this.getId() == null)
				equals = super.equals(obj);
			else
			    equals = this.hashCode() == obj.hashCode();			
		}
		return equals;
	}
	
	/**
	 * Example: id 3 gives Integer hash 3, which is appended to a fixed prefix, and the result is
	 * that string's hash; a null id uses the superclass hash.
	 */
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
	 * Copies every field, supervisor included, through setters. The encounter must be non-null
	 * because it is cloned. The status copy comes last so it overrides whatever the setters'
	 * setUpdated() calls left.
	 */
	@Override
	public XEncounterToBeRevised clone() 
	{
		XEncounterToBeRevised x = (XEncounterToBeRevised) super.clone();
		x.setId(this.id);
		x.setSupervisor(this.supervisor);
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
