/*
 * Gson adapter that writes a LocalDate as one JSON integer, its dayFrom1970 count, and reads that
 * integer back through LocalDate.fromDayFrom1970. A JSON null becomes a Java null, and a null date
 * is written as a JSON null.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.util1.date.LocalDate;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LocalDateTypeAdapter extends TypeAdapter<LocalDate> {

	@Override
	public void write(JsonWriter jsonWriter, LocalDate src) throws IOException {
		if (src == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.value(src.dayFrom1970);
	}

	@Override
	public LocalDate read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		} else {
			try {
				// nextInt throws NumberFormatException for a number or string it cannot read as an
				// int, such as 3.5. Wrapping it makes Gson report the failure as a
				// JsonSyntaxException.
				int value = jsonReader.nextInt();
				return LocalDate.fromDayFrom1970(value);
			} catch (NumberFormatException e) {
				throw new JsonSyntaxException(e);
			}
		}

	}
}
