/*
 * One page of requests with a total count and a count for display.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;
import java.util.List;

public class ApssRequestList implements Serializable {
	private static final long serialVersionUID = 1L;

	public int reqTotal;
	public int reqDisplayTotal;
	public List<ApssRequestId> requests;

	@Override
	public String toString() {
		// Prints the list size, or null when requests is unset, instead of each request.
		return "ApssRequestList [reqTotal=" + reqTotal + ", reqDisplayTotal=" + reqDisplayTotal + ", requests="
				+ (requests == null ? null : requests.size()) + "]";
	}

	
}
