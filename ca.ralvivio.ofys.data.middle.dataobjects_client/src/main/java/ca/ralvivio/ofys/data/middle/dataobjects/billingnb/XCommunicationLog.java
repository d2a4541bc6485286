/*
 * Holds one communication log entry: an id, a message and a date kept as epoch milliseconds, plus
 * a helper that exposes that date as a Calendar.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.billingnb;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.DateUtil;

import java.util.Calendar;

public final class XCommunicationLog extends EditableDataObject {
	private static final long	serialVersionUID	= 1L;
	private Integer				id;
	private Long	communicationDate;
	private String				message;

	@Override
	public Integer getId() {
		return this.id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
	}

	public Long getCommunicationDate() {
		return this.communicationDate;
	}

	public void setCommunicationDate(final Long communicationDate) {
		this.communicationDate = communicationDate;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String Message) {
		this.message = Message;
	}

	public Calendar getCommunicationDateCalendar() {
		final Calendar	c	= DateUtil.newCalendar();
		// Requires communicationDate to be set: the Long is unboxed here, so a null date throws
		// NullPointerException.
		c.setTimeInMillis(this.getCommunicationDate().longValue());
		return c;
	}

}
