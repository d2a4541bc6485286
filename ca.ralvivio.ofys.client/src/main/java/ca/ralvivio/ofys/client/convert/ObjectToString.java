/*
 * Fallback conversion of any value, null included, to String through String.valueOf, so Integer 5
 * gives "5".
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class ObjectToString implements IConverter<Object, String> {

	@Override
	public <R extends String> R convert(Object value, Class<R> type) throws Exception {
		if (value == null) return null;
		if (value instanceof String) {
			// A blank String becomes null, the same as in StringToString.
			if (StringUtils.isBlank((CharSequence)value)) return null;
			return (R)value;
		}
		return (R)String.valueOf(value);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return String.class.equals(type);
	}

}
