/*
 * Builds an object from a map of field names to JSON strings. It creates the type with its
 * no-argument constructor. For each entry it then finds the public field of that name and sets it
 * to the entry's value parsed as JSON into the field's type.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.gson.IGsonProcessor;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

public final class StringMapToClassAsJson implements IConverter<Map, Object> {

	@Override
	public <R> R convert(Map map, Class<R> type) throws Exception {
		// A null or empty map gives null, not an empty instance.
		if (map == null || map.isEmpty()) {return null;}

		IGsonProcessor gsonProcessor = Application.get().getGsonProcessor();
		Set<Map.Entry> entrySet = map.entrySet();

		R rInstance = type.newInstance();

		for (Map.Entry e : entrySet) {
			Field field = type.getField((String)e.getKey());

			Object convertedValue = gsonProcessor.fromJson((String)e.getValue(), field.getType());
			field.set(rInstance, convertedValue);
		}

		return rInstance;
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		boolean can = type != null && !type.isEnum() && (value == null || value instanceof Map);
		if (can && value != null) {
			Map mapOfStrings = (Map) value;

			Set<Map.Entry> entrySet = mapOfStrings.entrySet();

			// Any value that is neither null nor a String rules the whole map out.
			for (Map.Entry e : entrySet) {
				if (!(e.getValue() == null || e.getValue() instanceof String)) {
					can = false; break;
				}
			}
		}
		return can;
	}

}
