/*
 * Reflection-based Gson deserializer for EditableDataObject: it creates the requested class with
 * its no-argument constructor, then maps each JSON member to the field of the same name, searching
 * superclasses too. Property fields are filled through the Property instance the object already
 * holds, so that instance must exist after construction. Other fields get the value Gson produces
 * for their declared type. Any failure, including a JSON member with no matching field, surfaces
 * as JsonParseException.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * To handle {@link EditableDataObject} in a proper way...<br>
 */
public class EditableDataObjectDeserializer implements JsonDeserializer<EditableDataObject>{
	
	@Override
	public EditableDataObject deserialize(JsonElement e, Type _type, JsonDeserializationContext context) throws JsonParseException {
		if (e.isJsonNull()) return null;
		try {
			final JsonObject jsonObject = e.getAsJsonObject();
			final EditableDataObject editableDataObject = newInstance(_type);
			final Class<? extends EditableDataObject> c = editableDataObject.getClass();
			for (Map.Entry<String, JsonElement> jsonField : jsonObject.entrySet()) {
				final String name = jsonField.getKey();
				final JsonElement value = jsonField.getValue();

				// The lookup uses the requested type, which must be a plain Class; a key such as
				// "foo" with no field foo anywhere in the hierarchy aborts the whole read.
				final Field field = getField((Class<?>) _type, name);
				if (field == null) throw new Exception("no field with name " + name + " found for class " +  c.getName());

				final Class<?> fieldType = field.getType();

				if (fieldType.equals(EditableDataObject.Property.class)) {
					final EditableDataObject.Property propertyInstance = (EditableDataObject.Property) field.get(editableDataObject);
					Object propertyValue = null;
					// Here we should check property declared type in a generic way...
					if (value.isJsonPrimitive()) {
						final JsonPrimitive jp = value.getAsJsonPrimitive();
						// Numbers are stored as int, so 2.9 becomes 2; a string becomes a
						// ModificationStatus only for the property named modificationStatus.
						if (jp.isNumber()) {
							propertyValue = value.getAsNumber().intValue();
						} else if (jp.isString() && "modificationStatus".equals(propertyInstance.name())) {
							propertyValue = ModificationStatus.from(value.getAsString());
						} else if (jp.isBoolean()) {
							propertyValue = jp.getAsBoolean();
						} else {
							propertyValue = jp.getAsString();
						}
					} else {
						// Objects and arrays are deserialized to the property's declared value
						// type.
						propertyValue = context.deserialize(value, propertyValueType(field));
					}
					propertyInstance.plain_set2(propertyValue);
				} else {
					field.set(editableDataObject, context.deserialize(value, field.getType()));
				}
			}
			return editableDataObject;
		}
		catch (Exception e1) {
			throw new JsonParseException(e1);
		}
	}

	private EditableDataObject newInstance(Type type) throws InstantiationException, IllegalAccessException {
		Class<?> c = (Class<?>) type;
		return (EditableDataObject) c.newInstance();
	}

	private Type propertyValueType(final Field field) {
		final Type t = field.getGenericType();
		// For a field declared as Property<Code> this returns Code; a raw Property falls back to
		// Object.
		if (t instanceof ParameterizedType) return ((ParameterizedType) t).getActualTypeArguments()[0];
		return Object.class;
	}

	private Field getField(final Class<?> c, final String name) {
		// The class's own fields are searched before its superclass, so a subclass field shadows a
		// same-named inherited one; null comes back once the top of the hierarchy is passed.
		for (Field field : c.getDeclaredFields()) {
			if (field.getName().equals(name)) return field;
		}
		final Class<?> superClass = c.getSuperclass();
		if (superClass == null) return null;
		return getField(superClass, name);

	}
}
