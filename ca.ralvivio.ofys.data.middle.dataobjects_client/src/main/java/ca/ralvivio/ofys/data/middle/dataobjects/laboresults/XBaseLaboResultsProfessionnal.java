/*
 * Carries a professional's lab result in public mutable fields: display text with and without the
 * patient, the patient, a flag, a set of statuses, the lab text id, the lab number, a PDF marker
 * and a year. The int id stores -1 for no id, and getId and setId translate that to and from null.
 * Hashing is built from the id, and equals compares hash codes, accepting both this class and
 * XLaboResultsProfessionnal. clone gives the copy its own status set and a cloned patient.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import java.util.EnumSet;

public final class XBaseLaboResultsProfessionnal
	implements IDataObject
{
	private static final long serialVersionUID = 1L;

	public int id; // -1 : no id
	
	public long entryDatetime;
	
	public String str;
	
	public String strWithoutPatient;
	
	public IPatient patient;
		
	public XLaboResultsFlag flag;
	
	/**
	 * Starts as an empty EnumSet, so the add and remove status methods work on a new object.
	 */
	public EnumSet<XLaboResultsProfessionnalStatus> status = EnumSet.noneOf(XLaboResultsProfessionnalStatus.class);
	
	public int idLabText;
	
	public String labNo;
	
	public boolean hasDocPdf;
	
	public Short year;

	@Override
	public Integer getId()
	{
		// Id 42 is returned as 42, while -1 becomes null, so setId(-1) and setId(null) read back
		// the same.
		return this.id == -1 ? null : new Integer(this.id);
	}

	@Override
	@Deprecated
	public void initialize()
	{
	
	}

	@Override
	public void setId(Integer id)
	{
		this.id = id == null ? -1 : id.intValue();
	}
	
	public String getStr()
	{
		return this.str;
	}
	
	public void setStr(String str) {
		this.str = str;
	}

	@Override
	public String toString()
	{
		return this.str;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (this == obj) {
			equals = true;
		} else if (obj instanceof XBaseLaboResultsProfessionnal || obj instanceof XLaboResultsProfessionnal) {
			equals = this.hashCode() == obj.hashCode();
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		int hashCode = 0;
		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			// With an id, the hash is that of a string; for example, id 42 hashes
			// "XLaboResultsProfessionnal42". Without an id, it falls back to the identity hash.
			hashCode = ("XLaboResultsProfessionnal" + this.getId()).hashCode();
		}
		return hashCode;
	}
	 
	@Override
	public XBaseLaboResultsProfessionnal clone()
	{
		try {
			// super.clone already copies every field, including idLabText, labNo, hasDocPdf and
			// year. Only patient and status get a copy of their own.
			XBaseLaboResultsProfessionnal c = (XBaseLaboResultsProfessionnal) super.clone();
			c.id = this.id;
			c.str = this.str;
			c.strWithoutPatient = this.strWithoutPatient;
			c.flag = this.flag;
			c.status = this.status == null ? null : EnumSet.copyOf(this.status);
			c.entryDatetime = this.entryDatetime;
			// The patient is cloned through IPatient, so the copy's patient can be changed apart
			// from the original's.
			c.patient = this.patient == null ? null : this.patient.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			// Turns the checked exception into an unchecked error, so callers of clone need no try
			// block.
			throw new InternalError(e.getMessage());
		}
	}

	public XLaboResultsFlag getFlag()
	{
		return this.flag;
	}

	public void setFlag(XLaboResultsFlag flag)
	{
		this.flag = flag;
	}

	public EnumSet<XLaboResultsProfessionnalStatus> getStatus()
	{
		return this.status;
	}

	public void setStatus(EnumSet<XLaboResultsProfessionnalStatus> status)
	{
		this.status = status;
	}

	public IPatient getPatient()
	{
		return this.patient;
	}

	public void setPatient(IPatient patient)
	{
		this.patient = patient;
	}

	public Long getEntryDatetime()
	{
		return this.entryDatetime;
	}

	public void setEntryDatetime(Long entryDatetime)
	{
		// Unboxes into the primitive field, so passing null throws NullPointerException.
		this.entryDatetime = entryDatetime;
	}

	public String getStrWithoutPatient()
	{
		return this.strWithoutPatient;
	}

	public void setStrWithoutPatient(String strWithoutPatient)
	{
		this.strWithoutPatient = strWithoutPatient;
	}
	
	public int getIdLabText() {
		return idLabText;
	}
	
	public void setIdLabText(int idLabText) {
		this.idLabText = idLabText;
	}
	
	public String getLabNo() {
		return labNo;
	}
	
	public void setLabNo(String labNo) {
		this.labNo = labNo;
	}
	
	public void removeXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus x)
	{
		// Edits the current status set in place, so a set handed to setStatus or taken from
		// getStatus sees the change.
		this.status.remove(x);
	}
	
	public void addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus x)
	{
		this.status.add(x);
	}
}
