/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects values and joins their text with a separator: new JoinList(", ").add("a").add("b") prints "a, b".
 * Null values are skipped; blank ones too after setAllowBlank(false); setTrim(true) trims each value;
 * setNoDuplicate(true) keeps a repeated text once; a prefix and a suffix, if set, surround each value.
 */
public class JoinList<T> {
	private final String separator;
	private final List<String> items;
	private boolean trim = false;
	private boolean allowBlank = true;
	private boolean noDuplicate = false;
	private String prefix = "";
	private String suffix = "";

	public JoinList(final String separator) {
		this(separator, 10);
	}

	public JoinList(final String separator, final int expectedSize) {
		this.separator = separator == null ? "" : separator;
		this.items = new ArrayList<String>(Math.max(expectedSize, 0));
	}

	public JoinList(final String separator, final Collection<? extends T> values) {
		this(separator, values == null ? 0 : values.size());
		addAll(values);
	}

	public JoinList(final String separator, final Object... values) {
		this(separator, values == null ? 0 : values.length);
		addArray(values);
	}

	public JoinList(final String separator, final int[] values) {
		this(separator, values == null ? 0 : values.length);
		addArray(values);
	}

	public JoinList<T> setPrefix(final String prefix) {
		this.prefix = prefix == null ? "" : prefix;
		return this;
	}

	public JoinList<T> setTrim(final boolean trim) {
		this.trim = trim;
		return this;
	}

	public JoinList<T> setAllowBlank(final boolean allowBlank) {
		this.allowBlank = allowBlank;
		return this;
	}

	public JoinList<T> setNoDuplicate(final boolean noDuplicate) {
		this.noDuplicate = noDuplicate;
		return this;
	}

	public JoinList<T> setSuffix(final String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		return this;
	}

	/**
	 * Adds the text of value; null is skipped. The trim, blank and duplicate rules apply when the list is
	 * joined, so they may be set after the values.
	 */
	public JoinList<T> add(final Object value) {
		if (value != null) {
			items.add(value.toString());
		}
		return this;
	}

	public JoinList<T> add(final int value) {
		return add(Integer.valueOf(value));
	}

	/**
	 * Adds label followed by the text of value; nothing when value is null.
	 */
	public JoinList<T> add(final String label, final Object value) {
		if (value == null) {
			return this;
		}
		return add((label == null ? "" : label) + value);
	}

	public JoinList<T> append(final Object value) {
		return add(value);
	}

	public JoinList<T> addUpperCase(final String value) {
		return add(value == null ? null : value.toUpperCase());
	}

	public JoinList<T> addAll(final Collection<?> values) {
		if (values != null) {
			for (final Object o : values) {
				add(o);
			}
		}
		return this;
	}

	public JoinList<T> addArray(final Object... values) {
		if (values != null) {
			for (final Object o : values) {
				add(o);
			}
		}
		return this;
	}

	public JoinList<T> addArray(final int[] values) {
		if (values != null) {
			for (final int i : values) {
				add(i);
			}
		}
		return this;
	}

	/**
	 * Removes the value added last, if any.
	 */
	public JoinList<T> removeLastAdded() {
		if (!items.isEmpty()) {
			items.remove(items.size() - 1);
		}
		return this;
	}

	/**
	 * @return the values kept once the trim, blank and duplicate rules are applied
	 */
	private List<String> kept() {
		final List<String> kept = new ArrayList<String>(items.size());
		for (final String item : items) {
			final String s = trim ? item.trim() : item;
			if (!allowBlank && StringUtils.isBlank(s)) {
				continue;
			}
			if (noDuplicate && kept.contains(s)) {
				continue;
			}
			kept.add(s);
		}
		return kept;
	}

	public int size() {
		return kept().size();
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public String toString() {
		final List<String> kept = kept();
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(prefix).append(kept.get(i)).append(suffix);
		}
		return sb.toString();
	}
}
