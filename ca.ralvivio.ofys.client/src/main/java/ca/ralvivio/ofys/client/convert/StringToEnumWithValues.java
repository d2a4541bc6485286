/*
 * Converts a string to an EnumWithValue type, either by numeric value or by constant name.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.util1.StringUtils;

public class StringToEnumWithValues extends AbstractStringConverter<EnumWithValue> {

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return EnumWithValue.class.isAssignableFrom(type) && (value == null || value instanceof String);
	}

	@Override
	public <R extends EnumWithValue> R convert(String cs, Class<R> type) throws Exception {
		if (StringUtils.isBlank(cs)) return null;
		Class enumType = type;
		R result;
		// An integer string such as "3" is looked up by value through EnumWithValueFactory. Any
		// other text is matched against constant names with Enum.valueOf.
		if (StringUtils.isAnInteger(cs)) {
			result = (R) EnumWithValueFactory.fromInt(enumType, Integer.valueOf(cs));
		} else {
			result = (R) Enum.valueOf(enumType, cs);
		}
		return result;
	}

}
