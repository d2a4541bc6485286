/*
 * java.util.logging Formatter that writes each record as a block. The block starts with a
 * "!SESSION" header holding the current time, Java version details and Eclipse platform values.
 * Next comes "!MESSAGE" with the SimpleFormatter rendering of the record, then a "Context" section
 * listing each record parameter on its own line. The header is rebuilt for every record, so each
 * block stands alone.
 */
package ca.ralvivio.ofys.ui.library.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.Platform;

public class MedoStatsLogFormatter extends Formatter
{
	private static final String	SESSION			= "!SESSION";
	private static final String	MESSAGE			= "!MESSAGE";
	private static final String	LINE_SEPARATOR	= "\n";
	private final SimpleDateFormat simpleDateFormat;
	/**
	 * Delegate used to render the message part of each block.
	 */
	private final java.util.logging.SimpleFormatter logFormatter;

	public MedoStatsLogFormatter()
	{
		super();
		this.logFormatter = new SimpleFormatter();
		this.simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SS");
	}

	@Override
	public String format(final LogRecord record)
	{
		final StringBuilder b = new StringBuilder(2000);
		b.append(this.getHeader());
		b.append(LINE_SEPARATOR);
		b.append(MESSAGE);
		b.append(LINE_SEPARATOR);
		b.append(this.logFormatter.format(record));
		b.append("\n\nContext\n\n");
		b.append(this.formatParameters(record));
		return b.toString();
	}

	private String formatParameters(final LogRecord record)
	{
		// Null or empty parameters give an empty Context section.
		final Object[] parameters = record.getParameters();
		if (parameters != null && parameters.length > 0) {
			final StringBuilder b = new StringBuilder(parameters.length * 50);
			for (final Object p : parameters) {
				// A parameter whose toString throws is replaced by a placeholder line, so the
				// remaining parameters are still written.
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

	private String getHeader()
	{
		final StringBuilder sb = new StringBuilder();
		sb.append(SESSION).append(" ").append(this.getDate()).append("\n");

		try {
			// Prefers java.fullversion; when that property is absent, java.version and java.vendor
			// are written instead. Any exception while reading the properties, such as a
			// SecurityException, drops only these lines.
			String key = "java.fullversion";
			String value = System.getProperty(key);
			if (value == null) {
				key = "java.version";
				value = System.getProperty(key);
				sb.append(key + "=" + value).append("\n");
				key = "java.vendor";
				value = System.getProperty(key);
				sb.append(key + "=" + value).append("\n");
			} else {
				sb.append(key + "=" + value).append("\n");
			}
		} catch (final Exception e) {
		}

		sb.append("BootLoader constants: OS=" + Platform.getOS());
		sb.append(", ARCH=" + Platform.getOSArch());
		sb.append(", WS=" + Platform.getWS());
		sb.append(", NL=" + Platform.getNL()).append("\n");
		final String[] args = Platform.getApplicationArgs();
		// The arguments line is written only when there is at least one argument.
		if (args != null && args.length > 0) {
			sb.append("Command-line arguments:");
			for (final String arg : args) {
				sb.append(" " + arg);
			}
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * SimpleDateFormat is not thread-safe, so calls on the shared instance are serialised. If
	 * formatting fails, the raw epoch milliseconds are used instead.
	 */
	private synchronized String getDate()
	{
		try {
			return this.simpleDateFormat.format(new Date());
		} catch (final Exception e) {
			return Long.toString(System.currentTimeMillis());
		}
	}
}
