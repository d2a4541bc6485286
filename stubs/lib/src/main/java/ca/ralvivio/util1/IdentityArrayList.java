/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.util.ArrayList;

/**
 * An ArrayList whose contains, indexOf and remove(Object) compare by identity (==), not equals.
 */
public class IdentityArrayList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;

	@Override
	public int indexOf(final Object o) {
		for (int i = 0; i < size(); i++) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf(final Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (get(i) == o) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean contains(final Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public boolean remove(final Object o) {
		final int i = indexOf(o);
		if (i < 0) {
			return false;
		}
		remove(i);
		return true;
	}
}
