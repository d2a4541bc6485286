/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class Address implements Serializable {
	public String street;
	public String postalCode;
	public String city;
	public String state;
	public String country;
	public String telecom;

	public Address() {
	}

	public Address(String street, String postalCode, String city, String state, String country, String telecom) {
		this.street = street;
		this.postalCode = postalCode;
		this.city = city;
		this.state = state;
		this.country = country;
		this.telecom = telecom;
	}
}
