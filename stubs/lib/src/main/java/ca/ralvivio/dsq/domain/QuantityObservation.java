/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class QuantityObservation implements Serializable {
	public Code code;
	public Long date;
	public Quantity quantity;
}
