/*
 * Key-by-key comparison that stops at the first key where the two maps differ.
 */
package ca.ralvivio.rxdrugref.impl;

import java.util.Comparator;
import java.util.Map;

/**
 * Order of the interaction and warning rows of the drug reference: by name, then second drug
 * (drug2), then id, compared as text; missing values last.
 */
public class MyDrugrefComparator implements Comparator<Map<String, Object>> {

	private static final String[] KEYS = { "name", "drug2", "id" };

	@Override
	public int compare(Map<String, Object> o1, Map<String, Object> o2) {
		for (final String key : KEYS) {
			// A null map counts as having no value for any key, so it sorts after any map that has
			// one.
			final Object v1 = o1 == null ? null : o1.get(key);
			final Object v2 = o2 == null ? null : o2.get(key);
			if (v1 == null && v2 == null) {
				continue;
			}
			if (v1 == null) {
				return 1;
			}
			if (v2 == null) {
				return -1;
			}
			// Case is ignored: "aspirin" and "Aspirin" tie, and the next key decides.
			final int c = String.valueOf(v1).compareToIgnoreCase(String.valueOf(v2));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
