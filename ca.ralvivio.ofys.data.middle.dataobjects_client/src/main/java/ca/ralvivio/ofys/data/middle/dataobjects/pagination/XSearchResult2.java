/*
 * Serializable value that pairs a reference id with an int total; it is built empty or from both
 * values, and toString prints both under the label SearchResult.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.pagination;

import java.io.Serializable;

public class XSearchResult2 implements Serializable {
	private static final long serialVersionUID = 1L;
	public String referenceId;
	public int total;
	public XSearchResult2() {}
	public XSearchResult2(final String referenceId, final int total) {
		this.referenceId = referenceId;
		this.total = total;
	}
	@Override
	public String toString() {
		return "SearchResult [referenceId=" + referenceId + ", total=" + total + "]";
	}
}
