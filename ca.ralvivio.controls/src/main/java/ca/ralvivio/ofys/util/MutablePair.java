/*
 * Holds two values in public fields that stay writable after construction, with equality and hash
 * taken from their current contents. Changing a field while the pair sits in a hash set or map
 * leaves it filed under its old hash.
 */
package ca.ralvivio.ofys.util;

import java.io.Serializable;

public class MutablePair<A, B> implements Serializable, IPair<A,B> {
	private static final long serialVersionUID = 1L;
	public A first;
	public B second;

	public static <A, B> MutablePair<A, B> newPair(A first, B second) {
		return new MutablePair<A, B>(first, second);
	}

	public MutablePair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((first == null) ? 0 : first.hashCode());
		result = prime * result + ((second == null) ? 0 : second.hashCode());
		return result;
	}

	/**
	 * Accepts any IPair, not only this class, so a MutablePair equals a Pair holding equal values;
	 * both classes use the same hash formula.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof IPair<?, ?>))
			return false;
		final IPair<?,?> other = (IPair<?,?>) obj;
		if (first == null) {
			if (other.getFirst() != null)
				return false;
		} else if (!first.equals(other.getFirst()))
			return false;
		if (second == null) {
			if (other.getSecond() != null)
				return false;
		} else if (!second.equals(other.getSecond()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "(" + String.valueOf(first) + ", " + String.valueOf(second) + ")";
	}

	@Override
	public A getFirst() {
		return first;
	}

	@Override
	public B getSecond() {
		return second;
	}

}
