/*
 * Holds one diagnosis recorded against an encounter: the coded diagnosis, its status, an entry
 * date, a free-text note and a deleted flag, plus the id of a following modification entry. The
 * setters store the value and then call setUpdated on the editable base class, so callers should
 * change fields through setters to keep the object marked as edited. clone copies through the base
 * class and then gives the copy its own diagnostic code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.LocalDate;

public final class XDiagnosticEnc extends EditableDataObject implements IEncounterRelated, IEncounterRelatedDelatableVersionnable
{
	private static final long serialVersionUID = 1L;
	private Integer id;
	private Integer idNextModificationEntry;
	private LocalDate entryDate;
	private String note;
	private Boolean isDeleted;

	private XBaseEncounter encounter;

	private XCode diagnosticCode;

	/**
	 * New diagnoses start as CONFIRMED until setStatus says otherwise; setStatus does not stop a
	 * null status from being set.
	 */
	private XDiagnosticStatus status = XDiagnosticStatus.CONFIRMED;

	public Integer getId()
	{
		return this.id;
	}

	public XCode getDiagnosticCode()
	{
		return this.diagnosticCode;
	}

	public void setDiagnosticCode(final XCode diagnosticCode)
	{
		this.diagnosticCode = diagnosticCode;
		super.setUpdated();
	}

	public LocalDate getEntryDate()
	{
		return this.entryDate;
	}

	public String getNote()
	{
		return this.note;
	}

	public Boolean getIsDeleted()
	{
		return this.isDeleted;
	}

	public XBaseEncounter getEncounter()
	{
		return this.encounter;
	}

	public void setId(final Integer id)
	{
		this.id = id;
		super.setUpdated();
	}

	public void setEntryDate(final LocalDate entryDate)
	{
		this.entryDate = entryDate;
		super.setUpdated();
	}

	public void setNote(final String note)
	{
		this.note = note;
		super.setUpdated();
	}

	public void setIsDeleted(final Boolean isDeleted)
	{
		this.isDeleted = isDeleted;
		super.setUpdated();
	}

	public void setEncounter(final XBaseEncounter encounter)
	{
		this.encounter = encounter;
		super.setUpdated();
	}

	public XDiagnosticStatus getStatus()
	{
		return this.status;
	}

	public void setStatus(final XDiagnosticStatus status)
	{
		this.status = status;
		super.setUpdated();
	}

	@Override
	public String toString()
	{
		return String.format("XDiagnosticEnc [id=%s, entryDate=%s, note=%s, isDeleted=%s, encounter=%s, diagnosticCode=%s, status=%s]", this.id, this.entryDate, this.note, this.isDeleted, this.encounter,
				this.diagnosticCode, this.status);
	}

	@Override
	public XDiagnosticEnc clone()
	{
		final XDiagnosticEnc c = (XDiagnosticEnc) super.clone();
		// The code is cloned so that edits to the copy's code do not reach the original; a null
		// code stays null.
		c.diagnosticCode = this.diagnosticCode == null ? null : this.diagnosticCode.clone();
		return c;
	}

	@Override
	public final Integer getIdNextModificationEntry()
	{
		return this.idNextModificationEntry;
	}

	/**
	 * This setter does not call setUpdated, so changing only this id does not mark the object as
	 * edited.
	 */
	public final void setIdNextModificationEntry(final Integer idNextModificationEntry)
	{
		this.idNextModificationEntry = idNextModificationEntry;
	}
}
