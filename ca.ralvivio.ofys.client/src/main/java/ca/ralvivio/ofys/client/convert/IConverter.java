/*
 * One conversion rule: canConvert decides whether it applies, and convert performs it.
 */
package ca.ralvivio.ofys.client.convert;

public interface IConverter<A, B> {

	public <R extends B> R convert(A value, Class<R> type) throws Exception;

	public <T, R> boolean canConvert(T value, Class<R> type);

}
