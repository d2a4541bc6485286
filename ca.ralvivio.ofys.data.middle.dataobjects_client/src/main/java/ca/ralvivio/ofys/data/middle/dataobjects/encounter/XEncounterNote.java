/*
 * Holds one encounter note: its text, type, timestamp, author ids, deletion flag, parent encounter
 * and a set of labels. Every setter except setIdNextModificationEntry calls setUpdated() from
 * EditableDataObject, so any change, including adding or removing a label, flags the note as
 * modified. Equality and hashCode depend on the id once one is set, and defer to the superclass
 * before that.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

public final class XEncounterNote extends EditableDataObject implements IEncounterRelated, IEncounterRelatedDelatableVersionnable
{
	private static final long		serialVersionUID	= 1L;
	private Integer					id;
	private Integer					idNextModificationEntry;

	private Long					entryDatetime;
	private XNoteType				type;
	private String					note;
	private Boolean					isDeleted;
	private Integer					idUserAnchor;
	private Integer					professionnal;

	private XBaseEncounter			encounter;
	/**
	 * Changed in place by add and remove. setEncLabel stores the given set itself, so later
	 * changes to that set reach this note.
	 */
	public EnumSet<XEncounterLabel>	encLabel			= EnumSet.noneOf(XEncounterLabel.class);

	public EnumSet<XEncounterLabel> getEncLabel()
	{
		return encLabel;
	}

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

	@Override
	public Integer getId()
	{
		return id;
	}

	@Override
	public void setId(Integer id)
	{
		this.id = id;
		setUpdated();
	}

	public Integer getProfessionnal()
	{
		return professionnal;
	}

	public void setProfessionnal(Integer professionnal)
	{
		this.professionnal = professionnal;
		setUpdated();
	}

	public XNoteType getType()
	{
		return type;
	}

	public void setType(XNoteType type)
	{
		this.type = type;
		setUpdated();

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

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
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

	/**
	 * With an id, two notes are equal when their hash codes match; for two notes that both have
	 * ids, this means their ids are equal. Without an id, the superclass decides.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean equals = false;
		if (obj instanceof XEncounterNote)
		{
			if (getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	@Override
	public int hashCode()
	{
		int hashCode = 0;
		if (this.getId() == null)
		{
			hashCode = super.hashCode();
		}
		else
		{
			// Example: id 42 hashes the string made of the fixed prefix followed by "42", so equal
			// ids always give equal hashes.
			hashCode = ("XLifeHabit" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	/**
	 * Copies the label set so that the clone's labels can change without touching this note. The
	 * other fields are as the superclass clone leaves them.
	 */
	@Override
	public XEncounterNote clone()
	{
		XEncounterNote c = (XEncounterNote) super.clone();
		c.encLabel = encLabel == null ? null : encLabel.clone();
		return c;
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

	public Integer getIdUserAnchor()
	{
		return idUserAnchor;
	}

	public void setIdUserAnchor(Integer idUserAnchor)
	{
		this.idUserAnchor = idUserAnchor;
		setUpdated();
	}

}
