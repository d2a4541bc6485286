/*
 * Get/set contract for a citizenship record: Integer id, name and an Integer isDeleted value.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ICitizenship 
{
	public Integer getId();
	public void setId(final Integer value);
	public String getName();
	public void setName(final String value);
	public Integer getIsDeleted();
	public void setIsDeleted(final Integer value);
}
