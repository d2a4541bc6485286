/*
 * Gson adapter that writes a TimeZone as its ID string and reads the ID back through
 * TimeZone.getTimeZone, with a JSON null and an empty string read as null.
 */
package ca.ralvivio.ofys.client.gson.impl;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.TimeZone;

/**
 * A {@link TimeZone} as its ID ("America/Montreal"). null and an empty string read as null; an
 * unknown ID reads as GMT (TimeZone.getTimeZone).
 */
public class TimeZoneTypeAdapter extends TypeAdapter<TimeZone> {

	@Override
	public void write(JsonWriter writer, TimeZone value) throws IOException {
		if (value == null) {
			writer.nullValue();
			return;
		}
		// Writing the ID keeps the round trip exact: getTimeZone on the same ID gives the same
		// zone.
		writer.value(value.getID());
	}

	@Override
	public TimeZone read(JsonReader reader) throws IOException {
		if (reader.peek() == JsonToken.NULL) {
			reader.nextNull();
			return null;
		}
		String id = reader.nextString();
		// The empty string is caught before getTimeZone, which would otherwise turn it into GMT
		// and not null.
		if (id.isEmpty()) {
			return null;
		}
		return TimeZone.getTimeZone(id);
	}
}
