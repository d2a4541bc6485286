/*
 * Works on the raw EnumWithValue type, listing its constants by a reflective call to values().
 * fromSet and toSet convert between an int bit mask and an EnumSet, and from matches an exact int
 * code.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithValues {
	private EnumWithValues() {
		super();//Cant't instanciate
	}

	/**
	 * A constant is kept when all its bits are set in id; id 7 with codes 1, 2 and 4 keeps all
	 * three.
	 */
	public static <T extends Enum<T> & EnumWithValue> EnumSet<T> fromSet(final Class<T> clazz, final Integer id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final int idValue = id;
			final EnumWithValue[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final EnumWithValue e : values) {
				final int value = e.getValue();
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
	
	public static <T extends Enum<T> & EnumWithValue> Integer toSet(final EnumSet<T> set){
		if(set != null){
			int value = 0;
			for(final EnumWithValue e: set){
				value = value | e.getValue();
			}
			return Integer.valueOf(value);
		}
		return null;
	}
	
	/**
	 * Unlike EnumWithValueFactory.fromInt, this has no MIN_VALUE rule; a null id or no match
	 * returns null.
	 */
	public static <T extends Enum<T> & EnumWithValue> T from(final Class<T> clazz, final Integer id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final int idValue = id;
			for (final EnumWithValue e : values(clazz)) {
				if (e.getValue() == idValue) {
					return (T)e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Reflection failures come back wrapped in RuntimeException.
	 */
	public static <T extends Enum<T> & EnumWithValue> T[] values(final Class<T> clazz) {
		try {
			final Method method = clazz.getMethod("values");
			final T[] values = (T[])method.invoke(null);
			return values;
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
