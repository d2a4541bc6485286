/*
 * Picks a converter for a value and target type. It asks each registered converter in order, uses
 * the first whose canConvert accepts, and throws if none does.
 */
package ca.ralvivio.ofys.client.convert;

import java.util.concurrent.CopyOnWriteArrayList;

public class ConvertProcessor implements IConvertProcessor {

	private final CopyOnWriteArrayList<IConverter> list;

	/**
	 * Order matters: specific string converters come before the generic JSON converters, and
	 * ObjectToString is last. For example, a String-to-Integer request reaches StringToInteger
	 * before CharacterSequenceToClassAsJson, which would also accept it.
	 */
	public ConvertProcessor() {
		this.list = new CopyOnWriteArrayList<>();
		this.list.add(new StringToString());
		this.list.add(new IdentityConverter());
		this.list.add(new StringToBoolean());
		this.list.add(new StringToInteger());
		this.list.add(new StringToIntAVLTreeSet());
		this.list.add(new StringToIntegerArray());
		this.list.add(new StringToStringArray());
		this.list.add(new StringToBase64DecodedString());
		this.list.add(new StringToLocalDate());
		this.list.add(new StringToEnumWithValues());
		this.list.add(new StringToEnum());
		this.list.add(new CharacterSequenceToClassAsJson());
		this.list.add(new StringMapToClassAsJson());
		this.list.add(new ObjectToString());
	}

	@Override
	public <A, B> B convert(A value, Class<B> type) throws Exception {
		if (type == null) throw new IllegalArgumentException("To type is required");

		for (IConverter c : this.list) {
			if (c.canConvert(value, type)) {
				return (B) c.convert(value, type);
			}
		}

		throw new Exception(String.format("No converter found for from value %s of type %s and converting to type %s", value,
				(value == null ? "null" : value.getClass().getName()), type.getName()));
	}

	@Override
	public void dispose() {

	}

}
