/*
 * Converts between long codes and enum constants that implement EnumWithLongValue. Each lookup
 * gets all the constants by calling the enum's static values() method through reflection, then
 * scans them in order. fromInt finds the constant whose code equals the id exactly. fromSet reads
 * the id as a bit mask, and to folds a set back into one mask with bitwise OR.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithLongValueFactory {
	private EnumWithLongValueFactory() {
		super(); //Can't instanciate
	}

	/**
	 * Returns null when the id is null or when no constant has that exact code; if codes repeat,
	 * the first matching constant wins.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithLongValue<?>> T fromInt(final Class<T> clazz, final Long id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final long idValue = id;
			for (final EnumWithLongValue<?> e : values(clazz)) {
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
	public static Object fromInt2(final Class clazz, final Long id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final long idValue = id;
			for (final EnumWithLongValue<?> e : values(clazz)) {
				if (idValue == e.getValue()) {
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * A constant is included when all its bits are set in id: with id 5 and codes 1, 2 and 4, the
	 * result holds the constants for 1 and 4. A constant coded 0 matches every id.
	 */
	public static <T extends Enum<T> & EnumWithLongValue<?>> EnumSet<T> fromSet(final Class<T> clazz, final Long id) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (id != null) {
			final long idValue = id;
			final EnumWithLongValue<?>[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final EnumWithLongValue<?> e : values) {
				final long value = e.getValue();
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
	 * Unions the matches for each id in the list, and duplicates collapse in the EnumSet; a null
	 * element throws NullPointerException when it is unboxed.
	 */
	@SuppressWarnings("boxing")
	public static <T extends Enum<T> & EnumWithLongValue<?>> EnumSet<T> fromSet(final Class<T> clazz, final List<Long> ids) {
		if (clazz == null) {
			throw new NullPointerException("clazz");
		}
		if (ids != null) {
			final EnumWithLongValue<?>[] values = values(clazz);
			final List<T> list = new ArrayList<>(values.length);
			for (final Long id : ids) {
				final long idValue = id.longValue();
				for (final EnumWithLongValue<?> e : values) {
					final long value = e.getValue();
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
	 * ORs the codes together, so an empty set gives 0 and only a null set gives null.
	 */
	public static <T extends Enum<T> & EnumWithLongValue<?>> Long to(final EnumSet<T> set){
		if(set != null){
			long value = 0;
			for(final EnumWithLongValue<?> e: set){
				value = value | e.getValue();
			}
			return value;
		}
		return null;
	}

	/**
	 * Any reflection failure, such as a class with no values() method, is rethrown wrapped in
	 * RuntimeException.
	 */
	public static <T extends EnumWithLongValue<?>> T[] values(final Class<T> clazz) {
		try {
			final Method method = clazz.getMethod("values");
			final T[] values = (T[])method.invoke(null);
			return values;
		} catch (final Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
