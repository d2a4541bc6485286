/*
 * Parses character sequences as JSON into the requested non-enum type through the application's
 * Gson processor.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.ofys.client.Application;

public final class CharacterSequenceToClassAsJson implements IConverter<CharSequence, Object> {

	@Override
	public <R> R convert(CharSequence cs, Class<R> type) throws Exception {
		// Null and empty input both yield null without calling the parser.
		if (cs == null) return null;
		if (cs.length() == 0) return null;
		return Application.get().getGsonProcessor().fromJson(cs, type);
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return type != null && !type.isEnum() && (value == null || value instanceof CharSequence);
	}

}
