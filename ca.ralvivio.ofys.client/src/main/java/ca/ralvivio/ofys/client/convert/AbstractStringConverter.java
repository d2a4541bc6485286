/*
 * Default canConvert accepts any String value, never null, whatever the target type.
 */
package ca.ralvivio.ofys.client.convert;

public abstract class AbstractStringConverter<B> implements IConverter<String, B> {
	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		if (value instanceof String) {
			return true;
		}
		return false;
	}

}
