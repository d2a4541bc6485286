/*
 * Static helpers that turn DSQ domain values into display strings, where a null input gives empty
 * text instead of a failure. formatLocation joins the code, name and address parts with ", "
 * through a trimming JoinList. The nvl overloads provide the null-to-text conversions it uses.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

public final class DsqFormatter {

	/**
	 * There is no space before the parenthesis, so first name A, last name B and value 123 give "A
	 * B(123)".
	 */
	public static String formatAuthor(IProvider p) {
		if (p == null) {
			return "";
		}

		if (p.getNIU_COLLEGE() == null) {
			return p.getFirstName() + " " + p.getLastName();
		} else {
			return p.getFirstName() + " " + p.getLastName() + "(" + p.getNIU_COLLEGE().value() + ")";
		}
	}

	public static String formatLocation(ILocation location) {
		if (location == null) {
			return "";
		}

		JoinList list = new JoinList(", ");
		list.setTrim(true);

		list.add(nvl(location.getCode()));
		list.add(nvl(location.getName()));
		Address address = location.getAddress();
		if (address != null) {
			list.add(address.street);
			list.add(address.city);
			list.add(address.state);
			list.add(address.country);
			list.add(address.postalCode);
			list.add(address.telecom);
		}
		return list.toString();
	}

	public static String nvlt(Long s) {
		return s == null ? "" : DateUtil.ttoc(s);
	}

	public static String nvld(Long s) {
		return s == null ? "" : DateUtil.dtoc(s);
	}

	/**
	 * Both null and false give "non".
	 */
	public static String nvlb(Boolean s) {
		return Boolean.TRUE.equals(s) ? "oui" : "non";
	}

	/**
	 * A null is not an instance of String or Long, so it falls through to the explicit null check
	 * and returns "".
	 */
	public static String nvl(Object s) {
		if (s instanceof String) {
			return nvl((String)s, "");
		}

		if (s instanceof Long) {
			return nvl((Long)s, "");
		}

		if (s == null) {
			return "";
		}

		return s.toString();
	}

	public static String nvl(String s, String df) {
		return s == null ? df : s;
	}

	public static String nvl(Long s, String df) {
		return s == null ? df : String.valueOf(s);
	}

	/**
	 * The text is preferred over the code; a text that is blank, such as only spaces, falls back
	 * to the code, and if both are blank the result is "".
	 */
	public static String formatCode(Code code) {
		if (code == null) {
			return "";
		}

		if (!StringUtils.isBlank(code.text)) {
			return code.text;
		}

		if (!StringUtils.isBlank(code.code)) {
			return code.code;
		}

		return "";
	}
}
