/*
 * Static helpers for a data layer. Most of them are pairs that map a nullable value to a primitive
 * or string and back: a reserved MIN_VALUE, or a dagger character, stands for null, so a value
 * written with a fromX method must be read with the matching toX method to get its null back. The
 * rest handle RGB packing and pastel shading, copying, merging and splitting collections, parsing
 * partial dates, reading lists from a Kryo stream, and sorts that log failures instead of
 * throwing. The class holds no state except a per-thread timer, which showTime needs started by a
 * call with "1".
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.ofys.data.middle.dataobjects.IImportance;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.util1.ClosureAR;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.PartialDate;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class MiscUtil
{
	private static final Logger logger = Logger.getLogger(MiscUtil.class.getName());

	/**
	 * Throws even when invoked by reflection, so no instance can exist.
	 */
	private MiscUtil()
	{
		throw new UnsupportedOperationException();
	}

	public static final char[] alphaChars = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
		't', 'u', 'v', 'w', 'x', 'y', 'z'};
	public static final char[] alphanumericChars = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
		'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
	public static final char[] numericChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
	/**
	 * Built once at class load and used by randomPassword.
	 */
	private static final char[] passwordChars;
	static
	{
		StringBuilder builder = new StringBuilder(100);
		// The upper bound is exclusive, so this covers 0x21 ('!') through 0x7d ('}'), which is 93
		// characters; space and '~' are left out.
		for (int i = 0x21; i < 0x7e; ++i)
		{
			builder.append((char)i);
		}
		passwordChars = builder.toString().toCharArray();
	}

	/**
	 * Encodes null as Byte.MIN_VALUE (-128), true as 1 and false as 0, for reading back with
	 * toBoolean.
	 */
	public static byte fromBoolean(final Boolean value)
	{
		if (value == null)
		{
			return Byte.MIN_VALUE;
		}
		else if (value.booleanValue())
		{
			return 1;
		}
		else
		{
			return 0;
		}
	}

	/**
	 * Only -128 gives null and only 0 gives FALSE; every other byte, such as 5, gives TRUE.
	 */
	public static Boolean toBoolean(final byte value)
	{
		if (value == Byte.MIN_VALUE)
		{
			return null;
		}
		else if (value == 0)
		{
			return Boolean.FALSE;
		}
		else
		{
			return Boolean.TRUE;
		}
	}

	/**
	 * A real Short.MIN_VALUE passed in here cannot be told apart from null, so toShort turns it
	 * back into null.
	 */
	public static short fromShort(final Short value)
	{
		if (value == null)
		{
			return Short.MIN_VALUE;
		}
		else
		{
			return value;
		}
	}

	public static Short toShort(final short value)
	{
		if (value == Short.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return value;
		}
	}

	/**
	 * Returns an int despite the name and does no range check. The caller narrows it to byte
	 * before toInt(byte), so a value such as 200 changes when cast, and -128 reads back as null.
	 */
	public static int fromIntToByte(final Integer value)
	{
		if (value == null)
		{
			return Byte.MIN_VALUE;
		}
		else
		{
			return value;
		}
	}

	public static Integer toInt(final byte value)
	{
		if (value == Byte.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return new Integer(value);
		}
	}

	/**
	 * A real Integer.MIN_VALUE collides with the null marker and reads back through toInt(int) as
	 * null.
	 */
	public static int fromInt(final Integer value)
	{
		if (value == null)
		{
			return Integer.MIN_VALUE;
		}
		else
		{
			return value;
		}
	}

	public static Integer toInt(final int value)
	{
		if (value == Integer.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return new Integer(value);
		}
	}

	/**
	 * shortValue keeps only the low 16 bits, so 70000 becomes 4464 (70000 - 65536).
	 */
	public static short fromIntToShort(final Integer value)
	{
		if (value == null)
		{
			return Short.MIN_VALUE;
		}
		else
		{
			return value.shortValue();
		}
	}

	public static Integer toInt(final short value)
	{
		if (value == Short.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return new Integer(value);
		}
	}

	public static long fromLong(final Long value)
	{
		if (value == null)
		{
			return Long.MIN_VALUE;
		}
		else
		{
			return value;
		}
	}

	public static Long toLong(final long value)
	{
		if (value == Long.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return value;
		}
	}

	/**
	 * Packs an {r,g,b} array into one int. With components in 0..255 the packed value is never
	 * negative, so it cannot meet the Integer.MIN_VALUE null marker.
	 */
	public static int fromIntArr(final int[] value)
	{
		if (value == null)
		{
			return Integer.MIN_VALUE;
		}
		else
		{
			return transfertIntegerArrayToInteger(value);
		}
	}

	public static int[] toIntArr(final int value)
	{
		if (value == Integer.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return transfertIntToIntegerArray(new Integer(value));
		}
	}

	/**
	 * Unpacks 0xRRGGBB into three components: 0x123456 (1193046) gives {18, 52, 86}.
	 */
	public static int[] transfertIntToIntegerArray(final Integer intValue)
	{
		if (intValue == null)
		{
			return null;
		}

		// convert integer RGB back to integer array
		final int[] ret = new int[3];
		ret[0] = ((intValue.intValue() & 0xff0000) / 0x10000);
		// After the mask the % 0x100 has no effect; the divide alone shifts green down.
		ret[1] = ((intValue.intValue() & 0xff00) / 0x100) % 0x100;
		// For a non-negative input the remainder is the low byte; a negative input gives a
		// negative remainder.
		ret[2] = (intValue.intValue() % 0x100);

		return ret;
	}

	/**
	 * Inverse of transfertIntToIntegerArray: {18, 52, 86} gives 18*65536 + 52*256 + 86 = 1193046.
	 * The array needs at least three elements. Nothing is clamped, so a component above 255 spills
	 * into the next one.
	 */
	public static Integer transfertIntegerArrayToInteger(final int[] coul)
	{
		if (coul == null)
		{
			return null;
		}

		// convert integer array to integer RGB
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(String.valueOf((coul[0] * (int)Math.pow(16, 4)) + (coul[1] * (int)Math.pow(16, 2)) + coul[2]));
		}

		return new Integer((coul[0] * (int)Math.pow(16, 4)) + (coul[1] * (int)Math.pow(16, 2)) + coul[2]);
	}

	/**
	 * The characters are drawn by StringUtils.random from passwordChars.
	 */
	public static String randomPassword(final int len)
	{
		return String.valueOf(StringUtils.random(passwordChars, len));
	}

	/**
	 * Only the first element is checked, and an empty collection matches any type. A null first
	 * element throws NullPointerException on getClass.
	 */
	public static boolean isCollectionOfType(final Object source, final Class<?> type)
	{
		return (source instanceof Collection<?>) && (((Collection<?>)source).isEmpty() || type.isAssignableFrom(((Collection<?>)source).iterator().next().getClass()));
	}

	/**
	 * A null source is false; otherwise the source passes if it is itself of the type, or if it is
	 * a collection as isCollectionOfType accepts.
	 */
	public static boolean isInstanceOrCollectionOfType(final Object source, final Class<?> type)
	{
		return (source != null) && (type.isAssignableFrom(source.getClass()) || (source instanceof Collection<?>) && (((Collection<?>)source).isEmpty() || type.isAssignableFrom(((Collection<?>)source).iterator().next().getClass())));
	}

	/**
	 * Returns false when source is null or when no classes are given.
	 */
	public static boolean isInstanceOfOne(final Object source, final Class<?>... classes)
	{
		if (source == null) return false;
		for (final Class<?> c : classes)
		{
			if (c.isInstance(source)) return true;
		}
		return false;
	}

	/**
	 * Class.isInstance is false for null, so a null obj always throws, and so does any call with
	 * no classes. The message gives the simple class name and the class list joined with " or ".
	 */
	public static void ensureIsInstanceOf(final Object obj, final Class<?>... classes)
	{
		for (final Class<?> c : classes)
		{
			if (c.isInstance(obj)) return;
		}
		final String s = "obj (" + (obj == null ? null : obj.getClass().getSimpleName()) + ") must be instance of " + new JoinList(" or ", (Object[])classes).toString();
		throw new IllegalArgumentException(s);
	}

	/**
	 * Appends in array order; a null source throws when the loop reads it, unlike the int[]
	 * overload.
	 */
	public static <T> void addArrayToList(final T[] source, final List<T> target)
	{
		for (final T element : source)
		{
			target.add(element);
		}
	}

	/**
	 * Calcul le factoriel d'un long passe en parametre
	 * @param n
	 *            : long
	 * @return le factoriel du long
	 */
	public static long factoriel(final long n)
	{
		// A negative n or zero gives 1. The result exceeds the long range beyond 20!.
		long fact = 1;
		for (int i = 1; i <= n; i++)
		{
			fact = fact * i;
		}
		return fact;
	}

	/**
	 * Retourne une String[][] de n! lignes et n colonnes; seules les
	 * permutations de listes de 1 ou 2 elements sont remplies.
	 * @param baseList
	 *            : String[]
	 * @return une String[][] de n!*n, ou null si baseList est vide
	 */
	public static String[][] getPossibilityFrom(final String[] baseList)
	{
		// The factorial is computed and the table allocated before the empty check; for an empty
		// list 0! = 1 gives a 1x0 table, which is then dropped for null.
		final int nbChx = baseList.length;
		final int nbPoss = (int)factoriel(nbChx);
		final String[][] newTable = new String[nbPoss][nbChx];
		if (nbChx == 0)
		{
			return null;
		}
		// A length of 2 fills both orderings, {a,b} and {b,a}; any longer input returns a table of
		// nulls.
		if (nbChx == 1)
		{
			newTable[0][0] = baseList[0];
		}
		else if (nbChx == 2)
		{
			newTable[0][0] = baseList[0];
			newTable[0][1] = baseList[1];
			newTable[1][0] = baseList[1];
			newTable[1][1] = baseList[0];
		}
		return newTable;
	}

	/**
	 * Pour adoucir la couleur donnee.
	 * @param rgbColor
	 *            : le tableau contenent les couleurs rouge, vert, bleu: {r,g,b}
	 * @return int[]: le tableau des nouevaux chiffres rgb
	 */
	public static int[] pastelColor(final int[] rgbColor)
	{
		// si toutes les composantes sont faibles (max <= 100) ou si leur somme
		// ne depasse pas 255, on ajoute a toutes les composantes selon leur
		// poids afin de ne pas perdre la couleur
		if (Math.max(rgbColor[0], Math.max(rgbColor[1], rgbColor[2])) > 100 && (rgbColor[0] + rgbColor[1] + rgbColor[2] > 255))
		{
		}
		else
		{
			final float totColor = (float)(rgbColor[0] + rgbColor[1] + rgbColor[2]);
			// poids des couleurs dans le tot
			final float pr = rgbColor[0] / totColor;
			final float pg = rgbColor[1] / totColor;
			final float pb = rgbColor[2] / totColor;
			// que peut on rajouter au tot pour arriver a un rvb de 260
			final float dif = 260 - totColor;
			// application des proportions
			rgbColor[0] += (int)(dif * pr);
			rgbColor[1] += (int)(dif * pg);
			rgbColor[2] += (int)(dif * pb);
		}
		// dans tous les cas
		final int colorMaxVal = Math.max(rgbColor[0], Math.max(rgbColor[1], rgbColor[2]));
		if (rgbColor[0] == colorMaxVal) rgbColor[0] = Math.min((int)(rgbColor[0] * 1.3), 255);
		if (rgbColor[1] == colorMaxVal) rgbColor[1] = Math.min((int)(rgbColor[1] * 1.3), 255);
		if (rgbColor[2] == colorMaxVal) rgbColor[2] = Math.min((int)(rgbColor[2] * 1.3), 255);
		return rgbColor;
	}

	/**
	 * A null source adds nothing; each int is boxed with Integer.valueOf.
	 */
	public static <T> void addArrayToList(final int[] source, final List<Integer> target)
	{
		if (source == null) return;
		for (final int element : source)
		{
			target.add(Integer.valueOf(element));
		}
	}

	/**
	 * Returns a new resizable ArrayList, unlike Arrays.asList, which returns a fixed-size view.
	 */
	public static <T> List<T> asList(final T[] array)
	{
		if (array == null) return null;
		final ArrayList<T> list = new ArrayList<T>(array.length);
		addArrayToList(array, list);
		return list;
	}

	public static boolean objectsAreEquals(final Object o1, final Object o2)
	{
		// Same reference, including both null, is equal; after that one null means unequal.
		if (o1 == o2) return true;
		if (o1 == null || o2 == null) return false;
		return o1.equals(o2);
	}

	/**
	 * True when all three are the same reference, including all null; otherwise any null gives
	 * false, and the check is o1.equals(o2) and o2.equals(o3).
	 */
	public static boolean objectsAreEquals(final Object o1, final Object o2, final Object o3)
	{
		if ((o1 == o2) && (o2 == o3)) return true;
		if (o1 == null || o2 == null || o3 == null) return false;
		return o1.equals(o2) && o2.equals(o3);
	}

	/**
	 * Plain equals is tried first and equalsByTag is the fallback.
	 */
	public static boolean objectsAreEqualsByTag(final IEditableDataObject o1, final IEditableDataObject o2)
	{
		if (o1 == o2) return true;
		if (o1 == null || o2 == null) return false;
		return o1.equals(o2) || o1.equalsByTag(o2);
	}

	public static boolean areObjectsEquals(final Object o1, final Object o2)
	{
		if ( (o1 == null) && (o2 == null) ) return true;
		if ( (o1 == null) || (o2 == null) ) return false;
		return o1.equals(o2);
	}

	/**
	 * Uses intValue, so 1.5 counts as 1 and gives TRUE, while 2 throws.
	 */
	public static Boolean numberToBoolean(final Number i)
	{
		if (i == null) return null;
		if ((i.intValue() != 0) && (i.intValue() != 1))
		{
			throw new IllegalArgumentException("i is not in (0,1,null) : " + i);
		}
		return (i.intValue() == 1);
	}

	public static Integer booleanToInteger(final Boolean b)
	{
		if (b == null) return null;
		return b.booleanValue() ? 1 : 0;
	}

	public static Short booleanToShort(final Boolean b)
	{
		if (b == null) return null;
		return b.booleanValue() ? new Short((short)1) : new Short((short)0);
	}

	/**
	 * Null gives false here and in isFalse; a value other than 0 or 1 throws instead of giving
	 * false.
	 */
	public static boolean isTrue(final Integer i)
	{
		final Boolean b = numberToBoolean(i);
		return Boolean.TRUE.equals(b);
	}

	public static boolean isFalse(final Integer i)
	{
		final Boolean b = numberToBoolean(i);
		return Boolean.FALSE.equals(b);
	}

	/**
	 * Each element is copied with its own clone() into a new list of the same order.
	 */
	public static <T extends ICloneable> List<T> deepClone(final List<T> list)
	{
		if (list == null) return null;
		final List<T> list2 = new ArrayList<T>(list.size());
		for (final T t : list)
		{
			list2.add((T)t.clone());
		}
		return list2;
	}

	/**
	 * Shallow copy: the new list holds the same element objects.
	 */
	public static <T> List<T> clone(final List<T> list)
	{
		if (list == null) return null;
		return new ArrayList<T>(list);
	}

	/**
	 * The copy is always a HashSet, so the order of a LinkedHashSet or TreeSet is not kept.
	 */
	public static <T> Set<T> clone(final Set<T> set)
	{
		if (set == null) return null;
		return new HashSet<T>(set);
	}

	public static <T extends ICloneable> Set<T> deepClone(final Set<T> list)
	{
		if (list == null) return null;
		final Set<T> list2 = new HashSet<T>(list.size());
		for (final T t : list)
		{
			list2.add((T)t.clone());
		}
		return list2;
	}

	/**
	 * Returns the strings in list order in a new array.
	 */
	public static String[] toArray(final List<String> list)
	{
		if (list == null) return null;
		final int size = list.size();
		final String[] array = new String[size];
		list.toArray(array);
		for (int i = 0; i < size; i++)
		{
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * A null element throws NullPointerException when it is unboxed.
	 */
	public static int[] toIntArray(final List<Integer> list)
	{
		if (list == null) return null;
		final int size = list.size();
		final int[] array = new int[size];
		for (int i = 0; i < size; i++)
		{
			array[i] = list.get(i);
		}
		return array;
	}

	/**
	 * Stops at the first dirty element; an empty collection is clean.
	 */
	public static boolean isDirty(final Collection<? extends IMinimalEditableDataObject> c)
	{
		boolean dirty = false;
		for (final Iterator<? extends IMinimalEditableDataObject> iterator = c.iterator(); !dirty && iterator.hasNext();)
		{
			dirty = iterator.next().isDirty();
		}
		return dirty;
	}

	/**
	 * These timers are per thread and start at 0, so a showTime call made before any "1" call
	 * reports the milliseconds since the epoch.
	 */
	private static final ThreadLocal<Long> time1 = new ThreadLocal<Long>()
	{
		@Override
		protected Long initialValue()
		{
			return Long.valueOf(0);
		}
	};
	private static final ThreadLocal<Long> time2 = new ThreadLocal<Long>()
	{
		@Override
		protected Long initialValue()
		{
			return Long.valueOf(0);
		}
	};

	/**
	 * A message of "1" starts the timer and returns 0. Any other message prints and returns the
	 * milliseconds since the last call, then restarts the timer, so a run of calls measures laps.
	 */
	public static long showTime(final String msg)
	{
		long time;
		if ("1".equals(msg))
		{
			time1.set(Long.valueOf(System.currentTimeMillis()));
			return 0;
		}

		time2.set(Long.valueOf(System.currentTimeMillis()));
		time = time2.get().longValue() - time1.get().longValue();
		System.out.println(msg + ": " + time);
		time1.set(Long.valueOf(System.currentTimeMillis()));
		return time;
	}

	/**
	 * The tag is read before cloning and written onto the copy, so the copy carries the original's
	 * tag whatever clone() leaves in it.
	 */
	public static <T extends IMinimalEditableDataObject> T cloneKeepTag(final T t)
	{
		final Integer tag = t.getTag();
		final T c = (T)t.clone();
		c.setTag(tag);
		return c;
	}

	public static <T extends IMinimalEditableDataObject> List<T> deepCloneKeepTag(final List<T> list)
	{
		if (list == null) return null;
		final List<T> list2 = new ArrayList<T>(list.size());
		for (final T t : list)
		{
			list2.add(cloneKeepTag(t));
		}
		return list2;
	}

	/**
	 * Dirty elements from both collections go in first, then clean ones, and nulls are skipped.
	 * LinkedHashSet keeps the first of any equal pair, so if list1 has a clean A and list2 a dirty
	 * A equal to it, the dirty one is kept, and it comes before every clean element.
	 */
	public static <T extends IMinimalEditableDataObject> LinkedHashSet<T> mergeKeepDirty(final Collection<T> list1, final Collection<T> list2)
	{
		final LinkedHashSet<T> res = new LinkedHashSet<T>( (list1 == null ? 0 : list1.size()) + (list2 == null ? 0 : list2.size()) );
		if (list1 != null) for (final T t : list1)
		{
			if (t != null && t.isDirty()) res.add(t);
		}
		if (list2 != null) for (final T t : list2)
		{
			if (t != null && t.isDirty()) res.add(t);
		}
		if (list1 != null) for (final T t : list1)
		{
			if (t != null && !t.isDirty()) res.add(t);
		}
		if (list2 != null) for (final T t : list2)
		{
			if (t != null && !t.isDirty()) res.add(t);
		}
		return res;
	}

	/**
	 * The input array is not changed; the result is a new array one longer with item last, or
	 * {item} when array is null.
	 */
	public static Object[] add(Object[] array, final Object item)
	{
		if (array == null)
		{
			array = new Object[1];
			array[0] = item;
			return array;
		}
		else
		{
			final Object[] array2 = new Object[array.length + 1];
			System.arraycopy(array, 0, array2, 0, array.length);
			array2[array2.length - 1] = item;
			return array2;
		}
	}

	/**
	 * Parts are subList views backed by col, so later structural changes to col break them.
	 * Splitting 15 items by 8 gives [1..8] and [9..15]. A size of 0 throws ArithmeticException on
	 * the division.
	 */
	public static <T> List<List<T>> split(final int size, final List<T> col)
	{
		if (col == null) throw new NullPointerException("col");
		if (col.isEmpty()) return new ArrayList<List<T>>();
		final List<List<T>> list = new ArrayList<List<T>>();
		final int listSize = col.size();
		final int count = listSize / size;
		for (int i = 0; i < count; i++)
		{
			list.add(col.subList(i * size, i * size + size));
		}
		final int mod = listSize % size;
		if (mod != 0)
		{
			list.add(col.subList(count * size, listSize));
		}
		return list;
	}

	/**
	 * Prints the 15-by-8 split, one part per line.
	 */
	public static void main(final String[] args)
	{
		final List<Integer> list = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		final JoinList joinList = new JoinList("\n", split(8, list));
		System.out.println(joinList);
	}

	/**
	 * A null closure throws even when col is null; a null col gives null and an empty one gives a
	 * new empty list.
	 */
	public static <T, R> ArrayList<R> map(final Collection<T> col, final ClosureAR<T, R> closure)
	{
		if (closure == null) throw new NullPointerException("closure");
		if (col == null) return null;
		if (col.isEmpty()) return new ArrayList<R>();
		final ArrayList<R> list = new ArrayList<R>();
		for (final T t : col)
		{
			list.add(closure.execute(t));
		}
		return list;
	}

	/**
	 * Constants that are not EnumWithValue add nothing. Values are summed, not OR-ed, so two
	 * constants sharing a bit change other bits.
	 */
	public static Integer getCombinedValueFromEnumSet(final EnumSet eSet)
	{
		int value = 0;
		for (final Object o : eSet.toArray())
		{
			if (o instanceof EnumWithValue)
			{
				value += ( (EnumWithValue)o ).getValue();
			}
		}
		return new Integer(value);
	}

	/**
	 * Properties.store writes comment lines, including a timestamp, before the key=value lines, so
	 * the text differs between calls with the same properties. The 30 characters per entry only
	 * sizes the buffer.
	 */
	public static String propertiesToData(final Properties properties)
	{
		if (properties == null) return null;
		final StringWriter writer = new StringWriter(properties.size() * 30);
		try
		{
			properties.store(writer, "");
		}
		catch (final IOException e)
		{
			logger.log(Level.SEVERE, "Failed to store inputs " + properties + " into StringWriter", e);
			throw new RuntimeException(e);
		}
		return writer.toString();
	}

	/**
	 * Failures such as ClassCastException from incomparable elements or
	 * UnsupportedOperationException from an unmodifiable list are logged at WARNING and swallowed.
	 */
	public static <T extends Comparable<T>> void trySort(final List<T> list)
	{
		try
		{
			Collections.sort(list);
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "Failed to sort list. Continue unsorted", e);
		}
	}

	public static <T> void trySort(final List<T> list, final Comparator<T> comparator)
	{
		try
		{
			Collections.sort(list, comparator);
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "Failed to sort list. Continue unsorted", e);
		}
	}

	public static <T> void tryReverse(final List<T> list)
	{
		try
		{
			Collections.reverse(list);
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "Failed to reverse list order. Continue anyway", e);
		}
	}

	/**
	 * Characters matched by [-/ ] are removed first, and the remaining length picks the layout. Up
	 * to 4 characters is a year only, and an empty string fails to parse and gives null. 5 or 6 is
	 * four year digits then month digits, with a month of 0 becoming a null month. 7 to 9 adds day
	 * digits after the month, with a day of 0 becoming a null day. Exactly 10 is parsed with the
	 * preference date format. Anything longer, or any parse failure, gives null.
	 */
	public static IPartialDate getPartialDate(String rawText)
	{
		IPartialDate date = null;
		rawText = StringUtils.replace(rawText, "[-/ ]", "");
		final int len = rawText.length();
		if (len <= 4) //format aaaa
		{
			try
			{
				final int year = Integer.parseInt(rawText);
				date = PartialDate.from(null, null, Integer.valueOf(year));
			}
			catch (final NumberFormatException e)
			{
				date = null;
			}
		}
		else if (len <= 6) //format aaaamm
		{
			try
			{
				final int year = Integer.parseInt(rawText.substring(0, 4));
				final int month = Integer.parseInt(rawText.substring(4, rawText.length()));
				date = PartialDate.from(null, month == 0 ? null : Integer.valueOf(month), Integer.valueOf(year));
			}
			catch (final NumberFormatException e)
			{
				date = null;
			}
		}
		else if (len < 10) //on considere que plus de 6 characteres et moins de 10 correspond a une date
		{
			// format aaaammjj
			try
			{
				final int year = Integer.parseInt(rawText.substring(0, 4));
				final int month = Integer.parseInt(rawText.substring(4, 6));
				final int day = Integer.parseInt(rawText.substring(6, rawText.length()));
				date = PartialDate.from(day == 0 ? null : Integer.valueOf(day), Integer.valueOf(month), Integer.valueOf(year));
			}
			catch (final NumberFormatException e)
			{
				date = null;
			}
		}
		else if (( rawText.length() ) == 10) //date complete de 10 caracteres, analysee selon le format de date des preferences
		{
			try
			{
				date = LocalDateFormat.parse(rawText, FormatDateProvider.getFormatDate().toString());
			}
			catch (final ParseException e)
			{
				date = null;
			}
		}
		else date = null;

		return date;
	}

	/**
	 * Gives the same text printStackTrace would write, including the causes.
	 */
	public static String getStackTraceAsString(final Throwable t)
	{
		final StringWriter errors = new StringWriter();
		t.printStackTrace(new PrintWriter(errors));

		return errors.toString();
	}

	/**
	 * Stores the day count in an int but uses Short.MIN_VALUE as the null marker, so a real day
	 * number of -32768 reads back through toLocalDate(int) as null.
	 */
	public static int fromLocalDate(final LocalDate ld)
	{
		if (ld == null)
		{
			return  Short.MIN_VALUE;
		}
		else
		{
			return  ld.dayFrom1970;
		}
	}

	public static LocalDate toLocalDate(final int i)
	{
		if (i == Short.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return LocalDate.fromDayFrom1970(i);
		}
	}

	/**
	 * The cast keeps only 16 bits, so a day number outside -32768..32767 wraps: 40000 becomes
	 * -25536.
	 */
	public static short fromLocalDateToShort(final LocalDate ld)
	{
		if (ld == null)
		{
			return  Short.MIN_VALUE;
		}
		else
		{
			return  (short)ld.dayFrom1970;
		}
	}

	public static LocalDate toLocalDate(final short i)
	{
		if (i == Short.MIN_VALUE)
		{
			return null;
		}
		else
		{
			return LocalDate.fromDayFrom1970(i);
		}
	}


	// le caractere dague sert de marqueur pour une valeur null
	public static String toString(final String s)
	{
		if ("\u2020".equals(s)) return null;
		return s;
	}

	/**
	 * Inverse of toString: a real string equal to the dagger also reads back as null.
	 */
	public static String fromString(final String s)
	{
		if (s == null) return "\u2020";
		return s;
	}

	/**
	 * Reads count objects of the given type in sequence, so count must match the number of objects
	 * written at this point of the stream. The input is left just after the last item.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EditableDataObject> EditableDataObjectList extracted(final Kryo kryo,
			final Input input, final short count, final Class<T> type)
	{
		final EditableDataObjectList list = new EditableDataObjectList( count );
		for (short i = 0; i < count; ++i)
		{
			final T item = kryo.readObject(input, type );
			list.add( item );
		}
		return list;
	}

	/**
	 * Same sequential read as extracted, collected into an OrderedDataObjectList that is not
	 * pre-sized.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OrderedDataObject> OrderedDataObjectList orderedExtracted(final Kryo kryo,
			final Input input, final short count, final Class<T> type)
	{
		final OrderedDataObjectList list = new OrderedDataObjectList();
		for (short i = 0; i < count; ++i)
		{
			final T item = kryo.readObject(input, type );
			list.add( item );
		}
		return list;
	}

	/**
	 * Overload for EditableDataObjectList with an IImportance comparator; sort failures are logged
	 * at WARNING and the list is left as Collections.sort left it.
	 */
	public static void trySort(final EditableDataObjectList list, final Comparator<IImportance> comparator)
	{
		try
		{
			Collections.sort(list, comparator);
		}
		catch (final Exception e)
		{
			logger.log(Level.WARNING, "Failed to sort list. Continue unsorted", e);
		}
	}

}
