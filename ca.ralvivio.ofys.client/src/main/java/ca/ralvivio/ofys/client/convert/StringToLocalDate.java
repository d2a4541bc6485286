/*
 * Parses strings in the yyyy-MM-dd pattern into the util1 LocalDate type, not java.time.LocalDate,
 * through LocalDateFormat.
 */
package ca.ralvivio.ofys.client.convert;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

public final class StringToLocalDate extends AbstractSingleTypeStringConverter<LocalDate> {

	public StringToLocalDate() {
		super(LocalDate.class);

	}

	@Override
	public LocalDate convertOverride(String cs, Class<LocalDate> type) throws Exception {
		// Blank input gives null instead of reaching the parser.
		if (StringUtils.isBlank(cs)) return null;
		return LocalDateFormat.parse(cs, "yyyy-MM-dd");
	}

	@Override
	public <T, R> boolean canConvert(T value, Class<R> type) {
		return LocalDate.class.equals(type) && (value == null || value instanceof String);
	}

}
