/*
 * Declares a postal address as get/set pairs, with street and postal code as text and city,
 * province and country as typed objects.
 */
package ca.ralvivio.interfaces;

public interface IAdresse {

	public Integer getId();
	public void setId(Integer val);
	
	public String getStreet();
	public void setStreet(String val);
	
	public ICity getCity();
	public void setCity(ICity val);
	
	public String getPostalCode();
	public void setPostalCode(String val);
	
	public IProv getProvince();
	public void setProvince(IProv val);
	
	public IPays getCountry();
	public void setCountry(IPays val);

}
