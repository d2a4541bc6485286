/*
 * Common contract for patient search criteria: each element gives a label, an SQL condition
 * fragment and a type that says which kind of data it filters. The nested enum maps each type to a
 * stored integer.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement;

import ca.ralvivio.ofys.util.EnumWithValue;

import java.io.Serializable;

public interface ISearchElement extends Serializable {
	public String getSearchName();
	public String getConditionString();
	public SearchElementType getSearchType();
	public enum SearchElementType implements EnumWithValue<SearchElementType> {
		DIAG(0),
		LAB(1),
		MEDIC(2),
		;
		public final int value;
		private SearchElementType(int value) {
			this.value = value;
		}
		@Override
		public int getValue() {
			return this.value;
		}
		/**
		 * Does a linear scan of the constants: for example 1 returns LAB, while null or an
		 * unmatched value such as 5 returns null.
		 */
		public static SearchElementType from(Integer id) {
			if (id != null) {
				for(SearchElementType v : values()) {
					if (v.value==id) {
						return v;
					}
				}
			}
			return null;
		}
		@Override
		public SearchElementType fromValue(Integer id) {
			return from(id);
		}
	}
}
