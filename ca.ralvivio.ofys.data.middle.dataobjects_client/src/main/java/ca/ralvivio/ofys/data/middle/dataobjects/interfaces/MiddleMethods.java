/*
 * Static helpers for a compact digit timestamp laid out as year, month, day, hour, minute, second
 * and millisecond with no separators. nowDataString builds such a string from the current local
 * time. The other methods slice fixed positions out of one to show it with slashes and a colon.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import java.util.Date;

public class MiddleMethods {

    @Deprecated
    public static String dataStringToFormatedStringDate(final String time) {
        // Characters 0-3, 4-5 and 6-7 are joined with slashes. Null or empty input gives an empty
        // string, and input shorter than 8 characters throws StringIndexOutOfBoundsException.
        final StringBuffer newTime = new StringBuffer();
        if ((time != null) && (time.length() > 0)) {
            newTime.append(time.substring(0, 4)).append("/");
            newTime.append(time.substring(4, 6)).append("/");
            newTime.append(time.substring(6, 8));
        }
        return newTime.toString();
    }
    
    @Deprecated
    public static String dataStringToFormatedStringTime(final String time) {
        final StringBuffer newTime = new StringBuffer();
        if ((time != null) && (time.length() > 0)) {
            // Takes characters 8-9 and 10-11 with a leading space, so the result can be appended
            // straight after the date part; seconds and milliseconds are dropped.
            newTime.append(" ").append(time.substring(8, 10)).append(":");
            newTime.append(time.substring(10, 12));
        }
        return newTime.toString();
    }
    
    @Deprecated
    public static String dataStringToFormatedStringDateTime(final String time) {
        final StringBuffer newTime = new StringBuffer();
        if ((time != null) && (time.length() > 0)) {
        	newTime.append(dataStringToFormatedStringDate(time));
        	newTime.append(dataStringToFormatedStringTime(time));
        }
        return newTime.toString();
    }
    
    @Deprecated
    public static String nowDataString() {
        final Date time = new Date();
        String ret = "";

        // Date.getYear counts from 1900 and getMonth from zero, hence the corrections.
        final String year = Integer.toString(time.getYear() + 1900);
        // Each field gets a leading zero and keeps its last two characters, so 7 becomes "07" and
        // 12 becomes "12" via "012".
        final String month = "0" + Integer.toString(time.getMonth() + 1);
        final String day = "0" + Integer.toString(time.getDate());
        final String hour = "0" + Integer.toString(time.getHours());
        final String minute = "0" + Integer.toString(time.getMinutes());
        final String second = "0" + Integer.toString(time.getSeconds());
        // Milliseconds are padded with two zeros and cut to three characters: 5 gives "005", and
        // 123 gives "123" from "00123".
        final String millisecond = "00" + (time.getTime() % 1000L);
        ret = year + month.substring(month.length() - 2) + day.substring(day.length() - 2) + hour.substring(hour.length() - 2) + minute.substring(minute.length() - 2) + second.substring(second.length() - 2) + millisecond.substring(millisecond.length() - 3);

        return ret;
    }
}
