/*
 * Converts between enum constants that carry an int from EnumWithValue.getValue and Integer ids.
 * One constant matches by equal value, and an EnumSet is packed into or unpacked from a bitwise OR
 * of those values. The constants are listed reflectively through the enum's static values method,
 * so every lookup reads them in declaration order.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.util.EnumWithValue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithValues {

	private EnumWithValues()
	{
	
	}
	
	/**
	 * A null id gives an empty set, not null; a null class throws.
	 */
	public static <T extends Enum<T> & EnumWithValue> EnumSet<T> fromSet(final Class<T> clazz, final Integer id) {
		if (clazz == null)
			throw new NullPointerException("clazz");
		if (id != null) {
			final int idValue = id;
			final T[] values = values(clazz);
			final List<T> list = new ArrayList<T>(values.length);
			for (final T e : values) {
				final int value = e.getValue();
				// A constant is kept when all of its bits are set in id. For id 5, values 1, 4 and
				// 5 pass, 2 fails because 5|2 is 7, and a value of 0 passes for any id.
				if ((idValue | value) == idValue)
					list.add(e);
			}
			// EnumSet.copyOf throws on an empty plain collection, so the empty case goes through
			// noneOf.
			if (list.isEmpty())
				return EnumSet.noneOf(clazz);
			return EnumSet.<T> copyOf(list);
		}
		return EnumSet.noneOf(clazz);
	}

	/**
	 * A null set gives null, and an empty set gives 0.
	 */
	public static <T extends Enum<T> & EnumWithValue> Integer toSet(final EnumSet<T> set) {
		if (set != null) {
			int value = 0;
			for (final EnumWithValue e : set) {
				value |= e.getValue();
			}
			return value;
		}
		return null;
	}

	public static <T extends Enum<T> & EnumWithValue> T from(final Class<T> clazz, final Integer id) {
		if (clazz == null)
			throw new NullPointerException("clazz");
		if (id != null) {
			final int idValue = id;
			for (final T e : values(clazz)) {
				// The first constant with exactly this value wins. No match gives null, just as a
				// null id does.
				if (e.getValue() == idValue)
					return e;
			}
			return null;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Enum<T> & EnumWithValue> T[] values(final Class<T> clazz) {
		try {
			final Method method = clazz.getMethod("values");
			return (T[]) method.invoke(null);
		} catch (final Exception e) {
			// Any reflection failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	
}
