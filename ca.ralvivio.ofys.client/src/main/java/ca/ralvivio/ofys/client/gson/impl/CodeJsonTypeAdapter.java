/*
 * Gson adapter that writes a Code as an object holding only its non-null code, codeSystem and text
 * members, and reads those three back while skipping any others.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.dsq.domain.Code;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class CodeJsonTypeAdapter extends TypeAdapter<Code>{

	@Override
	public void write(final JsonWriter out, final Code code) throws IOException {
		out.beginObject();

		// A null Code is written as an empty object {}, not JSON null, so it reads back as a Code
		// with all three fields null.
		if (code != null) {
			if (code.code != null) {
				out.name("code");
				out.value(code.code);
			}

			if (code.codeSystem != null) {
				out.name("codeSystem");
				out.value(code.codeSystem);
			}

			if (code.text != null) {
				out.name("text");
				out.value(code.text);
			}
		}
		out.endObject();
	}

	@Override
	public Code read(final JsonReader in) throws IOException {
		String code = null;
		String codeSystem = null;
		String text = null;

		in.beginObject();
		while (in.hasNext()) {
			final String name = in.nextName();
			if ("code".equals(name)) {
				code = in.nextString();
			} else if ("codeSystem".equals(name)) {
				codeSystem = in.nextString();
			} else if ("text".equals(name)) {
				text = in.nextString();
			} else {
				in.skipValue();
			}
		}
		in.endObject();

		final Code r = new Code(code, codeSystem, text);
		return r;
	}

}
