/*
 * Contract for a country record with id, name and an Integer isDeleted value, plus equality,
 * hashing, toString and an isDirty check.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ICountry 
{
	public Integer getId();
	public void setId(final Integer value);
	public String getName();
	public void setName(final String value);
	public Integer getIsDeleted();
	public void setIsDeleted(final Integer value);
	public boolean equals(final Object o);
	public int hashCode();
	public String toString();
	public boolean isDirty();
}
