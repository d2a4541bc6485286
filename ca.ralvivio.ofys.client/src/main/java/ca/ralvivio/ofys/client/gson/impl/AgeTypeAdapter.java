/*
 * Gson adapter that stores an Age as its total day count plus a nested birthday object holding the
 * day number since 1970, and rebuilds the Age from those two values when reading. Writing and
 * reading share the member names totalDays, birthDay and dayFrom1970, so renaming one side breaks
 * round trips.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.Age;
import ca.ralvivio.util1.date.LocalDate;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class AgeTypeAdapter extends TypeAdapter<Age> {

	@Override
	public void write(final JsonWriter jsonWriter, final Age age) throws IOException {
		// An Age without a birthday is written as JSON null, the same as a missing Age.
		if (age == null || age.birthDay == null) {
			jsonWriter.nullValue();
			return;
		}

		jsonWriter.beginObject();
		jsonWriter.name("totalDays").value(age.totalDays);
		jsonWriter.name("birthDay"); writeBirthday(jsonWriter, age.birthDay);
		jsonWriter.endObject();
	}

	public void writeBirthday(final JsonWriter writer, LocalDate ld) throws IOException {
		writer.beginObject();
		writer.name("dayFrom1970").value(ld.dayFrom1970);
		writer.endObject();
	}

	@Override
	public Age read(final JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        try {
			LocalDate birthDay = null;
			Integer totalDays = null;
			in.beginObject();
			while (in.hasNext()) {
				final String name = in.nextName();
				if ("totalDays".equals(name)) {
					totalDays = in.nextInt();
				} else if ("birthDay".equals(name)) {
					birthDay = readBirthDay(in);
				} 
			}
			in.endObject();
			// The Age is rebuilt from the birthday and birthDay.plusDay(totalDays); totalDays
			// itself is not passed in.
			final Age age = new Age(birthDay, birthDay.plusDay(totalDays));
			return age;
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e);
		}
	}

	private LocalDate readBirthDay(final JsonReader in) throws IOException {
		Integer dayFrom1970 = null;

		in.beginObject();
		while (in.hasNext()) {
			final String name = in.nextName();
			if ("dayFrom1970".equals(name)) {
				dayFrom1970 = in.nextInt();
			} 
		}
		in.endObject();

		return LocalDate.fromDayFrom1970(dayFrom1970);
	}

}
