/*
 * Splits a string on semicolons, or on commas if none are present. Each piece is parsed into an
 * Integer array in the original order, keeping duplicates.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class StringToIntegerArray extends AbstractSingleTypeStringConverter<Integer[]> {

	public StringToIntegerArray() {
		super(Integer[].class);
	}

	@Override
	public Integer[] convertOverride(String cs, Class<Integer[]> type) throws Exception {
		if (StringUtils.isBlank(cs)) return null;
		String regex;
		if (cs.contains(";")) {
			regex = ";";
		} else {
			regex = ",";
		}
		String[] split = cs.split(regex);

		Integer[] arr = new Integer[split.length];

		for (int i = 0; i < split.length; i++) {
			// Pieces are not trimmed, so "1, 2" throws NumberFormatException on " 2".
			arr[i] = Integer.parseInt(split[i]);
		}

		return arr;
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return Integer[].class.equals(type) && (value == null || value instanceof String);
	}
}
