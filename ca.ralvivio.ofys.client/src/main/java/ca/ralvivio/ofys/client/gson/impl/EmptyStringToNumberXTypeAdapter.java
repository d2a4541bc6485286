/*
 * Gson number adapter that treats JSON null and the empty string as null when nullable, and
 * otherwise rejects them with the reader path in the message. Non-empty text is parsed according
 * to the target class, so quoted numbers such as "12" are accepted.
 */
package ca.ralvivio.ofys.client.gson.impl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.apache.commons.lang3.math.NumberUtils;

/**
 *
 * <p>
 * Include basic support for {@link Integer}, {@link Float} and {@link Double}.<br>
 * In JSON, {@link Integer}, {@link Float} and {@link Double} are represented as {@link java.lang.Number}.<br>
 * An empty string is read as null when nullable.
 */
public class EmptyStringToNumberXTypeAdapter< T extends Number> extends TypeAdapter<T> {
	private Class<?> clazz;
	/**
	 * Nullable by default; setNullable returns the adapter so calls can be chained.
	 */
	private boolean nullable = true;


	public EmptyStringToNumberXTypeAdapter(Class<T> clazz) {this.clazz = clazz;}

	public boolean isNullable() {
		return nullable;
	}

	public EmptyStringToNumberXTypeAdapter< T> setNullable(boolean nullable) {
		this.nullable = nullable;
		return this;
	}

	@Override
	public void write(JsonWriter jsonWriter, T number) throws IOException {
		if (number == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.value(number);
	}

	@Override
	public T read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			if (isNullable()) {
				return null;
			}
			else throw new JsonSyntaxException("null value is not supported. " + jsonReader.getPath());
		}
		try {
			String value = jsonReader.nextString();
			if ("".equals(value)) {
				if (isNullable()) {
					return null;
				}
				else throw new JsonSyntaxException("null value is not supported. " + jsonReader.getPath());
			}

			// Integer parsing decodes, so "0x1A" gives 26 and "1.5" fails; classes other than
			// Float, Double and Integer get whatever type createNumber picks from the text.
			if (clazz.equals(Float.class)) {
				return (T) NumberUtils.createFloat(value);
			}
			if (clazz.equals(Double.class)) {
				return (T) NumberUtils.createDouble(value);
			}
			if (clazz.equals(Integer.class)) {
				return (T) NumberUtils.createInteger(value);
			}

			return (T) NumberUtils.createNumber(value);

		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}
}
