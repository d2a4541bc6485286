/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class Duration implements Serializable {
	public Integer value;
	public String unit;

	public Duration() {
	}

	public Duration(Integer value, String unit) {
		this.value = value;
		this.unit = unit;
	}

	@Override
	public String toString() {
		return unit == null ? String.valueOf(value) : value + " " + unit;
	}
}
