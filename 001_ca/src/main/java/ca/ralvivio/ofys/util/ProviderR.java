package ca.ralvivio.ofys.util;

/**
 * Provider that produces its R without any argument.
 */
public interface ProviderR<R> extends Provider {
	public R get();
}
