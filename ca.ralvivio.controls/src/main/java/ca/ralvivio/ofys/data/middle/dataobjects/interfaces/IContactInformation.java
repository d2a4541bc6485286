/*
 * One contact entry for an IPerson: a type code, the contact text, a note and a formatted
 * telephone string.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface IContactInformation 
{
	public Integer getId();
	public void setId(final Integer value);
	public Integer getTypeContact();
	public void setTypeContact(final Integer value);
	public String getContact();
	public void setContact(final String value);
	public String getNote();
	public void setNote(final String value);
	/**
	 * isFirst is a boxed Boolean and may be null. getNextContact returns another
	 * IContactInformation, so entries can point to one another.
	 */
	public Boolean getIsFirst();
	public void setIsFirst(final Boolean value);
	public IPerson getPerson();
	public void setPerson(final IPerson value);
	public IContactInformation getNextContact();
	public void setNextContact(final IContactInformation value);
	public String getFormatedTelephone();
}
