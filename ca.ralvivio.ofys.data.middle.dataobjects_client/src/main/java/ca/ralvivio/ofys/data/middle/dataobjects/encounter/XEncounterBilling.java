/*
 * Stores the billing data of one encounter: a diagnosis code, an entry date held as a Long, a
 * note, three cod/ctx string pairs, a billing time and a deleted flag. Each setter stores the
 * value and then calls setUpdated on the editable base class. Equality and hashing depend on the
 * row id. Without an id, both defer to the base class; with one, two billing objects are equal
 * when their id-based hash codes match.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

public final class XEncounterBilling extends EditableDataObject implements IEncounterRelated
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private String dxcode;
	/**
	 * Held as a plain Long rather than a LocalDate as in XDiagnosticEnc and XDocuments; its unit
	 * is not fixed in this class.
	 */
	private Long entryDate;
	private String note;
	private Boolean isDeleted;

	private String cod1;
	private String ctx1;
	private String cod2;
	private String ctx2;
	private String cod3;
	private String ctx3;
	private Long timeBilling;

	private XBaseEncounter encounter;

	public Integer getId()
	{
		return this.id;
	}

	public void setId(final Integer id)
	{
		this.id = id;
		super.setUpdated();
	}

	public String getDxcode()
	{
		return this.dxcode;
	}

	public void setDxcode(final String dxcode)
	{
		this.dxcode = dxcode;
		super.setUpdated();
	}

	public Long getEntryDate()
	{
		return this.entryDate;
	}

	public void setEntryDate(final Long entryDate)
	{
		this.entryDate = entryDate;
		super.setUpdated();
	}

	public String getCod1()
	{
		return this.cod1;
	}

	public void setCod1(final String cod1)
	{
		this.cod1 = cod1;
		super.setUpdated();
	}

	public String getCtx1()
	{
		return this.ctx1;
	}

	public void setCtx1(final String ctx1)
	{
		this.ctx1 = ctx1;
		super.setUpdated();
	}

	public String getCod2()
	{
		return this.cod2;
	}

	public void setCod2(final String cod2)
	{
		this.cod2 = cod2;
		super.setUpdated();
	}

	public String getCtx2()
	{
		return this.ctx2;
	}

	public void setCtx2(final String ctx2)
	{
		this.ctx2 = ctx2;
		super.setUpdated();
	}

	public String getCod3()
	{
		return this.cod3;
	}

	public void setCod3(final String cod3)
	{
		this.cod3 = cod3;
		super.setUpdated();
	}

	public String getCtx3()
	{
		return this.ctx3;
	}

	public void setCtx3(final String ctx3)
	{
		this.ctx3 = ctx3;
		super.setUpdated();
	}

	public Long getTimeBilling()
	{
		return this.timeBilling;
	}

	public void setTimeBilling(final Long timeBilling)
	{
		this.timeBilling = timeBilling;
		super.setUpdated();
	}

	public String getNote()
	{
		return this.note;
	}

	public void setNote(final String note)
	{
		this.note = note;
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
		if (obj instanceof XEncounterBilling)
		{
			if (this.getId() == null)
			{
				equals = super.equals(obj);
			}
			else
			{
				// Compares hash codes only, so once an id is set the result rests on the string
				// hash below.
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
			// The hash is that of a fixed prefix followed by the id's digits; id 12 gives the hash
			// of the prefix followed by 12.
			hashCode = ("XLifeHabit" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public XEncounterBilling clone()
	{
		// Relies entirely on the base class copy and clones no field here, so the encounter
		// reference is whatever that copy keeps.
		return (XEncounterBilling) super.clone();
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
}
