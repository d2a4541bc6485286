/*
 * Serializable tax criteria with an id, an integer date and a code, printed as its code.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import java.io.Serializable;

public final class XTaxeCriteria implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer id;
	public Integer date;
	public String code;

	@Override
	public String toString() {
		return code;
	}
}
