/*
 * Contract for one result record. A type is described by code, name, unit and interval, and a site
 * by code and name. The value, flags and note are strings, with the patient held only as an
 * Integer id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ILaboResults 
{
	public Integer getId();
	public void setId(final Integer id);
	public Boolean getIsManual();
	public void setIsManual(final Boolean isManual);
	/**
	 * The entry datetime is a boxed Long rather than a Calendar, so it may be null.
	 */
	public Long getEntryDatetime();
	public void setEntryDatetime(final Long entryDatetime);
	public String getTypeCode();
	public void setTypeCode(final String typeCode);
	public String getTypeName();
	public void setTypeName(final String typeName);
	public String getTypeUnit();
	public void setTypeUnit(final String typeUnit);
	public String getTypeInterval();
	public void setTypeInterval(final String typeInterval);
	public String getSiteCode();
	public void setSiteCode(final String siteCode);
	public String getSiteName();
	public void setSiteName(final String siteName);
	public String getValue();
	public void setValue(final String value);
	public String getFlags();
	public void setFlags(final String flags);
	public String getNote();
	public void setNote(final String note);
	public Integer getIdPatient();
	public void setIdPatient(final Integer idPatient);
	/**
	 * clone is narrowed to return ILaboResults, so callers need no cast.
	 */
	public ILaboResults clone();
	public boolean equals(final Object o);
	public int hashCode();
	// this should create anything, but shouldn't assign any attributes other than what is provided by the copy, only primitive value.
	@Deprecated
	public void initialize();
	public String toString();
	/**
	 * isDeleted is a Boolean here, while ICity, ICountry and IProvince use Integer for the same
	 * property.
	 */
	public Boolean getIsDeleted();
	public void setIsDeleted(final Boolean value);
}
