package ca.ralvivio.ofys.util;

/**
 * A yes-or-no test on one item; each implementation decides what it means.
 */
public interface Predicate<T> {
	public boolean evaluate(T item);
}
