/*
 * Holds three values with value equality. No setter exists: the no-argument constructor leaves all
 * three parts null, and the parts are otherwise set by the three-value constructor or by a
 * deserializer. hashCode combines the same three parts that equals compares, so the two agree,
 * nulls included.
 */
package ca.ralvivio.ofys.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Three values of independent types (e.g. a user preference: key, type, value). Serializable, and
 * with a no-argument constructor for Kryo.
 */
public class Triplet<A, B, C> implements ITriplet<A, B, C>, Serializable {
	private static final long serialVersionUID = 1L;

	private A first;
	private B second;
	private C third;

	public Triplet() {
	}

	public Triplet(A first, B second, C third) {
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
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// instanceof lets a subclass instance equal a plain Triplet with equal parts.
		if (!(obj instanceof Triplet))
			return false;
		Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second)
				&& Objects.equals(third, other.third);
	}

	@Override
	public String toString() {
		return "Triplet [" + first + ", " + second + ", " + third + "]";
	}
}
