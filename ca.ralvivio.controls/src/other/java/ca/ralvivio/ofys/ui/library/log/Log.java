/*
 * Sets up java.util.logging for the application and offers static helpers around one shared
 * logger. configure resets the log manager and attaches a console handler. Outside debug mode it
 * also adds a rotating file handler in the directory getLogFileDir picks, and a
 * MedoStatsLogHandler fed by context providers, including the recent-operations list that
 * logOperation fills. On the first configure call, when the platform is running, Eclipse platform
 * statuses are forwarded into the shared logger as FrameworkLogRecord trees. The other helpers
 * turn values, lists, arrays and stack frames into message text, time spans and descriptions of
 * open editors.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.library.file.MyDialogSettings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class Log {

	public final static Logger logger = Logger.getLogger(Log.class.getName());

	private static final String LOG_FILE_NAME = "ofys%u.%g.log";

	private static boolean configured = false;

	// pour lazy loading
	private static File LOG_FILE_DIR = null;

	/**
	 * Tries the Eclipse instance location (only while the platform runs), then
	 * ControlsPlugin.MEDOFFICE_HOME, then java.io.tmpdir, and takes the first that exists or can
	 * be created and is writable. Only a success is cached, so after an IOException the next call
	 * probes all three again.
	 */
	public static synchronized File getLogFileDir() throws IOException {
		if (LOG_FILE_DIR != null) {
			return LOG_FILE_DIR;
		}
		if (Platform.isRunning()) {
			File dir = new File(Platform.getInstanceLocation().getURL().getPath());
			if (ensureValidity(dir)) {
				LOG_FILE_DIR = dir;
				return dir;
			}
		}
		File dir = new File(ControlsPlugin.MEDOFFICE_HOME);
		if (ensureValidity(dir)) {
			LOG_FILE_DIR = dir;
			return dir;
		}
		String tmp = System.getProperty("java.io.tmpdir");
		if (tmp != null) {
			dir = new File(tmp);
			if (ensureValidity(dir)) {
				LOG_FILE_DIR = dir;
				return dir;
			}
		}
		throw new IOException("Failed to get a valid log directory");
	}

	/**
	 * True only if the directory ends up both existing and writable. It tries mkdirs when the
	 * directory is missing and owner-only setWritable when it is read-only. Exceptions from these
	 * checks are swallowed and count as failure.
	 */
	private static boolean ensureValidity(File dir) {
		boolean exist = false;
		try {
			exist = dir.exists();
		} catch (Exception e) {//do nothing 
		}
		if (!exist) {
			logger.info("Directory " + dir.getPath() + " does not exist. try to create...");
			try {
				exist = dir.mkdirs() && dir.exists();
			} catch (Exception e) {//do nothing 
			}
			if (!exist) {
				logger.info("Failed to create " + dir.getPath() + ". abort");
				return false;
			}
		}
		boolean canWrite = false;
		if (exist) {
			try {
				canWrite = dir.canWrite();
			} catch (Exception e) {//do nothing 
			}
			if (!canWrite) {
				logger.info("Directory " + dir.getPath() + " is not writable. try to set writable");
				try {
					canWrite = dir.setWritable(true, true);
				} catch (Exception e) {//do nothing 
				}
				if (!canWrite) {
					logger.info("Failed to set directory " + dir.getPath() + " writable. abort");
					return false;
				}
			}
		}
		if (exist && canWrite) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the list of log files with no corresponding lock
	 */
	public static File[] getNotInUseLogFiles() {
		File dir;
		try {
			dir = getLogFileDir();
		} catch (IOException e1) {
			return new File[0];
		}
		// Lock files that FileHandler keeps beside each open log, e.g. ofys0.0.log.lck for
		// ofys0.0.log.
		final String[] inUse = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".lck");
			}
		});
		File[] notInUse = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.startsWith("ofys") && name.endsWith(".log")) {
					// The compared element is a lock-file name: with its four-character .lck
					// suffix removed it is matched against the log name. A negative result means
					// no lock was found, and the log is returned.
					if (Arrays.binarySearch(inUse, name, new Comparator<String>() {//strip last 4 chars
								@Override
								public int compare(String source, String key) {
									return source.substring(0,
											source.length() - 4).equals(key) ? 0 : source.compareTo(key);
								}
							}) < 0) {
						return true;
					}
				}
				return false;
			}
		});
		return notInUse;
	}

	/**
	 * Configure the logging system: first reset it, then log to the console and
	 * a rotating file.
	 * 
	 * @throws SecurityException
	 *             if CONFIG property is not accessible
	 * @throws IOException
	 *             if the file {@value #LOG_FILE_NAME} cannot be found or opened
	 *             for writing
	 */
	public synchronized static void configure() throws SecurityException, IOException {
		// Installe une fois pour toutes notre config de log dans JUL (Java Util Log)
		LogManager.getLogManager().reset();
		// The reset above drops every handler and level already installed, so repeated calls
		// rebuild the setup instead of stacking handlers. The console accepts ALL, so logger
		// levels alone decide what it prints.
		Logger root = Logger.getLogger(""); // with empty name we get the root of the Logger hierarchy
		root.setLevel(Level.INFO);
		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.ALL);
		consoleHandler.setFormatter(new SimpleFormatter());
		root.addHandler(consoleHandler);

		if (!Platform.inDebugMode()) {
			File logFileDir = getLogFileDir();
			String pattern = logFileDir.getAbsolutePath() + File.separatorChar + LOG_FILE_NAME;
			// In the pattern, %u is the unique number FileHandler raises when another process
			// holds the lock, and %g is the generation. Limit 0 means no size cap. With append
			// false, each new handler shifts the older generations up and starts a fresh
			// generation 0, keeping up to 999 files.
			FileHandler fileHandler = new FileHandler(pattern, 0, 999, false);
			fileHandler.setLevel(Level.WARNING);
			fileHandler.setFormatter(new SimpleFormatter());
			root.addHandler(fileHandler);
			logger.info("Logging to " + pattern);

			String medoStatsUrl = "http://stats.example/";
			medoStatsLogHandler = new MedoStatsLogHandler(medoStatsUrl);
			medoStatsLogHandler.setLevel(Level.WARNING);
			medoStatsLogHandler.setFormatter(new MedoStatsLogFormatter());
			// Queued providers move to the new handler and the queue is emptied. The operation
			// list is registered on every call, because each call builds a fresh handler.
			for (LogContextProvider p : tempLogContextProviders) {
				medoStatsLogHandler.registerLogContextProvider(p);
			}
			medoStatsLogHandler.registerLogContextProvider(last50OperationLogList);
			tempLogContextProviders.clear();
			root.addHandler(medoStatsLogHandler);
			logger.info("Logging to MedoStats at " + medoStatsUrl);
		}

		// Limit some packages to their corresponding levels
		Logger.getLogger("javax.jms").setLevel(Level.SEVERE);
		Logger.getLogger("javax.jms.connection").setLevel(Level.SEVERE);
		Logger.getLogger("com.sun").setLevel(Level.WARNING);
		Logger.getLogger("javax").setLevel(Level.WARNING);
		Logger.getLogger("sun.net.www").setLevel(Level.WARNING);
		Logger.getLogger("java.awt").setLevel(Level.WARNING);
		Logger.getLogger("sun.awt").setLevel(Level.WARNING);
		Logger.getLogger("org.nightlabs").setLevel(Level.WARNING);
		Logger.getLogger("org.nightlabs").setLevel(Level.WARNING);

		Logger.getLogger("ca.ralvivio.ofys.ui.intro").setLevel(Level.INFO);
		Logger.getLogger("ca.ralvivio.ofys").setLevel(Level.INFO);
		Logger.getLogger("ca.ralvivio.ofys.ui.appointment.editor.appointment.AppointmentEditionControl")
				.setLevel(Level.INFO);

		Logger.getLogger("").setLevel(Level.INFO);
		Logger.getLogger("ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager").setLevel(Level.INFO);

		// configured turns true on the first call even when the platform is not running, so the
		// listener is attached at most once, and never by a later call.
		if (!configured && Platform.isRunning()) {
			Platform.addLogListener(plateformLogListener);
		}
		configured = true;
	}

	static MyDialogSettings levels;
	private static MedoStatsLogHandler medoStatsLogHandler;
	private static List<LogContextProvider> tempLogContextProviders = new ArrayList<LogContextProvider>();
	private static LastOperationLogList last50OperationLogList = new LastOperationLogList();

	private static void loadSettings() {
		// Each item maps a logger name to a level name. The text null clears the logger's own
		// level so it inherits from its parent; any other text goes through Level.parse, which
		// throws IllegalArgumentException on an unknown name. A value that is not a String fails
		// the cast.
		levels = new MyDialogSettings(".debugLogSettings.xml", "", "levels");
		for (Map.Entry<String, Object> item : levels.items()) {
			String value = (String) item.getValue();
			if ("null".equals(value)) {
				Logger.getLogger(item.getKey()).setLevel(null);
			} else {
				Logger.getLogger(item.getKey()).setLevel(Level.parse(value));
			}
		}
	}

	private static final ILogListener plateformLogListener = new ILogListener() {

		@Override
		public void logging(IStatus status, String plugin) {
			// Statuses mentioning NLS unused message are dropped. Others become FrameworkLogRecord
			// trees, whose children come from multi-status entries and nested CoreException
			// statuses.
			if (status.getMessage() != null && status.getMessage().contains("NLS unused message")) {
				return;
			}
			logger.log(FrameworkLogRecord.getLog(status));
		}
	};

	static private long timeLoggerStart;

	private Log() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Facility for non-debug exception logging
	 * 
	 * @param e
	 */
	public static void severe(Throwable e) {
		logger.log(Level.SEVERE, "Erreur", e);
	}

	public static void severe(String message) {
		logger.severe(message);
	}

	public static void severe(String message, Exception e) {
		logger.log(Level.SEVERE, message, e);
	}

	@Deprecated
	public static void log(String s) {
		logger.info(s);
	}

	@Deprecated
	public static void log(Throwable e) {
		severe(e);
	}

	@Deprecated
	public static void log(String title, Object o) {
		logger.severe(title + " : " + computeLog(o, ""));
	}

	public static void log(Level level, String sourceClass, String sourceMethod) {
		// logp records the given class and method instead of inferring them from the stack; the
		// message is empty.
		logger.logp(level, sourceClass, sourceMethod, "");
	}

	public static void log(Level level, String sourceClass, String sourceMethod, String[] names, Object[] objects) {
		StringBuilder b = new StringBuilder();
		// names must be at least as long as objects. For example, names {id} with objects {7}
		// gives "id : 7, " with a trailing comma.
		for (int i = 0; i < objects.length; i++) {
			b.append(names[i].toString() + " : " + computeLog(objects[i], "") + ", ");
		}
		logger.logp(level, sourceClass, sourceMethod, b.toString());
	}

	public static String getPrintedStackTrace() {
		return getPrintedStackTrace(null, 1, Integer.MAX_VALUE);
	}

	public static String getPrintedStackTrace(int offsetLevel, int deepLevel) {
		return getPrintedStackTrace(null, 1 + offsetLevel, deepLevel);
	}

	private static String getPrintedStackTrace(String title, int offsetLevel, int deepLevel) {
		final StackTraceElement[] elements = new Exception().getStackTrace();
		StringBuilder b = new StringBuilder(1000);
		if (title != null) {
			b.append(title);
			b.append("\n");
		}
		// The end index deepLevel + 2 + offsetLevel is computed in double and capped at
		// Integer.MAX_VALUE so it cannot overflow int. Frame 0 is this method, so output starts at
		// frame 1 + offsetLevel. With offset 1 and deepLevel 3, i runs from 2 to 5, giving four
		// frames that start at the caller of the public wrapper.
		double bound = ((double) deepLevel) + 2 + offsetLevel;
		deepLevel = (int) (Math.min((double) Integer.MAX_VALUE, bound));
		for (int i = 1 + offsetLevel; i < elements.length && i < deepLevel; i++) {
			b.append("\tat " + elements[i]);
			b.append("\n");
		}
		return b.toString();
	}

	public static void printStackTrace() {
		System.out.println(getPrintedStackTrace(null, 1, Integer.MAX_VALUE));
	}

	public static void printStackTrace(String title, int deepLevel) {
		System.out.println(getPrintedStackTrace(title, 1, deepLevel));
	}

	public static void printStackTrace(String title, int offsetLevel, int deepLevel) {
		System.out.println(getPrintedStackTrace(title, 1 + offsetLevel, deepLevel));
	}

	public static void log(Logger customLogger, Level level, String title, String[] names, Object[] objects,
			boolean withTraces) {
		if (level == null) {
			level = Level.SEVERE;
		}
		if (customLogger == null) {
			customLogger = logger;
		}
		if (customLogger.isLoggable(level)) {
			// The isLoggable check above skips building text that would be discarded. Frame 0 is
			// this method and frame 1 its caller. Only a direct call can set withTraces, because
			// the overloads pass false, so frame 1 is then the real caller and frames 2 and 3 are
			// the ones above it.
			final StackTraceElement[] elements = new Exception().getStackTrace();

			if (withTraces) {
				StringBuilder b = new StringBuilder();
				b.append("--> " + elements[1].getClassName() + "." + elements[1].getMethodName() + "(" + title + ")("
						+ elements[2].getLineNumber() + ") ");
				for (int i = 0; i < objects.length; i++) {
					b.append(names[i].toString() + " : " + computeLog(objects[i], "") + ", ");
				}
				b.append("\n");
				b.append("    " + elements[2].getClassName() + "." + elements[2].getMethodName() + " ("
						+ elements[2].getLineNumber() + ")" + " ... " + elements[3].getClassName() + "."
						+ elements[3].getMethodName() + " (" + elements[3].getLineNumber() + ")\n");
				customLogger.log(level, b.toString());
			}
			else {
				StringBuilder b = new StringBuilder();
				b.append(title + " --> ");
				for (int i = 0; i < objects.length; i++) {
					b.append(names[i].toString() + " : " + computeLog(objects[i], "") + ", ");
				}
				b.append("\n");
				customLogger.log(level, b.toString());
			}
		}
	}

	public static void log(Logger logger, Level level, String title, String[] names, Object[] objects) {
		log(logger, level, title, names, objects, false);
	}

	public static void log(Logger logger, String title, String[] names, Object[] objects) {
		// FINE is below the INFO level configure gives the root and application loggers, so these
		// calls print only where a logger's level has been lowered.
		log(logger, Level.FINE, title, names, objects, false);
	}

	@SuppressWarnings("unchecked")
	private static String computeLog(Object o, String initial) {
		// Lists are expanded recursively into the growing initial string, with elements separated
		// by a comma, a newline and a space. A list holding 1 and a list of 2 and 3 yields "[1,"
		// newline " [2," newline " 3]]".
		if (o instanceof List) {
			initial += "[";
			for (int i = 0; i < ((List<Object>)o).size(); i++) {
				initial = computeLog(((List<Object>)o).get(i), initial);
				if (i < ((List<Object>)o).size() - 1) {
					initial += ",\n ";
				}
			}
			initial += "]";
			return initial;
		}
		// Calendar[] and Integer[] are tested before Object[] because both are Object[] subtypes;
		// otherwise calendar arrays would print with Calendar.toString instead of the short
		// year-month-day form.
		if (o instanceof Calendar[]) {
			initial += calendarArrayToString((Calendar[]) o);
		} else if (o instanceof Integer[]) {
			initial += Arrays.deepToString((Integer[]) o);
		} else if (o instanceof Calendar) {
			initial += calendarToString((Calendar) o);
		} else if (o instanceof Object[]) {
			initial += Arrays.deepToString((Object[]) o);
		} else {
			initial += o == null ? "null" : o.toString();
		}
		return initial;
	}

	private static String calendarArrayToString(Calendar[] a) {
		if (a == null)
			return "null";
		if (a.length == 0)
			return "[]";

		StringBuilder buf = new StringBuilder();

		for (int i = 0; i < a.length; i++) {
			if (i == 0)
				buf.append('[');
			else
				buf.append(", ");
			if (a[i] == null) {
				buf.append("null");
			} else {
				buf.append(calendarToString(a[i]));
			}
		}

		buf.append("]");
		return buf.toString();
	}

	private static String calendarToString(Calendar a) {
		// Calendar.MONTH counts from 0, hence the + 1. Fields are not zero-padded, so month index
		// 0 and day 5 end in -1-5.
		return a.get(Calendar.YEAR) + "-" + (a.get(Calendar.MONTH) + 1) + "-" + a.get(Calendar.DATE);
	}

	public static void printTimeLogger(String text) {
		// The start time is one static value shared by all threads. Before any startTimeLogger
		// call it is 0, so the printed number is milliseconds since the epoch.
		System.out.println(text + " : " + (System.currentTimeMillis() - timeLoggerStart));
	}

	public static void startTimeLogger() {
		timeLoggerStart = System.currentTimeMillis();
	}

	public static String getOpenEditorsLog() {
		StringBuilder b = new StringBuilder("OpenEditors\n");
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Only the first window's first page is inspected; without a window or page the result is
		// the header alone.
		if (workbench.getWorkbenchWindows().length > 0
				&& workbench.getWorkbenchWindows()[0].getPages().length > 0) {
			IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];

			for (IEditorReference er : page.getEditorReferences()) {
				String input = "unknown";
				// Each lookup falls back to unknown when it throws, so one failing editor
				// reference does not stop the listing.
				try {
					input = String.valueOf(er.getEditorInput());
				} catch (Exception e) {//do nothing 
				}
				String isDirty = "unknown";
				try {
					isDirty = String.valueOf(er.isDirty());
				} catch (Exception e) {//do nothing 
				}
				b.append(String.format("OpenEditor [id=%s, name=%s, dirty=%s, input=%s]",
						er.getId(), er.getName(), isDirty, input));
				b.append('\n');
			}
		}
		return b.toString();
	}

	public static void logOperation(String operation, Object... params) {
		if (operation == null) {
			return;
		}
		// Zero parameters store the text as it is, and one gives "operation --> value". With more,
		// the parameters are read as key/value pairs: save, id, 7, name, x gives "save --> id=7,
		// name=x, ". An odd count leaves the last key bare: op, a, 1, b gives "op --> a=1, b".
		if (params == null || params.length == 0) {
			last50OperationLogList.add(operation);
		} else if (params.length == 1) {
			final String s = operation + " --> " + params[0];
			last50OperationLogList.add(s);
		} else {
			StringBuilder b = new StringBuilder(100);
			b.append(operation);
			b.append(" --> ");
			// params are key/value pairs: key=value, ...
			for (int i = 0; i < params.length; i++) {
				if (i % 2 == 1) {
					b.append("=").append(params[i]).append(", ");
				} else {
					b.append(params[i]);
				}
			}
			last50OperationLogList.add(b.toString());
		}
	}
}
