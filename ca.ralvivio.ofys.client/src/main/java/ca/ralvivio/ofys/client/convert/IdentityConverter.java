/*
 * Returns the value unchanged when its runtime class equals the requested type exactly; null
 * values and subclasses are not accepted.
 */
package ca.ralvivio.ofys.client.convert;

public class IdentityConverter implements IConverter<Object, Object> {

	@Override
	public Object convert(Object value, Class type) throws Exception {
		return value;
	}

	@Override
	public boolean canConvert(Object value, Class type) {
		return value != null && value.getClass().equals(type);
	}
}
