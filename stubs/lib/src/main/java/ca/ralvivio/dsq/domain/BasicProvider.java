/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class BasicProvider implements IProvider {
	public NIU_I niuI;
	public NIU niuCollege;
	public String firstName;
	public String lastName;
	public Address address;
	public Code code;

	public BasicProvider(NIU_I niuI, NIU niuCollege, String firstName, String lastName, Address address, Code code) {
		this.niuI = niuI;
		this.niuCollege = niuCollege;
		this.firstName = firstName;
		this.lastName = lastName;
		this.address = address;
		this.code = code;
	}

	@Override
	public Code getCode() {
		return code;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public NIU_I getNIU_I() {
		return niuI;
	}

	@Override
	public NIU getNIU_COLLEGE() {
		return niuCollege;
	}
}
