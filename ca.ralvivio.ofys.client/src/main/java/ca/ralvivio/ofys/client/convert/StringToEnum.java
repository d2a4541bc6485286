/*
 * Maps a string to the enum constant whose name matches exactly, so "RED" matches but "red" does
 * not. Blank input gives null.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class StringToEnum extends AbstractStringConverter<Enum> {

	@Override
	public <R extends Enum> R convert(String cs, Class<R> type) throws Exception {
		if (StringUtils.isBlank(cs)) return null;
		return (R) Enum.valueOf(type, cs);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return Enum.class.isAssignableFrom(type) && (value == null || value instanceof String);
	}

}
