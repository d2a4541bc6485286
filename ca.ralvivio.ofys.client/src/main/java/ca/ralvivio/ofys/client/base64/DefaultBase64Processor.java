/*
 * Base64 conversion of text through Apache Commons Codec. Text becomes bytes in a charset, the
 * bytes are encoded or decoded, and decoded bytes are read back as text. Null input returns null
 * rather than throwing.
 */
package ca.ralvivio.ofys.client.base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class DefaultBase64Processor implements IBase64Processor {

	private Base64 base64;

	public DefaultBase64Processor() {
		base64 = new Base64();
	}

	@Override
	public String encodeUTF8(String value) {
		if (value == null) return null;
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		String encoded = this.base64.encodeToString(bytes);
		return new String(encoded);
	}

	@Override
	public String decode(String value, String charset) throws UnsupportedEncodingException {
		if (value == null) return null;
		// The same charset is used both to read the Base64 text as bytes and to interpret the
		// decoded bytes.
		byte[] bytes = value.getBytes(charset);
		byte[] decodedBase64 = this.base64.decode(bytes);
		return new String(decodedBase64, Charset.forName(charset));
	}

	@Override
	public String decodeUTF8(String value) throws UnsupportedEncodingException {
		return decode(value, "UTF-8");
	}

	@Override
	public void dispose() {
	}

}
