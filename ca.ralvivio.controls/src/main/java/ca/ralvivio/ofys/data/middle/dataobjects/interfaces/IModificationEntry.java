/*
 * One modification record: an id, the entry date as a Long with Calendar accessors alongside, and
 * an access log id. save returns the outcome as a MultiStatus.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.status.MultiStatus;

import java.util.Calendar;

public interface IModificationEntry 
{
	public Integer getId();
	public void setId(final Integer value);
	public Long getDateEntry();
	public void setDateEntry(final Long value);
	public Integer getIdAccessLog();
	public void setIdAccessLog(final Integer value);
	public void setDateEntryCalendar(final Calendar value);
	public Calendar getDateEntryCalendar();

	public MultiStatus save();
}
