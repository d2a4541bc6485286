/*
 * Carries a fax count request and its answer: idUser, idPatient and forLocalDate filter, the two
 * flags ask for a total and a per-status breakdown, and countAll and countByStatus receive the
 * results.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.communication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class XFaxSendNumberContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	public Integer idUser;
	public Integer idPatient;
	public boolean doCountAll;
	public boolean doCountByStatus;
	public Integer forLocalDate;
	public Integer countAll;
	public Map<XFaxStatus, Integer[]> countByStatus = new HashMap<>();

	@Override
	public String toString() {
		return "XFaxSendNumberContainer [idUser=" + idUser + ", idPatient=" + idPatient + ", countByStatus=" + countByStatus + "]";
	}
}
