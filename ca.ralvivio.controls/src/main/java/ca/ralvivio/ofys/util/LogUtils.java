/*
 * Formats a data object for logging as its class, id and toString; null gives "null", and if getId
 * or toString throws, the class plus the exception message is returned instead.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;

public class LogUtils {

	private LogUtils() {
		throw new UnsupportedOperationException();
	}
	
	public static String format(IDataObject dataObject) {
		if (dataObject == null)
			return String.valueOf((Object) null);
		try {
			return dataObject.getClass() + " [id=" + dataObject.getId() + ", toString=" + dataObject.toString() + "]";
		} catch (Exception e) {
			return dataObject.getClass() + " " + e.getMessage();
		}
	}
}
