/*
 * Groups public, mutable filters for a log search: action and object kinds, a date range, user id,
 * patient id and a row limit; all start null, and toString prints all six.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.log;

import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;

public final class XSearchLogCriteria implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "XSearchLogCriteria [logType1=" + logType1 + ", logType2=" + logType2 + ", dateRange=" + dateRange
				+ ", idUser=" + idUser + ", idPatient=" + idPatient + ", limit=" + limit + "]";
	}

	public XLogType1 logType1;
	public XLogType2 logType2;
	public LocalDateRange dateRange;
	public Integer idUser;
	public Integer idPatient;
	public Integer limit;
}
