/* Stand-in for the maker's outside library ca.ralvivio.oscmd (not published): only what this program calls. */
package ca.ralvivio.oscmd;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs commands through AppleScript (osascript), on macOS. */
public final class AppleScript {

	private static final Logger logger = Logger.getLogger(AppleScript.class.getName());

	private AppleScript() {
	}

	/**
	 * Runs a shell command line with AppleScript's "do shell script" and waits for it. Returns
	 * what the command printed, or null when it could not be run or failed (the failure is
	 * logged).
	 */
	public static String doShell(final String command) {
		final String quoted = "\"" + command.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		final ProcessBuilder builder = new ProcessBuilder("osascript", "-e", "do shell script " + quoted);
		builder.redirectErrorStream(true);
		try {
			final Process process = builder.start();
			final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			final int exit = process.waitFor();
			if (exit != 0) {
				logger.log(Level.WARNING, "do shell script failed (" + exit + "): " + command + "\n" + output);
				return null;
			}
			return output.trim();
		} catch (final IOException e) {
			logger.log(Level.WARNING, "Cannot run osascript for: " + command, e);
			return null;
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
