/*
 * Converts an Id to and from a JSON object with the string keys root, extension and description.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.dsq.domain.Id;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IdJsonTypeAdapter extends TypeAdapter<Id>{

	@Override
	public void write(final JsonWriter out, final Id id) throws IOException {
		// Expects a non-null id. All three keys are always written.
		out.beginObject();

		out.name("root");
		// JsonWriter.value turns a null field into JSON null, or drops the key when the writer is
		// not serializing nulls.
		out.value(id.root);

		out.name("extension");
		out.value(id.extension);

		out.name("description");
		out.value(id.description);

		out.endObject();
	}

	@Override
	public Id read(final JsonReader in) throws IOException {
		String root = null;
		String extension = null;
		String description = null;

		// Keys may come in any order. Missing ones stay null.
		in.beginObject();
		while (in.hasNext()) {
			final String name = in.nextName();
			if ("root".equals(name)) {
				// nextString throws on a JSON null value, so a key present with null fails the
				// read, while a number is taken as its text.
				root = in.nextString();
			} else if ("extension".equals(name)) {
				extension = in.nextString();
			} else if ("description".equals(name)) {
				description = in.nextString();
			} else {
				in.skipValue();
			}
		}
		in.endObject();

		final Id r = new Id(root, extension, description);
		return r;
	}

}
