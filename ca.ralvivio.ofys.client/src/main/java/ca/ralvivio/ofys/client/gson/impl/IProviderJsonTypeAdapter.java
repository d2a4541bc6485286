/*
 * Gson adapter for IProvider that writes a fixed object of code, firstName, lastName, niu_i and
 * niu_college, handing Code and NIU members to the two injected adapters. Reading accepts these
 * members in any order, skips unknown ones, and always builds a BasicProvider.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.dsq.domain.BasicProvider;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_I;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Does not handle jtypes...
 * */
public class IProviderJsonTypeAdapter extends TypeAdapter<IProvider>{
	private TypeAdapter<Code> codeAdapter;
	private TypeAdapter<NIU> niuAdapter;

	public IProviderJsonTypeAdapter(TypeAdapter<Code> codeAdapter, TypeAdapter<NIU> niuAdapter) {
		this.codeAdapter = codeAdapter;
		this.niuAdapter = niuAdapter;
	}

	@Override
	public void write(JsonWriter out, IProvider provider) throws IOException {

		if (provider != null) {
			out.beginObject();

			out.name("code");
			// Null Code and NIU values are written as JSON null here, so the delegates are only
			// handed non-null values when writing.
			if (provider.getCode() == null) out.nullValue();
			else codeAdapter.write(out, provider.getCode());

			out.name("firstName");
			out.value(provider.getFirstName());

			out.name("lastName");
			out.value(provider.getLastName());

			out.name("niu_i");
			if (provider.getNIU_I() == null) out.nullValue();
			else niuAdapter.write(out, provider.getNIU_I());

			out.name("niu_college");
			if (provider.getNIU_COLLEGE() == null) out.nullValue();
			else niuAdapter.write(out, provider.getNIU_COLLEGE());

			out.endObject();
		} else {
			out.nullValue();
			return;
		}

	}

	@Override
	public IProvider read(JsonReader in) throws IOException {

		Code code = null;
		String firstName = null;
		String lastName = null;
		NIU_I niuI = null;
		NIU niuCollege = null;

		in.beginObject();

		while (in.hasNext()) {
			String name = in.nextName();

			if ("code".equals(name)) {
				// Null tokens are consumed here so the Code delegate never sees one, and the field
				// stays null.
				if (in.peek() == JsonToken.NULL) in.nextNull();
				else code = codeAdapter.read(in);
			}
			else if ("firstName".equals(name)) {
				if (in.peek() == JsonToken.NULL) in.nextNull();
				else firstName = in.nextString();
			}
			else if ("lastName".equals(name)) {
				if (in.peek() == JsonToken.NULL) in.nextNull();
				else lastName = in.nextString();
			}
			else if ("niu_i".equals(name)) {
				// A null token here goes straight to the NIU delegate, whose result must be an
				// NIU_I or null or the cast throws.
				niuI = (NIU_I) niuAdapter.read(in);
			}
			else if ("niu_college".equals(name)) {
				try {
					// Gson I/O or syntax errors from the college NIU are printed and swallowed,
					// leaving niuCollege null while reading continues.
					niuCollege = niuAdapter.read(in);
				} catch (JsonIOException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			else {
				in.skipValue();
			}
		}

		in.endObject();

		// No JSON member feeds the fifth constructor argument; it is always null.
		IProvider iProvider = new BasicProvider(niuI, niuCollege, firstName, lastName, null, code);
		return iProvider;
	}

}
