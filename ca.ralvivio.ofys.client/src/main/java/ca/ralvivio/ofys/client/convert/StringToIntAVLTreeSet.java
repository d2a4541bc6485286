/*
 * Parses a delimited list of ints into a sorted IntAVLTreeSet, which drops duplicates.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

public final class StringToIntAVLTreeSet extends AbstractSingleTypeStringConverter<IntAVLTreeSet> {

	public StringToIntAVLTreeSet() {
		super(IntAVLTreeSet.class);
	}

	@Override
	public IntAVLTreeSet convertOverride(String cs, Class<IntAVLTreeSet> type) throws Exception {
		if (StringUtils.isBlank(cs)) return null;
		String regex;
		// If any semicolon appears it is the only separator, so "3;1;3" gives {1, 3}. Otherwise
		// commas split, and a mix like "1;2,3" throws NumberFormatException on "2,3".
		if (cs.contains(";")) {
			regex = ";";
		} else {
			regex = ",";
		}
		String[] split = cs.split(regex);

		int[] arr = new int[split.length];

		for (int i = 0; i < split.length; i++) {
			arr[i] = Integer.parseInt(split[i]);
		}

		return new IntAVLTreeSet(arr);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return IntAVLTreeSet.class.equals(type) && (value == null || value instanceof String);
	}


}
