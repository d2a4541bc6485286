/*
 * Holds one search result as plain public fields: time bounds, a date number, ids for the
 * professional, anchor, site and service, and a type id with French and English names.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import java.io.Serializable;

public class XSearchPeriodResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public short startTime;
	public short endTime;
	public int date;
	public int idProfessionnal;
	public int idAppointmentDateAnchor;
	public int idSite;
	public int appPerType;
	public String appPerTypeNameFr;
	public String appPerTypeNameEn;
	public String name;
	public int idService;
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only the times, date, professional and site, so results that differ only in the
		// other fields print alike.
		return String.format(
		    "[startTime=%s, endTime=%s, date=%s, idProfessionnal=%s, idSite=%s]",
		    startTime, endTime, date, idProfessionnal, idSite);
	}

}
