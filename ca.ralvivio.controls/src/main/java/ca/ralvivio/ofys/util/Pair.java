/*
 * Holds two values in final fields, so unlike MutablePair a pair cannot be re-pointed after
 * construction, while equality and hash work the same way. Static helpers build every combination
 * of two collections and pull the first or second values back out, each into a new ArrayList in
 * iteration order.
 */
package ca.ralvivio.ofys.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Pair<A, B> implements Serializable, IPair<A,B> {
	private static final long serialVersionUID = 1L;
	public final A first;
	public final B second;

	public static <A, B> Pair<A, B> newPair(A first, B second) {
		return new Pair<A, B>(first, second);
	}
	
	/**
	 * Builds the cross product with seconds in the outer loop, so firsts vary fastest: firsts [a,
	 * b] and seconds [x, y] give (a,x), (b,x), (a,y), (b,y); an empty input gives an empty list.
	 */
	public static <A,B> List<Pair<A,B>> generateList(Collection<A> firsts, Collection<B> seconds) {
		List<Pair<A,B>> result = new ArrayList<Pair<A,B>>(firsts.size() * seconds.size());
		for (B second : seconds)
			for (A first : firsts)
				result.add(newPair(first, second));
		return result;
	}
	
	public static <A,B> Collection<A> getFirsts(Collection<Pair<A,B>> col) {
		Collection<A> firsts = new ArrayList<A>(col.size());
		for (Pair<A, B> pair : col)
			firsts.add(pair.first);
		return firsts;
	}
	
	public static <A,B> Collection<B> getSeconds(Collection<Pair<A,B>> col) {
		Collection<B> seconds = new ArrayList<B>(col.size());
		for (Pair<A, B> pair : col)
			seconds.add(pair.second);
		return seconds;
	}

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Starts at 1 and folds in each field times 31, with null counting as 0: two null fields give
	 * 31 * (31 * 1 + 0) + 0 = 961. MutablePair uses the same formula, which keeps the hash
	 * consistent with the cross-type equality below.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (first == null ? 0 : first.hashCode());
		result = prime * result + (second == null ? 0 : second.hashCode());
		return result;
	}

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
