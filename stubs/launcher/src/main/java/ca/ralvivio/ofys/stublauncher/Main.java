/*
 * Stand-in for the program's outside launcher (OfysLauncher.jar, not part of this program): what the
 * program asks of it through `java -jar <install>/launcher/OfysLauncher.jar <options>`, with no update
 * server behind it. It works in the folder that holds its jar (<install>/launcher), where start.sh
 * leaves start-ofys.sh (the command that starts the program) and ofys.pid (the pids of start.sh and of
 * the program's JVM), and where it keeps launcher.properties (language=fr|en, read by start.sh).
 * Options (several may be given; they run in this order):
 *   -versioninfo       prints newVersionAvailable=false and mustUpdateNow=false (this install is current)
 *   -need-normal-stream  answers on standard output (always done)
 *   -change-langage    switches the stored language between fr and en, then restarts the program when it
 *                      ends within CHANGE_WAIT_MS (as -wait)
 *   -update-ofys       no update server: says the install is current, then restarts as -wait
 *   -wait              waits until the program has ended, then runs start-ofys.sh detached
 *   -create-shortcut   writes a freedesktop ofys.desktop file that runs start-ofys.sh
 */
package ca.ralvivio.ofys.stublauncher;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Properties;

public final class Main
{
	/** How long -wait waits for the program to end before giving up. */
	private static final long WAIT_MS = 10 * 60 * 1000L;
	/** How long -change-langage alone waits: the language also applies at the next start by hand. */
	private static final long CHANGE_WAIT_MS = 60 * 1000L;

	private final File dir;
	/** The program's JVM when it started this launcher (captured first: it is our parent). */
	private final Optional<ProcessHandle> parent;

	private Main(final File dir)
	{
		this.dir = dir;
		this.parent = ProcessHandle.current().parent()
				.filter(p -> p.info().command().map(c -> c.endsWith("java") || c.endsWith("java.exe")).orElse(false));
	}

	public static void main(final String[] args) throws Exception
	{
		final Main launcher = new Main(launcherFolder());
		final List<String> options = Arrays.asList(args);
		if (options.isEmpty()) {
			System.out.println("usage: java -jar OfysLauncher.jar [-versioninfo [-need-normal-stream]] [-change-langage]"
					+ " [-update-ofys] [-wait] [-create-shortcut]");
		}
		if (options.contains("-versioninfo")) {
			// No update server: the installed version is the current one.
			System.out.println("newVersionAvailable=false");
			System.out.println("mustUpdateNow=false");
		}
		if (options.contains("-create-shortcut")) {
			launcher.createShortcut();
		}
		long restartWait = -1;
		if (options.contains("-change-langage")) {
			launcher.switchLanguage();
			restartWait = CHANGE_WAIT_MS;
		}
		if (options.contains("-update-ofys")) {
			launcher.log("no update server: this install is current; restarting it");
			restartWait = WAIT_MS;
		}
		if (options.contains("-wait")) {
			restartWait = WAIT_MS;
		}
		if (restartWait >= 0) {
			launcher.restart(restartWait);
		}
	}

	/** The folder that holds this launcher's jar (<install>/launcher). */
	private static File launcherFolder() throws Exception
	{
		final File location = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return location.isFile() ? location.getParentFile() : location;
	}

	private File file(final String name)
	{
		return new File(dir, name);
	}

	/** Prints a line and appends it to launcher.log. */
	private void log(final String message)
	{
		System.out.println(message);
		try {
			Files.writeString(file("launcher.log").toPath(), new java.util.Date() + " " + message + System.lineSeparator(),
					StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (final IOException e) {
			System.err.println("launcher.log: " + e);
		}
	}

	/** Stores the other language of fr / en than the current one (the stored one, else the platform's). */
	private void switchLanguage() throws IOException
	{
		final File store = file("launcher.properties");
		final Properties props = new Properties();
		if (store.isFile()) {
			try (var in = Files.newBufferedReader(store.toPath(), StandardCharsets.ISO_8859_1)) {
				props.load(in);
			}
		}
		final String current = props.getProperty("language", Locale.getDefault().getLanguage());
		final String next = "fr".equals(current) ? "en" : "fr";
		props.setProperty("language", next);
		try (var out = Files.newBufferedWriter(store.toPath(), StandardCharsets.ISO_8859_1)) {
			props.store(out, "language: passed by start.sh to Equinox as -nl");
		}
		log("language " + current + " -> " + next + " (from the next start)");
	}

	/**
	 * Waits (at most maxWaitMs) until the program has ended (this launcher's parent JVM and the pids
	 * that start.sh left in ofys.pid), then starts it again with start-ofys.sh, detached. Only one
	 * launcher waits at a time (a lock on wait.lock): another one started meanwhile leaves it to it.
	 */
	private void restart(final long maxWaitMs) throws Exception
	{
		try (RandomAccessFile lockFile = new RandomAccessFile(file("wait.lock"), "rw");
				FileLock lock = lockFile.getChannel().tryLock()) {
			if (lock == null) {
				log("another launcher already waits to restart the program");
				return;
			}
			final List<ProcessHandle> program = new ArrayList<>();
			parent.ifPresent(program::add);
			final File pids = file("ofys.pid");
			if (pids.isFile()) {
				for (final String pid : Files.readString(pids.toPath()).trim().split("\\s+")) {
					if (pid.matches("\\d+")) {
						ProcessHandle.of(Long.parseLong(pid)).ifPresent(program::add);
					}
				}
			}
			final long end = System.currentTimeMillis() + maxWaitMs;
			while (program.stream().anyMatch(ProcessHandle::isAlive)) {
				if (System.currentTimeMillis() > end) {
					log("the program did not end within " + maxWaitMs / 1000 + " s: not restarted");
					return;
				}
				Thread.sleep(300);
			}
			final File start = file("start-ofys.sh");
			if (!start.isFile()) {
				log("no " + start + " (written by start.sh): cannot start the program again");
				return;
			}
			final List<String> command = new ArrayList<>();
			if (new File("/usr/bin/setsid").canExecute()) {
				command.add("/usr/bin/setsid");
			}
			command.add("/bin/sh");
			command.add(start.getAbsolutePath());
			final File out = file("restart.log");
			new ProcessBuilder(command).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
					.redirectOutput(out).redirectErrorStream(true).start();
			log("program ended; started again with " + start + " (output: " + out + ")");
		}
	}

	/** Writes ofys.desktop (freedesktop entry running start-ofys.sh) into the user's applications. */
	private void createShortcut() throws IOException
	{
		final String xdg = System.getenv("XDG_DATA_HOME");
		final String home = Optional.ofNullable(System.getenv("HOME")).orElse(System.getProperty("user.home"));
		final File apps = new File(xdg != null && !xdg.isEmpty() ? xdg : home + "/.local/share", "applications");
		final String entry = "[Desktop Entry]\n"
				+ "Type=Application\n"
				+ "Name=Ofys\n"
				+ "Comment=Start Ofys\n"
				+ "Exec=/bin/sh \"" + file("start-ofys.sh").getAbsolutePath() + "\"\n"
				+ "Path=" + dir.getParentFile().getAbsolutePath() + "\n"
				+ "Terminal=false\n"
				+ "Categories=Office;\n";
		Files.createDirectories(apps.toPath());
		final File desktop = new File(apps, "ofys.desktop");
		Files.writeString(desktop.toPath(), entry, StandardCharsets.UTF_8);
		desktop.setExecutable(true);
		log("shortcut written: " + desktop);
	}
}
