/*
 * Static helpers with no instances, since the private constructor throws. They cover type checks,
 * null-tolerant equality, strict 0/1 Integer to Boolean conversion, copying lists and sets with or
 * without cloning elements, a merge that favours dirty data objects, chunking lists and mapping
 * through a ClosureAR. The only shared state is showTime's per-thread start mark.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICloneable;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MiscUtil {

	private MiscUtil() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Judges a collection by its first element only; an empty collection matches any type and a
	 * non-collection never does.
	 */
	public static boolean isCollectionOfType(Object source, Class<?> type) {
		if (source instanceof Collection)
			if (((Collection<?>) source).isEmpty() || type.isAssignableFrom(((Collection<?>) source).iterator().next().getClass()))
				return true;
		return false;
	}

	public static boolean isInstanceOrCollectionOfType(Object source, Class<?> type) {
		if (source != null)
			if (type.isAssignableFrom(source.getClass()) || source instanceof Collection && (((Collection<?>) source).isEmpty() || type.isAssignableFrom(((Collection<?>) source).iterator().next().getClass())))
				return true;
		return false;
	}

	/**
	 * Returns on the first class that accepts obj; null is accepted by none, so it throws with a
	 * message listing the classes.
	 */
	public static void ensureIsInstanceOf(Object obj, Class<?>... classes) {
		for (Class<?> c : classes)
			if (c.isInstance(obj)) return;
		String s = "obj (" + (obj == null ? null : obj.getClass().getSimpleName()) + ") must be instance of " + new JoinList(" or ", (Object[]) classes).toString();
		throw new IllegalArgumentException(s);
	}

	public static <T> void addArrayToList(T[] source, List<T> target) {
		for (T element : source)
			target.add(element);
	}

	public static long factoriel(long n) {
		long fact = 1;

		for (int i = 1; i <= n; i++) {
			fact = fact * i;
		}

		return fact;
	}

	/**
	 * Builds a table sized n! by n: empty input returns null, one element gives a single row, and
	 * two give both orders, so {a, b} yields {{a, b}, {b, a}}.
	 */
	public static String[][] getPossibilityFrom(String[] baseList) {
		int nbChx = baseList.length;
		int nbPoss = (int) factoriel(nbChx);
		String[][] newTable = new String[nbPoss][nbChx];

		if (nbChx == 0)
			return (null);
		else if (nbChx == 1)
			newTable[0][0] = baseList[0];
		else if (nbChx == 2) {
			newTable[0][0] = baseList[0];
			newTable[0][1] = baseList[1];

			newTable[1][0] = baseList[1];
			newTable[1][1] = baseList[0];
		}
		return(newTable);
	}

	/**
	 * Changes the given array in place and returns it. A dark colour is first scaled up in
	 * proportion so its parts sum to about 260, then each part equal to the largest gains 30
	 * percent, capped at 255: {50, 25, 25} sums to 100, gains 80/40/40 to {130, 65, 65}, then red
	 * becomes 169.
	 */
	public static int[] pastelColor(int[] rgbColor) {
		if (Math.max(rgbColor[0], Math.max(rgbColor[1], rgbColor[2])) <= 100 || rgbColor[0] + rgbColor[1] + rgbColor[2] <= 255) {
			float totColor = rgbColor[0] + rgbColor[1] + rgbColor[2];
			float pr = rgbColor[0] / totColor;
			float pg = rgbColor[1] / totColor;
			float pb = rgbColor[2] / totColor;

			float dif = 260 - totColor;

			rgbColor[0] += (int) (dif * pr);
			rgbColor[1] += (int) (dif * pg);
			rgbColor[2] += (int) (dif * pb);
		}

		int colorMaxVal = Math.max(rgbColor[0], Math.max(rgbColor[1], rgbColor[2]));

		if (rgbColor[0] == colorMaxVal)
			rgbColor[0] = Math.min((int) (rgbColor[0] * 1.3), 255);
		if (rgbColor[1] == colorMaxVal)
			rgbColor[1] = Math.min((int) (rgbColor[1] * 1.3), 255);
		if (rgbColor[2] == colorMaxVal)
			rgbColor[2] = Math.min((int) (rgbColor[2] * 1.3), 255);

		return (rgbColor);
	}

	public static <T> void addArrayToList(int[] source, List<Integer> target) {
		if (source == null) return;
		for (int element : source)
			target.add(element);
	}

	public static <T> List<T> asList(T[] array) {
		if (array == null)
			return null;
		List<T> list = new ArrayList<T>(array.length);
		addArrayToList(array, list);
		return list;
	}

	public static boolean objectsAreEquals(Object o1, Object o2) {
		if (o1 == o2) return true;
		if (o1 == null || o2 == null) return false;
		return o1.equals(o2);
	}

	/**
	 * True when all three are the same reference, null included; otherwise any null gives false
	 * and the rest needs o1 equal to o2 and o2 equal to o3.
	 */
	public static boolean objectsAreEquals(Object o1, Object o2, Object o3) {
		if (o1 == o2 && o2 == o3) return true;
		if (o1 == null || o2 == null || o3 == null) return false;
		if (o1.equals(o2) && o2.equals(o3)) return true;
		return false;
	}

	public static boolean objectsAreEqualsByTag(IEditableDataObject o1, IEditableDataObject o2) {
		if (o1 == o2) return true;
		if (o1 == null || o2 == null) return false;
		if (o1.equals(o2) || o1.equalsByTag(o2)) return true;
		return false;
	}

	public static boolean areObjectsEquals(Object o1, Object o2) {
		if (o1 == null && o2 == null) return true;
		if (o1 == null || o2 == null) return false;
		return o1.equals(o2);
	}

	/**
	 * Maps 1 to true, 0 to false and null to null; any other value throws, so 2 is rejected rather
	 * than read as true.
	 */
	public static Boolean integerToBoolean(Integer i) {
		if (i == null)
			return null;
		if (i != 0 && i != 1)
			throw new IllegalArgumentException("i is not in (0,1,null) : " + i);
		return i == 1 ? true : false;
	}

	public static Integer booleanToInteger(Boolean b) {
		if (b == null)
			return null;
		return b ? 1 : 0;
	}

	public static boolean isTrue(Integer i) {
		Boolean b = integerToBoolean(i);
		return Boolean.TRUE.equals(b);
	}

	public static boolean isFalse(Integer i) {
		Boolean b = integerToBoolean(i);
		return Boolean.FALSE.equals(b);
	}

	public static <T extends ICloneable> List<T> deepClone(List<T> list) {
		if (list == null)
			return null;
		List<T> copy = new ArrayList<T>(list.size());
		for (T t : list)
			copy.add((T) t.clone());
		return copy;
	}

	public static <T> List<T> clone(List<T> list) {
		if (list == null)
			return null;
		return new ArrayList<T>(list);
	}

	/**
	 * Clones go into a HashSet, so iteration order is not kept and clones equal to one another
	 * collapse into one.
	 */
	public static <T extends ICloneable> Set<T> deepClone(Set<T> list) {
		if (list == null)
			return null;
		Set<T> copy = new HashSet<T>(list.size());
		for (T t : list)
			copy.add((T) t.clone());
		return copy;
	}

	public static String[] toArray(List<String> list) {
		if (list == null) return null;
		int size = list.size();
		String[] array = new String[size];
		list.toArray(array);
		for (int i = 0; i < size; i++)
			array[i] = list.get(i);
		return array;
	}

	public static int[] toIntArray(List<Integer> list) {
		if (list == null) return null;
		int size = list.size();
		int[] array = new int[size];
		for (int i = 0; i < size; i++)
			array[i] = list.get(i).intValue();
		return array;
	}

	/**
	 * Stops at the first dirty element; an empty collection is not dirty.
	 */
	public static boolean isDirty(Collection<? extends IMinimalEditableDataObject> c) {
		boolean dirty = false;
		for (Iterator<? extends IMinimalEditableDataObject> iterator = c.iterator(); !dirty && iterator.hasNext();) {
			IMinimalEditableDataObject deo = iterator.next();
			dirty = deo.isDirty();
		}
		return dirty;
	}

	private static final ThreadLocal<Long> time1 = new ThreadLocal<Long>() {
		@Override
		protected Long initialValue() {
			return 0L;
		}
	};
	private static final ThreadLocal<Long> time2 = new ThreadLocal<Long>() {
		@Override
		protected Long initialValue() {
			return 0L;
		}
	};

	/**
	 * A message of "1" only records the start mark and returns 0. Any other message prints and
	 * returns the milliseconds since the last mark, then moves the mark to now, so calls report
	 * laps: mark at 1000, call at 1250 gives 250.
	 */
	public static long showTime(String msg) {
		if ("1".equals(msg)) {
			time1.set(System.currentTimeMillis());
			return 0;
		}
		time2.set(System.currentTimeMillis());
		long time = time2.get() - time1.get();
		System.out.println(msg + ": " + time);
		time1.set(System.currentTimeMillis());
		return time;
	}

	/**
	 * Reads the tag before cloning and writes it onto the clone, so the copy carries the
	 * original's tag whatever clone does with it.
	 */
	public static <T extends IMinimalEditableDataObject> T cloneKeepTag(T t) {
		Integer tag = t.getTag();
		@SuppressWarnings("unchecked")
		T c = (T) t.clone();
		c.setTag(tag);
		return c;
	}

	public static <T extends IMinimalEditableDataObject> List<T> deepCloneKeepTag(List<T> list) {
		if (list == null)
			return null;
		List<T> copy = new ArrayList<T>(list.size());
		for (T t : list)
			copy.add(cloneKeepTag(t));
		return copy;
	}

	/**
	 * Adds the dirty elements of both inputs before any clean ones, skipping nulls and treating a
	 * null input as empty. A LinkedHashSet keeps the first of equal elements, so a dirty element
	 * wins: list1 [a clean] and list2 [a' dirty, equal to a] give [a'].
	 */
	public static <T extends IMinimalEditableDataObject> LinkedHashSet<T> mergeKeepDirty(Collection<T> list1,
			Collection<T> list2) {
		LinkedHashSet<T> res = new LinkedHashSet<T>((list1 == null ? 0 : list1.size())
				+ (list2 == null ? 0 : list2.size()));
		if (list1 != null) {
			for (T t : list1)
				if (t != null)
					if (t.isDirty())
						res.add(t);
		}
		if (list2 != null) {
			for (T t : list2)
				if (t != null)
					if (t.isDirty())
						res.add(t);
		}
		if (list1 != null) {
			for (T t : list1)
				if (t != null)
					if (!t.isDirty())
						res.add(t);
		}
		if (list2 != null) {
			for (T t : list2)
				if (t != null)
					if (!t.isDirty())
						res.add(t);
		}
		return res;
	}

	/**
	 * Both paths return a new array one longer with item last; a null array gives a one-element
	 * array.
	 */
	public static Object[] add(Object[] array, Object item) {
		if (array == null) {
			array = new Object[1];
			array[0] = item;
			return array;
		}
		Object[] array2 = new Object[array.length + 1];
		System.arraycopy(array, 0, array2, 0, array.length);
		array2[array2.length - 1] = item;
		return array2;
	}

	/**
	 * Returns subList views, so they follow later changes to col. Full chunks come first and any
	 * remainder forms a shorter last one: 15 elements with size 8 give count 1 and mod 7, so
	 * [1..8] and [9..15].
	 */
	public static <T> List<List<T>> split(int size, List<T> col) {
		if (col == null) throw new NullPointerException("col");
		if (col.isEmpty()) return new ArrayList<List<T>>();
		List<List<T>> list = new ArrayList<List<T>>();
		int listSize = col.size();
		int count = listSize / size;
		for (int i = 0; i < count; i++)
			list.add(col.subList(i * size, i * size + size));
		int mod = listSize % size;
		if (mod != 0)
			list.add(col.subList(count * size, listSize));
		return list;
	}

	public static void main(String args[]) {
		List<Integer> list = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
		JoinList joinList = new JoinList("\n", split(8,  list));
		System.out.println(joinList);
		
	}
	
	
	/**
	 * Checks the closure before the collection, so a null closure throws even when col is null,
	 * which otherwise returns null; results keep iteration order.
	 */
	public static <T,R> ArrayList<R> map(Collection<T> col, ClosureAR<T,R> closure){
		if (closure == null) throw new NullPointerException("closure");
		if (col == null) return null;
		if (col.isEmpty()) return new ArrayList<R>();
		ArrayList<R> list = new ArrayList<R>();
		for (T t : col)
			list.add(closure.execute(t));
		return list;
	}
	
}
