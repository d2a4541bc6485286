/*
 * Converts between int codes and enum constants that implement EnumWithValue, reaching the
 * constants through a reflective call to the enum's static values() method. The fromInt lookups
 * treat the type's MIN_VALUE as no value and return null for it. The fromSet methods decode a bit
 * mask into an EnumSet, and to encodes a set back into a mask.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithValueFactory {
	private EnumWithValueFactory() {
		super(); //Can't instanciate
	}

	/**
	 * An id of Integer.MIN_VALUE is handled like null and yields null without a scan.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithValue<?>> T fromInt(final Class<T> clazz, final Integer id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null && id != Integer.MIN_VALUE) {
			final int idValue = id;
			for (final EnumWithValue<?> e : values(clazz)) {
				if (idValue == e.getValue()) {
					return (T)e;
				}
			}
		}
		return null;
	}
	
	/**
	 * In this Short overload, Short.MIN_VALUE means no value, and any other id is widened to int
	 * before it is matched against the int codes, so id 3 finds the constant coded 3.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithValue<?>> T fromInt(final Class<T> clazz, final Short id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null && id != Short.MIN_VALUE) {
			final int idValue = id.intValue();
			for (final EnumWithValue<?> e : values(clazz)) {
				if (idValue == e.getValue()) {
					return (T)e;
				}
			}
		}
		return null;
	}

	/**
	 * Raw-typed variant of the Integer fromInt that returns Object, with the same MIN_VALUE rule.
	 */
	@SuppressWarnings("boxing")
	public static Object fromInt2(final Class clazz, final Integer id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null && id != Integer.MIN_VALUE) {
			final int idValue = id;
			for (final EnumWithValue e : values(clazz)) {
				if (idValue == e.getValue()) {
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Unlike fromInt, this has no MIN_VALUE rule: a constant is kept when (id | code) == id, so id
	 * 12 keeps codes 4 and 8 but not 2.
	 */
	public static <T extends Enum<T> & EnumWithValue<?>> EnumSet<T> fromSet(final Class<T> clazz, final Integer id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final int idValue = id;
			final EnumWithValue<?>[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final EnumWithValue<?> e : values) {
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

	/**
	 * Each id in the list is decoded on its own and the matches are merged; a null element fails
	 * when it is unboxed.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithValue<?>> EnumSet<T> fromSet(final Class<T> clazz, final List<Integer> ids) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (ids != null) {
			final EnumWithValue<?>[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final Integer id : ids) {
				final int idValue = id.intValue();
				for (final EnumWithValue<?> e : values) {
					final int value = e.getValue();
					if ((idValue | value) == idValue) {
						list.add((T)e);
					}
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
	 * An empty set encodes to 0 and a null set to null.
	 */
	public static <T extends Enum<T> & EnumWithValue<?>> Integer to(final EnumSet<T> set){
		if(set != null){
			int value = 0;
			for(final EnumWithValue<?> e: set){
				value = value | e.getValue();
			}
			return Integer.valueOf(value);
		}
		return null;
	}

	public static <T extends EnumWithValue<?>> T[] values(final Class<T> clazz) {
		try {
			final Method method = clazz.getMethod("values");
			final T[] values = (T[])method.invoke(null);
			return values;
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
