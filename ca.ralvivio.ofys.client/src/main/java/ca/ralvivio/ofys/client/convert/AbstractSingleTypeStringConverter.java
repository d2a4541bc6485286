/*
 * Base for string converters that produce exactly one target class. convert rejects any other
 * requested type and hands the string to convertOverride. canConvert requires both a String value
 * and that exact class.
 */
package ca.ralvivio.ofys.client.convert;

public abstract class AbstractSingleTypeStringConverter<B> extends AbstractStringConverter<B> {
	private final Class<B> toType;

	public AbstractSingleTypeStringConverter(Class<B> toType) {
		super();
		this.toType = toType;
	}

	public final Class<B> getToType() {
		return this.toType;
	}
	
	@Override
	public <R extends B> R convert(String str, Class<R> type) throws Exception {
		// Exact equality, so subclasses or supertypes of toType are refused.
		if (!this.toType.equals(type)) {
			throw new IllegalArgumentException("this converter does not support other to type than " + this.toType.getName());
		}
		return (R) convertOverride(str, (Class<B>) type);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return super.canConvert(value, type) && toType.equals(type);
	}

	public abstract B convertOverride(String str, Class<B> type) throws Exception;

}
