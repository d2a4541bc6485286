/*
 * Passes strings through unchanged, except that blank strings become null. It is first in
 * ConvertProcessor's list, so it handles every String or null value requested as String.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class StringToString extends AbstractSingleTypeStringConverter<String> {

	public StringToString() {
		super(String.class);
	}

	@Override
	public String convertOverride(String cs, Class<String> type) throws Exception {
		if (StringUtils.isBlank(cs)) return null;
		return cs;
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return String.class.equals(type) && (value == null || value instanceof String);
	}

}
