/*
 * Bit-mask and exact-code conversions for enums that implement the raw EnumWithShortValue type,
 * again listing the constants through a reflective call to values(). fromSet and toSet convert
 * between a mask and an EnumSet, and from finds the constant with an exact code.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithShortValues {
	private EnumWithShortValues() {
		super();//Cant't instanciate
	}

	/**
	 * Selects every constant whose bits are all set in id, so codes 1 and 2 both match under id 3;
	 * a null id gives an empty set.
	 */
	public static <T extends Enum<T> & EnumWithShortValue> EnumSet<T> fromSet(final Class<T> clazz, final Short id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final short idValue = id;
			final EnumWithShortValue[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final EnumWithShortValue e : values) {
				final short value = e.getValue();
				if ((idValue | value) == idValue) {
					list.add((T)e);
				}
			}
			if (list.isEmpty()) {
				return EnumSet.noneOf(clazz);
			} else {
				return EnumSet.copyOf(list);
			}
		} else {
			return EnumSet.noneOf(clazz);
		}
	}
	
	/**
	 * Returns null only for a null set; an empty set packs to 0.
	 */
	public static <T extends Enum<T> & EnumWithShortValue> Short toSet(final EnumSet<T> set){
		if(set != null){
			short value = 0;
			for(final EnumWithShortValue e: set){
				value = (short) (value | e.getValue());
			}
			return value;
		}
		return null;
	}
	
	/**
	 * Returns the first constant whose code equals id, or null if there is none.
	 */
	public static <T extends Enum<T> & EnumWithShortValue> T from(final Class<T> clazz, final Short id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final short idValue = id;
			for (final EnumWithShortValue e : values(clazz)) {
				if (e.getValue() == idValue) {
					return (T)e;
				}
			}
		}
		return null;
	}
	
	public static <T extends Enum<T> & EnumWithShortValue> T[] values(final Class<T> clazz) {
		try {
			final Method method = clazz.getMethod("values");
			final T[] values = (T[])method.invoke(null);
			return values;
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
