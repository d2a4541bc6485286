/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

import java.io.Serializable;
import java.util.HashSet;

public class Refusal implements Serializable {
	public IProvider author;
	public Long date;
	public ILocation location;
	public HashSet<RefusalReason> reasons;
}
