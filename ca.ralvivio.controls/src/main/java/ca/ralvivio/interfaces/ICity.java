/*
 * Declares a city with an id and name; unlike IPays and IProv, it is Serializable.
 */
package ca.ralvivio.interfaces;

import java.io.Serializable;

public interface ICity extends Serializable {
	
	public Integer getId();
	public void setId(Integer val);
	
	public String getName();
	public void setName(String val);

}
