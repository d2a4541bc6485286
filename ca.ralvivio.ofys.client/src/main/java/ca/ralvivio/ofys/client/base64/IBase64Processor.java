/*
 * Contract for Base64 text conversion. decode takes a charset name and decodeUTF8 fixes it to
 * UTF-8, with a dispose hook.
 */
package ca.ralvivio.ofys.client.base64;

import java.io.UnsupportedEncodingException;

public interface IBase64Processor {

	public String encodeUTF8(String value) throws UnsupportedEncodingException;

	public String decode(String value, String encoding) throws UnsupportedEncodingException;

	public String decodeUTF8(String value) throws UnsupportedEncodingException;

	public void dispose();

}
