/*
 * Adds a period type id to an inherited period search result and prints it alongside the inherited
 * start, end, date, professional and site fields.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;

import java.io.Serializable;

public final class XSearchPeriodWebResult extends XSearchPeriodResult implements Serializable
{

	private static final long serialVersionUID = 1L;

	public int idPeriodType;

	@Override
	public String toString() {

		return String.format(
				"[startTime=%s, endTime=%s, date=%s, idProfessionnal=%s, idSite=%s, idPeriodeType=%s]",
				startTime, endTime, date, idProfessionnal, idSite, idPeriodType);
	}
}
