/*
 * Converts between short codes and enum constants that implement EnumWithShortValue, getting the
 * constants through a reflective call to their static values() method. The single lookups match a
 * code exactly. fromSet reads the id as a bit mask, and to packs a set back into a mask.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithShortValueFactory {
	private EnumWithShortValueFactory() {
		super(); //Can't instanciate
	}

	/**
	 * The boxed id is compared with the primitive code, so it is unboxed and compared by value; a
	 * null id or no match returns null.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithShortValue<?>> T fromInt(final Class<T> clazz, final Short id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final Short idValue = id;
			for (final EnumWithShortValue<?> e : values(clazz)) {
				if (idValue == e.getValue()) {
					return (T)e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same scan as fromInt, but on a raw Class, and the match is returned as Object.
	 */
	public static Object fromInt2(final Class clazz, final Short id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final Short idValue = id;
			for (final EnumWithShortValue<?> e : values(clazz)) {
				if (idValue == e.getValue()) {
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Both operands are widened to int before the OR, so a constant matches when all its bits lie
	 * within id; id 6 with codes 2 and 4 selects both.
	 */
	public static <T extends Enum<T> & EnumWithShortValue<?>> EnumSet<T> fromSet(final Class<T> clazz, final Short id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final Short idValue = id;
			final EnumWithShortValue<?>[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final EnumWithShortValue<?> e : values) {
				final Short value = e.getValue();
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
	 * The result is the union over every id in the list; a null element fails when it is unboxed.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithShortValue<?>> EnumSet<T> fromSet(final Class<T> clazz, final List<Short> ids) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (ids != null) {
			final EnumWithShortValue<?>[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final Short id : ids) {
				final Short idValue = id;
				for (final EnumWithShortValue<?> e : values) {
					final Short value = e.getValue();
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
	 * The OR is done in int and narrowed back to short; for example, codes 1 and 8 give 9, and an
	 * empty set gives 0.
	 */
	public static <T extends Enum<T> & EnumWithShortValue<?>> Short to(final EnumSet<T> set){
		if(set != null){
			short value = 0;
			for(final EnumWithShortValue<?> e: set){
				value = (short) (value | e.getValue());
			}
			return value;
		}
		return null;
	}

	/**
	 * Reflection failures are rethrown wrapped in RuntimeException.
	 */
	public static <T extends EnumWithShortValue<?>> T[] values(final Class<T> clazz) {
		try {
			final Method method = clazz.getMethod("values");
			final T[] values = (T[])method.invoke(null);
			return values;
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
