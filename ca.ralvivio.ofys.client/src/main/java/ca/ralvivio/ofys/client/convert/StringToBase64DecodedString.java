/*
 * Decodes a Base64 string as UTF-8 through the application's Base64 processor and wraps the text
 * in a Base64DecodedString.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.base64.Base64DecodedString;
import ca.ralvivio.util1.StringUtils;

public final class StringToBase64DecodedString extends AbstractSingleTypeStringConverter<Base64DecodedString> {

	public StringToBase64DecodedString() {
		super(Base64DecodedString.class);
	}

	@Override
	public Base64DecodedString convertOverride(String cs, Class<Base64DecodedString> type) throws Exception {
		// Blank input gives null, not the BLANK or NULL constants.
		if (StringUtils.isBlank(cs)) return null;
		return new Base64DecodedString(Application.get().getBase64Processor().decodeUTF8(cs));
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		// Accepts null values too, unlike the inherited check.
		return Base64DecodedString.class.equals(type) && (value == null || value instanceof String);
	}
}
