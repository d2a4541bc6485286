/*
 * Converts a string into a string array by splitting on one separator, chosen per input:
 * semicolon, else comma, else space.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;

public final class StringToStringArray extends AbstractSingleTypeStringConverter<String[]> {

	public StringToStringArray() {
		super(String[].class);
	}

	@Override
	public String[] convertOverride(final String source, final Class<String[]> destClass)
			throws Exception {
		if (StringUtils.isBlank(source))
			return null;

		final String regex;
		// Priority example: "a;b,c" splits only on ";" into "a" and "b,c"; a blank source already
		// returned null above.
		if (source.contains(";"))
			regex = ";";
		else if (source.contains(","))
			regex = ",";
		else
			regex = " ";
		return source.split(regex);
	}

	@Override
	public <T, R> boolean canConvert(final T source, final Class<R> destClass) {
		return String[].class.equals(destClass)
				&& (source == null || source instanceof String);
	}

}
