/*
 * Gson serializer that writes a Property as its bare value rather than as a wrapper object; a null
 * Property or a null value becomes JSON null, and anything else goes through the context.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EditableDataObjectPropertySerializer implements JsonSerializer<EditableDataObject.Property<?>> {

	@Override
	public JsonElement serialize(final EditableDataObject.Property<?> object, final Type type, final JsonSerializationContext context) {
		if (object == null) return JsonNull.INSTANCE;
		final Object value = object.get();
		if (value == null) return JsonNull.INSTANCE;

		return context.serialize(value);
	}
}
