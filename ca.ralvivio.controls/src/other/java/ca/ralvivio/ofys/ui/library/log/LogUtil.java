/*
 * Static helpers for ad hoc diagnostics. A stopwatch is started by startTimeLogger and read by
 * printTimeLogger, and the format methods render parallel arrays of names and values into one
 * line. Values go through computeLog, which expands Lists recursively, prints Calendars as
 * year-month-day and prints arrays with Arrays.deepToString. The trace variant adds caller details
 * taken from the current stack.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class LogUtil
{
	/**
	 * Stays 0 until startTimeLogger runs, so earlier prints show milliseconds since the epoch.
	 */
	static private long timeLoggerStart;

	static public void printTimeLogger(String message)
	{
		System.out.println(message + " : " + (System.currentTimeMillis() - LogUtil.timeLoggerStart));
	}

	static public void startTimeLogger()
	{
		LogUtil.timeLoggerStart = System.currentTimeMillis();
	}

	static public String format(final String topic, final String[] names,
			final Object[] objects)
	{
		return LogUtil.format(topic, names, objects, false);
	}

	/**
	 * names and objects are read by the same index up to objects.length, so names needs at least
	 * that many entries. Every pair, the last included, ends with ", ": topic "load", names {"id"}
	 * and objects {7} give "load --> id : 7, " and a newline.
	 */
	static public String format(final String topic, final String[] names,
			final Object[] objects, final boolean trace)
	{
		final StringBuilder b = new StringBuilder();
		if (trace) {
			// Index 0 is this method, 1 is its caller, and 2 and 3 are the frames above it, so the
			// stack must be at least four frames deep here.
			final StackTraceElement[] elements = new Exception().getStackTrace();
			b.append("--> " + elements[1].getClassName() + "."
					+ elements[1].getMethodName() + "(" + topic + ")("
					+ elements[2].getLineNumber() + ") ");
			for (int i = 0; i < objects.length; i++) {
				b.append(names[i].toString() + " : "
						+ LogUtil.computeLog(objects[i], "") + ", ");
			}
			b.append("\n");
			b.append("    " + elements[2].getClassName() + "."
					+ elements[2].getMethodName() + " ("
					+ elements[2].getLineNumber() + ") ... "
					+ elements[3].getClassName() + "."
					+ elements[3].getMethodName() + " ("
					+ elements[3].getLineNumber() + ")" + "\n");
		} else {
			b.append(topic + " --> ");
			for (int i = 0; i < objects.length; i++) {
				b.append(names[i].toString() + " : "
						+ LogUtil.computeLog(objects[i], "") + ", ");
			}
			b.append("\n");
		}
		return b.toString();
	}

	static public String format(final Object object)
	{
		return LogUtil.computeLog(object, "");
	}

	/**
	 * Appends the rendering of object to result and returns the combined string. List items are
	 * joined with ",\n ", so a List of 1 and 2 becomes "[1,\n 2]".
	 */
	static private String computeLog(final Object object, String result)
	{
		if (object instanceof List<?>) {
			result += "[";
			for (int i = 0; i < ((List<?>) object).size(); i++) {
				result = LogUtil.computeLog(((List<?>) object).get(i), result);
				if (i < ((List<?>) object).size() - 1) {
					result += ",\n ";
				}
			}
			result += "]";
			return result;
		} else if (object instanceof Calendar[]) {
			result += LogUtil.calendarArrayToString((Calendar[]) object);
		} else if (object instanceof Integer[]) {
			result += Arrays.deepToString((Integer[]) object);
		} else if (object instanceof Calendar) {
			result += LogUtil.calendarToString((Calendar) object);
		} else if (object instanceof Object[]) {
			result += Arrays.deepToString((Object[]) object);
		} else {
			result += object == null ? "null" : object.toString();
		}

		return result;
	}

	static private String calendarToString(final Calendar a)
	{
		// Calendar.MONTH counts from 0, hence the +1; the numbers are not zero-padded.
		return a.get(Calendar.YEAR) + "-" + (a.get(Calendar.MONTH) + 1) + "-"
				+ a.get(Calendar.DATE);
	}

	static private String calendarArrayToString(final Calendar[] a)
	{
		if (a == null) {
			return "null";
		} else if (a.length == 0) {
			return "[]";
		} else {
			final StringBuilder buf = new StringBuilder();
			for (int i = 0; i < a.length; i++) {
				if (i == 0) {
					buf.append('[');
				} else {
					buf.append(", ");
				}
				if (a[i] == null) {
					buf.append("null");
				} else {
					buf.append(LogUtil.calendarToString(a[i]));
				}
			}
			buf.append("]");
			return buf.toString();
		}
	}

	/**
	 * Throws so the class cannot be instantiated, even through reflection.
	 */
	private LogUtil()
	{
		throw new UnsupportedOperationException();
	}
}
