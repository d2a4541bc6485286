/*
 * Static helpers that turn a compact digit string laid out as yyyyMMddHHmm into slash- and
 * colon-separated text, and build such a string for the current moment.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Date;

/**
 * This class is not an method interface
 */
public class MiddleMethods {

	@Deprecated
	public static String dataStringToFormatedStringDate(String time) {
		StringBuffer newTime = new StringBuffer();

		// Null or empty input yields an empty string; any other input needs at least 8 characters
		// or substring throws. Example: "12345678" becomes "1234/56/78".
		if (time != null && time.length() > 0) {
			newTime.append(time.substring(0, 4) + "/");
			newTime.append(time.substring(4, 6) + "/");
			newTime.append(time.substring(6, 8));
		}

		return newTime.toString();
	}

	@Deprecated
	public static String dataStringToFormatedStringTime(String time) {
		StringBuffer newTime = new StringBuffer();

		if (time != null && time.length() > 0) {
			// Reads indices 8 to 11 behind a leading space, so "123456789012" gives " 90:12";
			// shorter non-empty input throws.
			newTime.append(" " + time.substring(8, 10) + ":");
			newTime.append(time.substring(10, 12));
		}

		return newTime.toString();
	}

	@Deprecated
	public static String dataStringToFormatedStringDateTime(String time) {
		StringBuffer newTime = new StringBuffer();

		if (time != null && time.length() > 0) {
			newTime.append(dataStringToFormatedStringDate(time));
			newTime.append(dataStringToFormatedStringTime(time));
		}

		return newTime.toString();
	}

	/**
	 * @return the current time as yyyyMMddHHmmssSSS
	 */
	@Deprecated
	public static String nowDataString() {
		Date time = new Date();
		String ret = "";

		// Date.getYear counts from 1900 and getMonth from 0, hence the offsets.
		String year = Integer.toString(time.getYear() + 1900);
		String month = "0" + Integer.toString(time.getMonth() + 1);
		String day = "0" + Integer.toString(time.getDate());
		String hour = "0" + Integer.toString(time.getHours());
		String minute = "0" + Integer.toString(time.getMinutes());
		String second = "0" + Integer.toString(time.getSeconds());
		// Each part is padded by prefixing zeros and keeping its last 2 or 3 characters: 7 ms
		// becomes "007", and 45 ms becomes "0045" and then "045".
		String millisecond = "00" + (time.getTime() % 1000);

		ret = year +
				month.substring(month.length() - 2) +
				day.substring(day.length() - 2) +
				hour.substring(hour.length() - 2) +
				minute.substring(minute.length() - 2) +
				second.substring(second.length() - 2) +
				millisecond.substring(millisecond.length() - 3)
		;

		return ret;

	}
	
}
