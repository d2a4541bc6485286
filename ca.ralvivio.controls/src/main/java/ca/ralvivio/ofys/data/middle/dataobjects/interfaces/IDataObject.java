package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.io.Serializable;

/**
 * Every data object is Serializable, so each field it serializes must be serializable too.
 */
public interface IDataObject extends Serializable, ICloneable
{
	// pour permettre une identification unique (comme le SID, mais persistant entre les sessions et json as well
	public Integer getId();
	
	public void setId(final Integer id);
	

	public String toString()  ;
	
	// this should create anything, but shouldn't assign any attributes other than what is provided by the copy, only primitive value.
	@Deprecated
	public void initialize();


	public Object clone();
	
}
