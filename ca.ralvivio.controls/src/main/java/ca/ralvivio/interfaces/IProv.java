/*
 * Declares a province as a get/set pair for an id and a name.
 */
package ca.ralvivio.interfaces;

public interface IProv {

	public Integer getId();
	public void setId(Integer val);
	
	public String getName();
	public void setName(String val);

}
