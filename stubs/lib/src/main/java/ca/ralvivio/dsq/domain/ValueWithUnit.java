/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class ValueWithUnit implements Serializable {
	public BigDecimal value;
	public String unit;

	@Override
	public String toString() {
		return unit == null ? String.valueOf(value) : value + " " + unit;
	}
}
