/*
 * Gson adapter that writes a BigDecimal as a JSON number and reads it back from either a number or
 * a string token, mapping a JSON null and an empty string to null.
 */
package ca.ralvivio.ofys.client.gson.impl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * {@link BigDecimal} from a JSON number or string; null and an empty string read as null.
 */
public class EmptyStringToBigDecimalTypeAdapter extends TypeAdapter<BigDecimal> {

	@Override
	public void write(JsonWriter jsonWriter, BigDecimal number) throws IOException {
		if (number == null) {
			jsonWriter.nullValue();
			return;
		}
		// Written as a JSON number, never as a string, so a value read from "12.5" goes back out
		// as 12.5.
		jsonWriter.value(number);
	}

	@Override
	public BigDecimal read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}
		// nextString also accepts a number token and returns its text, which is how both 12.5 and
		// "12.5" reach the BigDecimal constructor.
		String value = jsonReader.nextString();
		if ("".equals(value)) {
			return null;
		}
		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			// Text such as "abc" is rethrown as JsonSyntaxException, so Gson reports it as a parse
			// error and not a bare NumberFormatException.
			throw new JsonSyntaxException(e);
		}
	}
}
