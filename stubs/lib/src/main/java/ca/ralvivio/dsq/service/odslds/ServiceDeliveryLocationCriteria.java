/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.odslds;

import ca.ralvivio.dsq.domain.Address;

import java.io.Serializable;

public class ServiceDeliveryLocationCriteria implements Serializable {

	public String nameContains;
	public Address address;

	public void setNameContains(String nameContains) {
		this.nameContains = nameContains;
	}

	public void setAddress(Address address) {
		this.address = address;
	}
}
