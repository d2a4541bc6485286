/*
 * Converts a fastutil IntList to one JSON string such as "[1, 2]", and reads back either that
 * string or a JSON array of numbers. JSON null maps to a null list both ways.
 */
package ca.ralvivio.ofys.client.gson.impl;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.io.IOException;
import java.util.Arrays;

public class IntListTypeAdapter extends TypeAdapter<IntList>{

	@Override
	public void write(final JsonWriter jsonWriter, final IntList src) throws IOException {
		if (src == null) {
			jsonWriter.nullValue();
			return;
		}
		// Writes the list as one string; for example, [1, 2, 3] becomes "[1, 2, 3]". read below
		// takes this string or a JSON array.
		jsonWriter.value(Arrays.toString(src.toIntArray()));
	}

	@Override
	public IntList read(JsonReader jsonReader) throws IOException {
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}
		try {
			final IntList intLst = new IntArrayList();
			
			// The string form written by write.
			if (jsonReader.peek() == JsonToken.STRING) {
				String text = jsonReader.nextString().trim();
				// Brackets are optional. For example, "[]" trims to "" and gives an empty list,
				// and "1, 2" without brackets still parses to 1 and 2.
				if (text.length() >= 2 && text.startsWith("[") && text.endsWith("]")) {
					text = text.substring(1, text.length() - 1).trim();
				}
				if (!text.isEmpty()) {
					for (final String part : text.split(",")) {
						intLst.add(Integer.parseInt(part.trim()));
					}
				}
				return intLst;
			}
			
			// Should be an array.
			// [] would be ok.
			jsonReader.beginArray();
			while (jsonReader.hasNext()) {
				// nextInt throws NumberFormatException on a non-integral value such as 1.5, which
				// the catch below rethrows as JsonSyntaxException.
				intLst.add(jsonReader.nextInt());
			}
			jsonReader.endArray();
			
			return intLst;
		} catch (NumberFormatException e) {
			throw new JsonSyntaxException(e); 
		}
	}
}
