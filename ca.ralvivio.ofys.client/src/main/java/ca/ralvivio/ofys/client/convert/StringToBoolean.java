/*
 * Parses strings to Boolean with Boolean.valueOf, so any non-blank text other than a
 * case-insensitive "true" gives false: "yes" gives false. Blank input gives null.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class StringToBoolean extends AbstractSingleTypeStringConverter<Boolean> {

	public StringToBoolean() {
		super(Boolean.class);
	}

	@Override
	public Boolean convertOverride(String cs, Class<Boolean> type) throws Exception {
		if (StringUtils.isBlank(cs)) return null;
		return Boolean.valueOf(cs);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return Boolean.class.equals(type) && (value == null || value instanceof String);
	}
}
