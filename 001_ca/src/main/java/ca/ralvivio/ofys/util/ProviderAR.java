package ca.ralvivio.ofys.util;

/**
 * Provider that takes one argument of type A to produce its R.
 */
public interface ProviderAR<A,R> extends Provider {
	public R get(A a);
}
