/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.util.Arrays;

/**
 * A growable list of primitive ints.
 */
public class IntArrayList {
	private int[] values;
	private int size;

	public IntArrayList() {
		this(10);
	}

	public IntArrayList(final int capacity) {
		values = new int[Math.max(capacity, 0)];
	}

	public void add(final int value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, Math.max(10, size * 2));
		}
		values[size++] = value;
	}

	public int get(final int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		return values[index];
	}

	public int size() {
		return size;
	}

	/**
	 * @return a copy of the values, in order
	 */
	public int[] toArray() {
		return Arrays.copyOf(values, size);
	}
}
