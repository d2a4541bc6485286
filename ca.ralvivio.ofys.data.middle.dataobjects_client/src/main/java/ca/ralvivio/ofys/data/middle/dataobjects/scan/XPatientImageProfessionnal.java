package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.EnumSet;

/**
 * The Class XPatientImageProfessionnal.
 */
public final class XPatientImageProfessionnal extends EditableDataObject
{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The id. */
	public Integer id;

	/** The professionnal. */
	public Integer professionnal;

	/** The note. */
	public String note;

	/** The status. */
	public EnumSet<XPatientImageProfessionnalStatus> status = EnumSet.noneOf(XPatientImageProfessionnalStatus.class);

	/** The date assigned. */
	public Long dateAssigned;

	/** The seen datetime. */
	public Long seenDatetime;

	/** The signedDatetime. */
	public Long signedDatetime;

	/**
	 * Instantiates a new x patient image professionnal.
	 */
	public XPatientImageProfessionnal()
	{
		super();
	}

	@Override
	public void initialize()
	{
		// A new assignment starts with an empty note and UNSEEN as its only status, and is marked
		// new.
		this.note = "";
		this.status.clear();
		this.status.add(XPatientImageProfessionnalStatus.UNSEEN);
		this.setNew();
	}

	/**
	 * @param date the date to set
	 */
	public void setDateAssigned(
			final Long date)
	{
		this.dateAssigned = date;
		this.setUpdated();
	}

	/**
	 * @param date the date to set
	 */
	public void setSeenDatetime(
			final Long date)
	{
		this.seenDatetime = date;
		this.setUpdated();
	}

	/**
	 * @return the id
	 */
	@Override
	public Integer getId()
	{
		return this.id;
	}

	/**
	 * @param id the id to set
	 */
	@Override
	public void setId(
			final Integer id)
	{
		this.id = id;
		this.setUpdated();
	}

	/**
	 * @return the status
	 */
	public EnumSet<XPatientImageProfessionnalStatus> getStatus()
	{
		// Returns the live set. Change it through the add and remove methods so the entry is
		// marked updated.
		return this.status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(
			final EnumSet<XPatientImageProfessionnalStatus> status)
	{
		// The given set is stored as is, not copied.
		this.status = status;
		this.setUpdated();
	}

	/**
	 * @return the note
	 */
	public String getNote()
	{
		return this.note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(
			final String note)
	{
		this.note = note;
		this.setUpdated();
	}

	/**
	 * @return the date
	 */
	public Long getDateAssigned()
	{
		return this.dateAssigned;
	}

	/**
	 * @return the seenDatetime
	 */
	public Long getSeenDatetime()
	{
		return this.seenDatetime;
	}

	/**
	 * Gets the professionnal.
	 *
	 * @return the professionnal
	 */
	public Integer getProfessionnal()
	{
		return this.professionnal;
	}

	/**
	 * Sets the professionnal.
	 *
	 * @param professionnal the professionnal to set
	 */
	public void setProfessionnal(
			final Integer professionnal)
	{
		this.professionnal = professionnal;
		this.setUpdated();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(
			final Object obj)
	{
		boolean equals = false;
		// With an id, equality compares hashes derived from the id; without one it falls back to
		// the inherited equality.
		if (obj instanceof XPatientImageProfessionnal)
			if (this.getId() == null)
				equals = super.equals(obj);
			else
				equals = this.hashCode() == obj.hashCode();
		return equals;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		int hashCode = 0;
		if (this.getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XPatientImageProfessionnal" + this.getId().hashCode()).hashCode();
		return hashCode;
	}

	@Override
	public XPatientImageProfessionnal clone()
	{
		XPatientImageProfessionnal c = (XPatientImageProfessionnal) super.clone();
		c.id = this.id;
		// The status set is copied so status changes on the clone leave the original alone.
		c.status = this.status.clone();
		c.note = this.note;
		c.dateAssigned = this.dateAssigned;
		c.seenDatetime = this.seenDatetime;
		c.professionnal = this.professionnal;
		return c;
	}

	/**
	 * @return the signedDatetime
	 */
	public Long getSignedDatetime()
	{
		return this.signedDatetime;
	}

	/**
	 * @param signedDatetime the signedDatetime to set
	 */
	public void setSignedDatetime(
			Long signedDatetime)
	{
		this.signedDatetime = signedDatetime;
		this.setUpdated();
	}

	/**
	 * @param x
	 */
	public void removeXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus x)
	{
		this.status.remove(x);
		this.setUpdated();
	}

	/**
	 * @param x
	 */
	public void addXPatientImageProfessionnalStatus(XPatientImageProfessionnalStatus x)
	{
		this.status.add(x);
		this.setUpdated();
	}

	@Override
	public String toString()
	{
		// Empty when no professional is set; otherwise the id and the note, where a null note
		// prints as "null".
		return this.getProfessionnal() == null ? "" : this.getProfessionnal().toString() + " " + this.getNote();
	}
}
