/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.Objects;

public abstract class NIU implements Serializable {

	private final String value;

	protected NIU(String value) {
		this.value = value;
	}

	/** The identifier system of this kind of number. */
	public abstract String oid();

	public String value() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof NIU && Objects.equals(oid(), ((NIU) o).oid()) && Objects.equals(value, ((NIU) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(oid(), value);
	}

	@Override
	public String toString() {
		return value;
	}
}
