/* Stand-in for the maker's outside library ca.ralvivio.util1 (not published): only what this program calls. */
package ca.ralvivio.util1;

import java.io.Serializable;
import java.util.Objects;

import ca.ralvivio.ofys.util.ITriplet;

/**
 * Three final values.
 */
public class Triple<A, B, C> implements Serializable, ITriplet<A, B, C> {
	private static final long serialVersionUID = 1L;
	public final A first;
	public final B second;
	public final C third;

	public static <A, B, C> Triple<A, B, C> newTriple(final A first, final B second, final C third) {
		return new Triple<A, B, C>(first, second, third);
	}

	public Triple(final A first, final B second, final C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public A getFirst() {
		return first;
	}

	@Override
	public B getSecond() {
		return second;
	}

	@Override
	public C getThird() {
		return third;
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Triple)) {
			return false;
		}
		final Triple<?, ?, ?> o = (Triple<?, ?, ?>) obj;
		return Objects.equals(first, o.first) && Objects.equals(second, o.second) && Objects.equals(third, o.third);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
