/*
 * Builds diagnostic strings and elapsed-time printouts for logging. format pairs labels with
 * values rendered by computeLog, which recurses into lists and special-cases Calendar and array
 * values. The time logger keeps one static start timestamp, so startTimeLogger must run before
 * printTimeLogger gives a meaningful interval.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class LogUtil {
	/**
	 * Epoch milliseconds of the last startTimeLogger call; it stays 0 until then, so
	 * printTimeLogger would print the whole epoch time.
	 */
	private static long timeLoggerStart;

	public static void printTimeLogger(final String text) {
		System.out.println(text + " : " + (System.currentTimeMillis() - timeLoggerStart));
	}

	public static void startTimeLogger() {
		timeLoggerStart = System.currentTimeMillis();
	}

	public static String format(final String title, final String[] names, final Object objects[]) {
		return format(title, names, objects, false);
	}

	/**
	 * Pairs names[i] with objects[i], so names needs at least as many entries as objects. With
	 * traces, elements[0] is this method and elements[1] to elements[3] are the callers above it,
	 * so the call stack must be at least four frames deep.
	 */
	public static String format(String title, final String[] names, final Object objects[], final boolean withTraces) {
		final StringBuilder result = new StringBuilder();
		if (withTraces) {
			final StackTraceElement[] elements = new Exception().getStackTrace();
			result.append("--> " + elements[1].getClassName() + "." + elements[1].getMethodName() + "(" + title + ")(" + elements[2].getLineNumber() + ") ");
			for (int i = 0; i < objects.length; i++) {
				result.append(names[i].toString() + " : " + computeLog(objects[i], "") + ", ");
			}
			result.append("\n");
			result.append("    " + elements[2].getClassName() + "." + elements[2].getMethodName() + " (" + elements[2].getLineNumber() + ") ... " + elements[3].getClassName() + "." + elements[3].getMethodName() + " (" + elements[3].getLineNumber() + ")\n");
		} else {
			result.append(title + " --> ");
			for (int i = 0; i < objects.length; i++) {
				result.append(names[i].toString() + " : " + computeLog(objects[i], "") + ", ");
			}
			result.append("\n");
		}
		return result.toString();
	}

	public static String format(final Object o) {
		return computeLog(o, "");
	}

	@SuppressWarnings("rawtypes")
	private static String computeLog(final Object o, String log) {
		if (o instanceof List) {
			log += "[";
			for (int i = 0; i < ((List) o).size(); i++) {
				log = computeLog(((List) o).get(i), log);
				if (i < ((List) o).size() - 1) {
					log += ",\n ";
				}
			}
			log += "]";
			return log;
		}

		// Calendar[] and Integer[] are tested before Object[] because both are also Object[] and
		// would otherwise take the generic branch.
		if (o instanceof Calendar[]) {
			log += (o == null ? "null" : calendarArrayToString((Calendar[]) o));
		} else if (o instanceof Integer[]) {
			log += (o == null ? "null" : Arrays.deepToString((Integer[]) o));
		} else if (o instanceof Calendar) {
			log += (o == null ? "null" : calendarToString((Calendar) o));
		} else if (o instanceof Object[]) {
			log += (o == null ? "null" : Arrays.deepToString((Object[]) o));
		} else {
			log += (o == null ? "null" : o.toString());
		}

		return log;
	}

	private static String calendarToString(final Calendar calendar) {
		// Calendar.MONTH is zero-based, hence the +1: a MONTH of 0 prints as 1. Fields are not
		// zero-padded.
		return calendar.get(Calendar.YEAR) + "-" + (+1 + calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
	}

	private static String calendarArrayToString(final Calendar[] calendars) {
		if (calendars == null)
			return "null";
		int iMax = calendars.length - 1;
		if (iMax == -1)
			return "[]";

		final StringBuilder buf = new StringBuilder();
		for (int i = 0; i < calendars.length; i++) {
			if (i == 0)
				buf.append('[');
			else
				buf.append(", ");

			if (calendars[i] == null) {
				buf.append("null");
			} else {
				buf.append(calendarToString(calendars[i]));
			}

		}
		buf.append("]");
		return buf.toString();
	}

	/**
	 * Throws so the utility class cannot be instantiated, even through reflection.
	 */
	private LogUtil() {
		throw new UnsupportedOperationException();
	}
}
