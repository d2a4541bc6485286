/*
 * Records one CRDS exchange as an action, a timestamp, a status and a message. The timestamp is
 * filled in when the object is built and can be replaced through setDateTime; isStatus2xx reads
 * the status text without parsing it as a number.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import java.io.Serializable;

import org.apache.commons.lang3.time.FastDateFormat;

public class CrdsEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private String action;
	/**
	 * Formatted as year-month-day hours:minutes:seconds at construction, using the provider's time
	 * zone and locale, so it records creation time unless overwritten.
	 */
	private String dateTime = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneProvider.getTimeZone(), LocaleProvider.getLocale()).format(DateUtil.now());
	private String status;
	private String message;

	/**
	 * Checks only the first character: "200" and "204" give true, "404" gives false, and null
	 * gives false.
	 */
	public boolean isStatus2xx() {
		return status != null && status.startsWith("2");
	}

	@Override
	public String toString() {
		return "CrdsEntry [action=" + action + ", dateTime=" + dateTime + ", status=" + status + ", message=" + message + "]";
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
