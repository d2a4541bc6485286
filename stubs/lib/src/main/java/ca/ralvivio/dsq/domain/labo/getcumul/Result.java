/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getcumul;

import ca.ralvivio.dsq.domain.Code;

import java.io.Serializable;

public class Result implements Serializable {
	public Code code;
	public String value;
	public String unit;
	public Long datetime;
}
