/*
 * Sets up application-wide logging and provides formatting helpers around one shared logger.
 * configure resets java.util.logging and attaches a console handler. Outside debug mode, and
 * unless the doNotLog property is set, it also attaches a rotating file handler in the directory
 * chosen by getLogFileDir and a remote handler that receives WARNING and above together with text
 * from registered context providers. Providers registered before configure are buffered and handed
 * over at that point. logOperation feeds both the log and the recent-operation history, which is
 * always registered as one of those providers.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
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
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class Log  {
	public static final Logger logger = Logger.getLogger(Log.class.getName());
	private static final String LOG_FILE_NAME = "ofys%u.%g.log";
	/**
	 * Set at the end of configure, whether or not the file and remote handlers were added.
	 */
	private static boolean configured = false;
	/**
	 * Cached result of getLogFileDir; once set it is never recomputed.
	 */
	private static File LOG_FILE_DIR;
	
	private static MedoStatsLogHandler medoStatsLogHandler;
	/**
	 * Holds providers registered before configure creates the remote handler; emptied once they
	 * are handed over.
	 */
	private static List<LogContextProvider> tempLogContextProviders = new ArrayList<LogContextProvider>();
	/**
	 * Receives the text of every logOperation call; its capacity is set by LastOperationLogList.
	 */
	private static LastOperationLogList last50OperationLogList = new LastOperationLogList();
	

	/**
	 * Tries the workspace instance location (only while the platform is running), then
	 * LibPlugin.OFYS_HOME, then the JVM temp directory. It caches the first one that exists or can
	 * be created and is writable. Synchronized so concurrent first calls do not race on the cache.
	 * Throws IOException when all three candidates fail.
	 */
	public synchronized static File getLogFileDir() throws IOException {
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
        File dir = new File(LibPlugin.OFYS_HOME);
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
     * Returns true only if the directory exists or could be created, and is writable or could be
     * made writable for its owner. Every file-system exception is swallowed and treated as a
     * failure, so the caller simply moves on to its next candidate.
     */
    private static boolean ensureValidity(final File dir) {
        boolean exist = false;
		try {
			exist = dir.exists();
        } catch (final Exception e) {
        }
        if (!exist) {
			Log.logger.info("Directory " + dir.getPath() + " does not exist. try to create...");
			try {
				exist = dir.mkdirs() && dir.exists();
            } catch (final Exception e) {
            }
            if (!exist) {
				Log.logger.info("Failed to create " + dir.getPath() + ". abort");
                return false;
            }
        }
        boolean canWrite = false;
        if (exist) {
			try {
				canWrite = dir.canWrite();
            } catch (final Exception e) {
            }
            if (!canWrite) {
				Log.logger.info("Directory " + dir.getPath() + " is not writable. try to set writable");
				try {
					canWrite = dir.setWritable(true, true);
                } catch (final Exception e) {
                }
                if (!canWrite) {
					Log.logger.info("Failed to set directory " + dir.getPath() + " writable. abort");
                    return false;
                }
            }
        }
        if (exist && canWrite) {
            return true;
        }
        return false;
    }

	/**
	 * Lists ofys*.log files that have no matching lock file, meaning no FileHandler currently
	 * holds them open. Returns an empty array when no log directory can be obtained.
	 */
	public static File[] getNotInUseLogFiles() {
		File dir;
		try {
			dir = getLogFileDir();
		} catch (final IOException e) {
			return new File[0];
        }
		// A java.util.logging FileHandler keeps a "<logfile>.lck" file beside each file it has
		// open, so these names mark log files in use.
		final String[] inUse = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				return name.endsWith(".lck");
            }
        });
		final File[] notInUse = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				if (name.startsWith("ofys") && name.endsWith(".log")) {
					// binarySearch passes the array element (a lock name) as o1 and the candidate
					// log name as o2. Both have "ofys" and their last four characters trimmed. For
					// lock "ofys0.0.log.lck" and log "ofys0.0.log" this gives s1 "0.0.log" and s2
					// "0.0". Since s1 starts with s2, they compare equal and the log counts as in
					// use.
					if (Arrays.binarySearch(inUse, name, new Comparator<String>() {
						@Override
						public int compare(final String o1, final String o2) {
							final String s1 = o1.substring("ofys".length(), o1.length() - ".log".length());
							final String s2 = o2.substring("ofys".length(), o2.length() - ".log".length());
							if (s1.startsWith(s2)) {
                                return 0;
                            }
							return o1.compareTo(o2);
                        }
                    }) < 0) {
                        return true;
                    }
					return false;
                }
                return false;
            }
        });
        return notInUse;
    }
	
    /**
     * LogManager reset removes every handler already attached, so each call rebuilds the whole
     * setup, including a new remote handler.
     */
    public synchronized static void configure() throws SecurityException, IOException {
        LogManager.getLogManager().reset();
        final Logger root = Logger.getLogger("");
        // Records from loggers without their own level are filtered here first, so the console's
        // ALL setting still shows only INFO and above.
        root.setLevel(Level.INFO);

        final ConsoleHandler consoleHandler = new ConsoleHandler();
        consoleHandler.setLevel(Level.ALL);
        consoleHandler.setFormatter(new SimpleFormatter());
		root.addHandler(consoleHandler);
		final boolean doNotLog = Boolean.getBoolean("doNotLog");
		// Debug runs and runs with -DdoNotLog=true log to the console only and never create the
		// remote handler.
		if (!Platform.inDebugMode() && !doNotLog) {
			final File logFileDir = getLogFileDir();
			// Old logs are removed before the new FileHandler opens its file.
			cleanOldLogs(logFileDir);
        
			final String pattern = logFileDir.getAbsolutePath() + java.io.File.separatorChar + "ofys%u.%g.log";
			// Limit 0 means no size cap per file and 999 is the number of generations kept. %u and
			// %g are the standard unique and generation fields, and append false starts each file
			// fresh.
			final FileHandler fileHandler = new FileHandler(pattern, 0, 999, false);
        fileHandler.setLevel(Level.INFO);
        fileHandler.setFormatter(new SimpleFormatter());

			root.addHandler(fileHandler);
			Log.logger.info("Logging to " + pattern);

			final String key = "ca.ralvivio.ofys.logs.url";
			// The remote endpoint can be overridden with this system property; otherwise the
			// built-in default below is used.
			String url = System.getProperty(key);
			Log.logger.info(key + "=" + url);

			if (url == null) {
				url = "http://203.0.113.10:8080/";
			}
			Log.medoStatsLogHandler = new MedoStatsLogHandler(url);
			Log.medoStatsLogHandler.setLevel(Level.WARNING);
			Log.medoStatsLogHandler.setFormatter(new MedoStatsLogFormatter());
			// Hands over the providers buffered so far, then adds the operation history. The
			// buffer is cleared because registerLogContextProvider stops using it once the handler
			// exists.
			for (final LogContextProvider p : tempLogContextProviders) {
				medoStatsLogHandler.registerLogContextProvider(p);
			}
			Log.medoStatsLogHandler.registerLogContextProvider(last50OperationLogList);
			tempLogContextProviders.clear();
			root.addHandler(medoStatsLogHandler);
			Log.logger.info("Logging to MedoStats at " + url);
		}
		Log.configured = true;
    }

    /**
     * Deletes regular, readable and writable .log and .mdmp files last modified at least 14 days
     * ago. The result of delete is ignored, so files that cannot be removed stay in place.
     */
    private static void cleanOldLogs(final File dir) {

		final long oneWeekOld = System.currentTimeMillis()
				- TimeUnit.DAYS.toMillis(14);
		final File[] list = dir.listFiles(new FileFilter() {

			@Override
			public boolean accept(final File file) {
				if (file.isFile() && file.canWrite() && file.canRead()
						&& (file.getName().endsWith(".log") ||  file.getName().endsWith(".mdmp")) && file.lastModified() <= oneWeekOld) {
                    return true;
                }
                return false;
            }

        });
		for (final File file : list) {
			try {
				file.delete();
            } catch (final Exception e) {
            }
        }

    }
    
    /**
     * Converts each platform IStatus into a FrameworkLogRecord and logs it through the shared
     * logger.
     */
    @SuppressWarnings("restriction")
	private final static ILogListener plateformLogListener = new ILogListener() {
        @Override
		public void logging(final IStatus status, final String plugin) {
            // A null message is handled first because the filters below call contains on it.
            if (status.getMessage() == null) {
				Log.logger.log(FrameworkLogRecord.getLog(status));
            } else {
				// Messages matching these known framework notices are downgraded to INFO. They
				// still reach the file handler but no longer reach the WARNING-level remote
				// handler.
				if (status.getMessage().contains("NLS unused message") || status.getMessage().contains("org.eclipse.tools.layout.spy") || status.getMessage()
						.contains("Warnings while parsing the commands from the 'org.eclipse.ui.commands' and 'org.eclipse.ui.actionDefinitions' extension points")) {
                    final FrameworkLogRecord log = FrameworkLogRecord.getLog(status);
                    log.setLevel(Level.INFO);
					Log.logger.log(log);
                } else {
					Log.logger.log(FrameworkLogRecord.getLog(status));
                }
            }
        }
    };

	/**
	 * All members are static; the constructor refuses instantiation even through reflection.
	 */
	private Log() {
		throw new UnsupportedOperationException();
	}

	public static void severe(final Throwable e) {
		Log.logger.log(Level.SEVERE, "Erreur", e);
	}

	public static void severe(final String message) {
		Log.logger.severe(message);
	}

	public static void severe(final String message, final java.lang.Exception e) {
		Log.logger.log(Level.SEVERE, message, e);
	}

	public static void log(final String s) {
		Log.logger.info(s);
	}

	public static void log(final Throwable e) {
		Log.severe(e);
	}

	@Deprecated
	public static void log(final String title, final Object o) {
		// Always logs at SEVERE, whatever the content.
		Log.logger.severe(title + " : " + Log.computeLog(o, ""));
	}

	public static void log(final Level level, final String sourceClass, final String sourceMethod) {
		Log.logger.logp(level, sourceClass, sourceMethod, "");
	}

	/**
	 * names and objects are paired by index, so names must be at least as long as objects. Each
	 * pair is rendered as "name : value, ", trailing separator included.
	 */
	public static void log(final Level level, final String sourceClass, final String sourceMethod,
			final String names[], final Object objects[]) {
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			b.append(names[i].toString() + " : " + Log.computeLog(objects[i], "") + ", ");
		}
		Log.logger.logp(level, sourceClass, sourceMethod, b.toString());
	}
	
	public static String getPrintedStackTrace() {
		return getPrintedStackTrace(null, 1, Integer.MAX_VALUE);
	}
	
	public static String getPrintedStackTrace(final int offsetLevel, final int deepLevel) {
		return getPrintedStackTrace(null, 1 + offsetLevel, deepLevel);
	}

	/**
	 * Frame 0 is this method, so starting at 1 + offsetLevel skips it plus offsetLevel further
	 * frames. The public wrappers pass at least 1, so their own frame is skipped too. The bound is
	 * computed in double so that deepLevel Integer.MAX_VALUE cannot overflow. For offsetLevel 1
	 * and deepLevel 3 the limit is 6, and frames 2 through 5 are printed.
	 */
	private static String getPrintedStackTrace(final String title, final int offsetLevel, final int deepLevel) {
		final java.lang.StackTraceElement[] elements = new Exception().getStackTrace();
		final java.lang.StringBuilder b = new java.lang.StringBuilder(1000);
		if (title != null) {
			b.append(title);
			b.append("\n");
		}
		final double bound = (double)deepLevel + 2d + offsetLevel;
		int frameLimit = (int) Math.min(java.lang.Integer.MAX_VALUE, bound);
		for (int i = 1 + offsetLevel; i < elements.length && i < frameLimit; i++) {
			b.append("\tat " + elements[i]);
			b.append("\n");
		}
		return b.toString();
	}
	
	public static void printStackTrace() {
		java.lang.System.out.println(getPrintedStackTrace(null, 1, Integer.MAX_VALUE));
	}
	
	public static void printStackTrace(final String title, final int deepLevel) {
		java.lang.System.out.println(getPrintedStackTrace(title, 1, deepLevel));
	}
	
	public static void printStackTrace(final String title, final int offsetLevel, final int deepLevel) {
		java.lang.System.out.println(getPrintedStackTrace(title, 1 + offsetLevel, deepLevel));
	}

	/**
	 * A null level defaults to SEVERE and a null logger to the shared one, and the message is
	 * built only when the level is loggable. With traces, frame 1 (the direct caller) supplies the
	 * class and method name, and frames 2 and 3 give the next two callers with line numbers, so
	 * the stack must be at least four frames deep. names must be at least as long as objects.
	 */
	public static void log(Logger logger, Level level, final String title, final String names[], final Object objects[], boolean withTraces) {
		if (level == null) {
			level = Level.SEVERE;
		}
		if (logger == null) {
			logger = Log.logger;
		}
		if (logger.isLoggable(level)) {
			final StackTraceElement[] elements = new Exception().getStackTrace();
			
			if (withTraces) {
				final StringBuilder b = new StringBuilder();
				b.append("--> " + elements[1].getClassName() + "." + elements[1].getMethodName() + "(" + title + ")(" + elements[2].getLineNumber() + ") ");
				for (int i = 0; i < objects.length; i++) {
					b.append(names[i].toString() + " : " + Log.computeLog(objects[i], "") + ", ");
				}
				b.append("\n");
				b.append("    " + elements[2].getClassName() + "." + elements[2].getMethodName() + " (" + elements[2].getLineNumber() +") ... " + elements[3].getClassName() + "." + elements[3].getMethodName() + " (" + elements[3].getLineNumber() + ")\n");
				logger.log(level, b.toString());
			} else {
				final StringBuilder b = new StringBuilder();
				b.append(title + " --> ");
				for (int i = 0; i < objects.length; i++) {
					b.append(names[i].toString() + " : " + Log.computeLog(objects[i], "") + ", ");
				}
				b.append("\n");
				logger.log(level, b.toString());
			}
		}
	}

	public static void log(Logger logger, final Level level, final String title, final String names[], final Object objects[]) {
		Log.log(logger, level, title, names, objects, false);
	}

	public static void log(Logger logger, final String title, final String names[], final Object objects[]) {
		Log.log(logger, Level.FINE, title, names, objects, false);
	}

	/**
	 * Appends the rendering of o to initial and returns the result. Lists recurse element by
	 * element, joined by ",\n ", so a list of 1 and null gives "[1,\n null]". Calendar[] and
	 * Integer[] are tested before Object[] because both are also Object[]. A null o falls through
	 * to the last branch and becomes "null".
	 */
	private static String computeLog(final Object o, String initial) {
		if (o instanceof List<?>) {
			initial += "[";
			for (int i = 0; i < ((List<?>) o).size(); i++) {
				initial = Log.computeLog(((List<?>) o).get(i), initial);
				if (i < ((List<?>) o).size() - 1) {
					initial += ",\n ";
				}
			}
			initial += "]";
			return initial;
		}
		if (o instanceof Calendar[]) {
			initial += (o == null) ? "null" : Log.calendarArrayToString(((Calendar[]) o));
		} else if (o instanceof Integer[]) {
			initial += (o == null) ? "null" : Arrays.deepToString((Integer[]) o);
		} else if (o instanceof Calendar) {
			initial += (o == null) ? "null" : Log.calendarToString((Calendar) o);
		} else if (o instanceof Object[]) {
			initial += (o == null) ? "null" : Arrays.deepToString((Object[]) o);
		} else {
			initial += (o == null) ? "null" : o.toString();
		}
		return initial;
	}

	private static String calendarArrayToString(final Calendar[] a) {
		if (a == null) {
			return "null";
		}
		if (a.length == 0) {
			return "[]";
		}

		final StringBuilder buf = new StringBuilder();

		for (int i = 0; i < a.length; i++) {
			if (i == 0) {
				buf.append('[');
			} else {
				buf.append(", ");
			}

			if (a[i] == null) {
				buf.append("null");
			} else {
				buf.append(Log.calendarToString(a[i]));
			}
		}
		buf.append("]");
		return buf.toString();
	}

	private static String calendarToString(final Calendar a) {
		// Calendar months are zero-based, hence the +1; fields are not zero-padded.
		return "" + a.get(Calendar.YEAR) + "-" + (a.get(Calendar.MONTH) + 1) + "-" + a.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * One start time is shared by all threads. printTimeLogger reports milliseconds since the last
	 * startTimeLogger call, or since the epoch if it was never called.
	 */
	private static long timeLoggerStart;

	public static void printTimeLogger(final String text) {
		System.out.println(text + " : " + (System.currentTimeMillis() - Log.timeLoggerStart));
	}

	public static void startTimeLogger() {
		Log.timeLoggerStart = System.currentTimeMillis();
	}
	
	

	/**
	 * Describes only the editors of the first page of the first workbench window, and returns just
	 * the header when there is no such page. Each accessor is guarded separately, so one failing
	 * editor gives "unknown" fields or is skipped instead of aborting the report.
	 */
	@SuppressWarnings("restriction")
	public static String getOpenEditorsLog() {
		final StringBuilder b = new StringBuilder("OpenEditors\n");
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench.getWorkbenchWindows().length <= 0 || workbench.getWorkbenchWindows()[0].getPages().length <= 0)
			return b.toString();
		final IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
		
		final IEditorReference[] editorReferences = page.getEditorReferences();
		for (final IEditorReference er : editorReferences) {
			String input = "unknown";
			try {
				input = String.valueOf(er.getEditorInput());
			} catch (final Exception e1) {
			}
			
			String isDirty = "unknown";
			try {
				isDirty = String.valueOf(er.isDirty());
			} catch (final Exception e) {
			}
			
			try {
				b.append(String.format("OpenEditor [id=%s, name=%s, dirty=%s, input=%s]", er.getId(), er.getName(), isDirty, input));
				b.append('\n');
			} catch (final Exception e) {
			}
			
		}
		return b.toString();
	}
	
	@SuppressWarnings("restriction")
	public static String getOpenViewsLog() {
		final StringBuilder b = new StringBuilder("OpenViews\n");
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench.getWorkbenchWindows().length <= 0 || workbench.getWorkbenchWindows()[0].getPages().length <= 0)
			return b.toString();
		final IWorkbenchPage page = workbench.getWorkbenchWindows()[0].getPages()[0];
		
		final IViewReference[] viewReferences = page.getViewReferences();
		for (final IViewReference er : viewReferences) {
			// getPart(false) asks for the part without creating or restoring it.
			if (!page.isPartVisible(er.getPart(false))) {
				continue;
			}
			String viewText = "";		
			try {
				viewText = er.toString();
			} catch (final Exception e) {
			}		
			try {
				b.append(String.format("OpenViews [id=%s, name=%s, viewText=%s]", er.getId(), er.getPartName(), viewText));
				b.append('\n');
			} catch (final Exception e) {
			}
		}
		return b.toString();
	}

	/**
	 * Logs at INFO and records the same text in the operation history; a null operation is
	 * ignored. With two or more params they are read as name/value pairs, so ("Save", "id", 5,
	 * "name", "x") gives "Save --> id=5, name=x". A trailing unpaired param is appended on its
	 * own, so ("Op", "a", 1, "b") gives "Op --> a=1, b".
	 */
	public static void logOperation(final String operation, final Object ... params) {
		if (operation == null)
			return;
		if (params == null || params.length == 0) {
			Log.logger.info(operation);
			last50OperationLogList.add(operation);
		} else if (params.length == 1) {
			final String s = operation + " --> " + params[0];
			Log.logger.info(s);
			last50OperationLogList.add(s);
		} else {
			final StringBuilder b = new StringBuilder(100);
			b.append(operation);
			b.append(" --> ");
			for (int i = 0; i < params.length; i++) {
				if (i != 0 && (i + 1) % 2 == 0) {
					b.append("=").append(params[i]);
					if (i != params.length - 1) {
						b.append(", ");
					}
				} else {
					b.append(params[i]);
				}
			}
			Log.logger.info(b.toString());
			last50OperationLogList.add(b.toString());
		}
	}
	
	/**
	 * Until configure creates the remote handler, providers are buffered and handed over there;
	 * afterwards they go straight to the handler. In debug mode or with doNotLog the handler is
	 * never created, so registrations stay buffered.
	 */
	public static void registerLogContextProvider(final LogContextProvider provider) {
		if (Log.medoStatsLogHandler != null) {
			Log.medoStatsLogHandler.registerLogContextProvider(provider);
		} else {
			Log.tempLogContextProviders.add(provider);
		}
	}
	
	/**
	 * Mirrors registration: removes the provider from the handler once it exists, otherwise from
	 * the buffer.
	 */
	public static void unregisterLogContextProvider(final LogContextProvider provider) {
		if (Log.medoStatsLogHandler != null) {
			Log.medoStatsLogHandler.unregisterLogContextProvider(provider);
		} else {
			Log.tempLogContextProviders.remove(provider);
		}
	}

}
