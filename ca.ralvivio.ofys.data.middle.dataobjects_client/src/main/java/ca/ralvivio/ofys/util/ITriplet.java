/*
 * Getters for three values of independent generic types.
 */
package ca.ralvivio.ofys.util;

public interface ITriplet<A, B, C> {
	public A getFirst();
	public B getSecond();
	public C getThird();
}
