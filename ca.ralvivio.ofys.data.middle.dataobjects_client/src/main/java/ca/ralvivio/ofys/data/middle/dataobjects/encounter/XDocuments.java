/*
 * Links a stored document to an encounter, recording its kind, the stored document's id, a
 * description, an entry date and a deleted flag. It exposes the document to the visualizer through
 * the document id and type. Once the row id is set, equality and hashing use only that id. Before
 * then, the hash uses the document id, encounter id and type when all three are present, and falls
 * back to the base class otherwise. The cache name is built from the class name, id and hash, so
 * it follows the same rule.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorObject;
import ca.ralvivio.ofys.data.middle.dataobjects.IVisualizatorTypeConverter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public final class XDocuments extends EditableDataObject implements IEncounterRelated, IVisualizatorObject
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private XDocumentType type;
	private String description;
	private Integer idDocument;
	private Boolean isDeleted;
	private LocalDate entryDate;
	private XBaseEncounter encounter;
	/**
	 * Free payload kept alongside the document; it plays no part in equality, hashing, toString or
	 * setUpdated.
	 */
	private Object data;

	@Override
	public Integer getId()
	{
		return this.id;
	}

	public void setId(final Integer id)
	{
		this.id = id;
		super.setUpdated();
	}

	public XDocumentType getType()
	{
		return this.type;
	}

	public void setType(final XDocumentType type)
	{
		this.type = type;
		super.setUpdated();
	}

	public Boolean getIsDeleted()
	{
		return this.isDeleted;
	}

	public void setIsDeleted(final Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
		super.setUpdated();
	}

	public LocalDate getEntryDate()
	{
		return this.entryDate;
	}

	public void setEntryDate(final LocalDate entryDate)
	{
		this.entryDate = entryDate;
		super.setUpdated();
	}

	@Override
	public XBaseEncounter getEncounter()
	{
		return this.encounter;
	}

	@Override
	public void setEncounter(final XBaseEncounter encounter)
	{
		this.encounter = encounter;
		super.setUpdated();
	}

	@Override
	public boolean equals(final Object obj)
	{
		boolean equals = false;
		if (obj instanceof XDocuments)
		{
			if (this.getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				// Any two saved documents with equal hash codes count as equal, so equality rests
				// on the id-based hash below.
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
			if (this.getIdDocument() != null && this.getEncounter() != null && this.getType() != null)
			{
				// The type enters through toString, which returns the localized message, so this
				// hash depends on the current message text.
				hashCode = ("new XDocuments " + this.getIdDocument() + ":" + this.getEncounter().getId() + ":" + this.getType()).hashCode();
			}
			else
			{
				hashCode = super.hashCode();
			}
		}
		else
		{
			// For example, id 42 gives the hash of the string XDocuments42.
			hashCode = ("XDocuments" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public XDocuments clone()
	{
		return (XDocuments) super.clone();
	}

	@Override
	public String toString()
	{
		return String.format("XDocuments [id=%s, type=%s, idDocument=%s, isDeleted=%s, entryDate=%s, encounter=%s]", this.id, this.type, this.idDocument, this.isDeleted, this.entryDate, this.encounter);
	}

	public Integer getIdDocument()
	{
		return this.idDocument;
	}

	/**
	 * This setter and setDescription do not call setUpdated, unlike the setters above.
	 */
	public void setIdDocument(final Integer idDocument)
	{
		this.idDocument = idDocument;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	@Override
	public Integer getDataObjectId()
	{
		return this.idDocument;
	}

	@Override
	public IVisualizatorTypeConverter getVisualizatorType()
	{
		return this.type;
	}

	@Override
	public String getCacheName()
	{
		return this.getClass().getName() + ":" + this.getId() + ":" + this.hashCode();
	}

	@Override
	public Integer getIdPatient()
	{
		// Always returns null, because this object carries no patient of its own.
		return null;
	}

	public final Object getData()
	{
		return this.data;
	}

	public final void setData(final Object data)
	{
		this.data = data;
	}
}
