/*
 * Converts a value to a requested class, plus a dispose hook.
 */
package ca.ralvivio.ofys.client.convert;

public interface IConvertProcessor {

	public <A, B> B convert(A value, Class<B> type) throws Exception;

	public void dispose();
	
}
