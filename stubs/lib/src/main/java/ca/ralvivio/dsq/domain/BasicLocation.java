/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public class BasicLocation implements ILocation {
	public String code;
	public String name;
	public Address address;
	public NIU niu;

	public BasicLocation(String code, String name, Address address, NIU niu) {
		this.code = code;
		this.name = name;
		this.address = address;
		this.niu = niu;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Address getAddress() {
		return address;
	}

	@Override
	public NIU getNIU() {
		return niu;
	}
}
