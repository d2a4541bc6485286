/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;

public class DispenseStatusChange implements Serializable {
	public IProvider author;
	public Code code;
	public Code reasonCode;
	public Long startdate;
	public Long enddate;
}
