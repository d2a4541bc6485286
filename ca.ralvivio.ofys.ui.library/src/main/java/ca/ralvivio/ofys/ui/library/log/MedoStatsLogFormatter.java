/*
 * Formats each log record as a text block. The block opens with a header holding the session
 * timestamp, Java and Eclipse platform details and command-line arguments. Then comes a "!MESSAGE"
 * marker, the record as rendered by an inner SimpleFormatter, and a "Context" section listing the
 * record's parameters. Each header lookup sits in its own try block, so one that fails drops only
 * its own part.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.core.runtime.Platform;

public class MedoStatsLogFormatter extends Formatter {
	final private static String SESSION = "!SESSION"; //$NON-NLS-1$
	final private static String MESSAGE = "!MESSAGE"; //$NON-NLS-1$
	final private static String LINE_SEPARATOR = "\n"; //$NON-NLS-1$
	/**
	 * Used only through getDate, which falls back to raw epoch milliseconds if formatting throws.
	 */
	private FastDateFormat simpleDateFormat;
	private SimpleFormatter logFormatter;

	public MedoStatsLogFormatter() {
		super();
		logFormatter = new SimpleFormatter();
		simpleDateFormat = FastDateFormat.getInstance("yyyy/MM/dd HH:mm:ss.SS");
	}

	@Override
	public String format(final LogRecord record) {
		// The capacity is only a starting guess; the builder grows when the record is longer.
		final StringBuilder b = new StringBuilder(2000);

		b.append(getHeader());
		b.append(LINE_SEPARATOR);
		b.append(MESSAGE);
		b.append(LINE_SEPARATOR);
		b.append(logFormatter.format(record));
		b.append("\n\nContext\n\n");
		b.append(formatParameters(record));
		return b.toString();
	}

	/**
	 * Writes one line per parameter through String.valueOf, so a null prints as "null". A
	 * parameter whose toString throws is replaced by a failure note, and the remaining ones are
	 * still printed. A null or empty parameter array gives an empty string.
	 */
	private String formatParameters(final LogRecord record) {
		final Object[] parameters = record.getParameters();
		if (parameters != null && parameters.length > 0) {
			final StringBuilder b = new StringBuilder(parameters.length * 50);
			for (final Object p : parameters) {
				try {
					b.append(String.valueOf(p));
					b.append(LINE_SEPARATOR);
				} catch (final Exception e) {
					b.append("Failed to print parameters");
					b.append(LINE_SEPARATOR);
				}
			}
			return b.toString();
		}
		return "";
	}

	private String getHeader() {
		final StringBuilder sb = new StringBuilder();
		{
			sb.append(SESSION).append(" ").append(getDate()).append(LINE_SEPARATOR);
			try {
				// Add platform-specific properties and their values
				String key = "java.fullversion"; //$NON-NLS-1$
				String value = System.getProperty(key);
				if (value == null) {
					key = "java.version"; //$NON-NLS-1$
					value = System.getProperty(key);
					sb.append(key + "=" + value).append(LINE_SEPARATOR); //$NON-NLS-1$
					key = "java.vendor"; //$NON-NLS-1$
					value = System.getProperty(key);
					sb.append(key + "=" + value).append(LINE_SEPARATOR); //$NON-NLS-1$
				} else {
					sb.append(key + "=" + value).append(LINE_SEPARATOR); //$NON-NLS-1$
				}
			} catch (final Exception e) { // Ignore
			}

			try {
				sb.append("BootLoader constants: OS=" + Platform.getOS()); //$NON-NLS-1//$
			} catch (final Exception e) { // Ignore
			}
			try {
				sb.append(", ARCH=" + Platform.getOSArch()); //$NON-NLS-1//$
			} catch (final Exception e) { // Ignore
			}
			try {
				sb.append(", WS=" + Platform.getWS()); //$NON-NLS-1//$
			} catch (final Exception e) { // Ignore
			}
			try {
				sb.append(", NL=" + Platform.getNL() + LINE_SEPARATOR); //$NON-NLS-1//$
			} catch (final Exception e) { // Ignore
			}

			// Add the application arguments
			try {
				// Arguments go space-separated on one line, and that line is left out when there
				// are none.
				final String[] args = Platform.getApplicationArgs();
				if (args != null && args.length > 0) {
					sb.append("Command-line arguments:"); //$NON-NLS-1$
					for (final String arg : args) {
						sb.append(" " + arg); //$NON-NLS-1$
					}
					sb.append(LINE_SEPARATOR);
				}
			} catch (final Exception e) { // Ignore
			}
		}
		return sb.toString();
	}

	private synchronized String getDate() {
		try {
			return simpleDateFormat.format(new Date());
		} catch (final Exception e) {
			return Long.toString(System.currentTimeMillis());
		}
	}

}
