package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

/**
 * The business layer for object Speciality.
 * @see Speciality
 */
public interface ISpeciality  {

	/**
	 * A speciality is an id, a code and its description, all writable.
	 */
	public Integer getId();
	
	public void setId(Integer id);
		
	public String getCode();
	
	public void setCode(String code);
	
	public String getDescription();
	
	public void setDescription(String description);
	
}
