/*
 * Parses strings to Integer, treating blank text, "undefined" and "null" as no value.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class StringToInteger extends AbstractSingleTypeStringConverter<Integer> {

	public StringToInteger() {
		super(Integer.class);
	}

	@Override
	public Integer convertOverride(String cs, Class<Integer> type) throws Exception {
		if (StringUtils.isBlank(cs)) {return null;}
		// These literal words map to null instead of throwing NumberFormatException; other
		// non-numeric text still throws.
		if ("undefined".equals(cs)) {return null;}
		if ("null".equals(cs)) {return null;}
		return Integer.valueOf(cs);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return Integer.class.equals(type) && (value == null || value instanceof String);
	}

}
