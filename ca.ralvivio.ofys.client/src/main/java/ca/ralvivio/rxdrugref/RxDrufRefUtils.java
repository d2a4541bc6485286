/*
 * Static-only helper class; the private constructor keeps it from being instantiated.
 */
package ca.ralvivio.rxdrugref;

/**
 * Text helpers of the drug reference client.
 */
public final class RxDrufRefUtils {

	private RxDrufRefUtils() {
	}

	/**
	 * str without the trailing remove, if it ends with it ("5mg-10mg-" and "-" give "5mg-10mg").
	 * null stays null.
	 */
	public static String removeEnd(String str, String remove) {
		// A null or empty remove, or a str that does not end with it, returns str unchanged;
		// removeEnd("abc", "") gives "abc".
		if (str == null || remove == null || remove.isEmpty() || !str.endsWith(remove)) {
			return str;
		}
		return str.substring(0, str.length() - remove.length());
	}
}
