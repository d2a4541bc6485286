/*
 * Gson adapter for Calendar values as text. Writing always uses "yyyy-MM-dd HH:mm:ss" in the
 * provider time zone and locale. Reading tries that pattern first, then an ISO form with a 'T' and
 * a zone suffix, then a bare date, and returns the first that parses.
 */
package ca.ralvivio.ofys.client.gson.impl;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.date.TimeZoneProvider;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class CalendarTypeAdapter extends TypeAdapter<Calendar> {

	@Override
	public Calendar read(final JsonReader reader) throws IOException {
		String source = null;
		try {
			source = reader.nextString();
			// A blank string reads as null; failing to get a string token, as with a JSON null,
			// becomes an IOException.
			if (StringUtils.isBlank(source)) return null;
		} catch (Exception e) {
			throw new IOException(e);
		}

		try {
			return readDefaultFormat(source);
		} catch (Exception e) {
			try {
				return  readAlternativeFormat(source);
			} catch (Exception e2) {
				try {
					return  readAlternativeFormat2(source);
				} catch (Exception e3) {
					// When all three patterns fail, the IOException carries the first pattern's
					// error, not the later ones.
					throw new IOException(e);
				}
			}
		}
	}

	private Calendar readDefaultFormat(final String source) throws Exception {
		// SimpleDateFormat is created per call because it is not thread-safe. It parses in the
		// provider zone, the same zone that write formats in.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZoneProvider.getTimeZone());

		final Date date = sdf.parse(source);

		final Calendar calendar =
				Calendar.getInstance(
						TimeZoneProvider.getTimeZone(),
						LocaleProvider.getLocale());
		calendar.setTime(date);
		return calendar;
	}

	private Calendar readAlternativeFormat(final String source) throws Exception {
		// No zone is set here; the X suffix in the text, for example Z or +01:00, fixes the
		// instant.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX");

		final Date date = sdf.parse(source);

		final Calendar calendar =
				Calendar.getInstance(
						TimeZoneProvider.getTimeZone(),
						LocaleProvider.getLocale());
		calendar.setTime(date);
		return calendar;
	}


	private Calendar readAlternativeFormat2(final String source) throws Exception {
		// With no zone set, the date is read as midnight in the JVM default zone, then placed in a
		// Calendar that uses the provider zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		final Date date = sdf.parse(source);

		final Calendar calendar =
				Calendar.getInstance(
						TimeZoneProvider.getTimeZone(),
						LocaleProvider.getLocale());
		calendar.setTime(date);
		return calendar;
	}

	@Override
	public void write(final JsonWriter writer, final Calendar value) throws IOException {
		if (value == null) writer.nullValue();
		else {
			final String text
			= FastDateFormat.getInstance(
					"yyyy-MM-dd HH:mm:ss",
					TimeZoneProvider.getTimeZone(),
					LocaleProvider.getLocale())
			.format(value);

			writer.value(text);
		}

	}

}
