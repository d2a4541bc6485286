/*
 * Activates the UI library bundle and holds its shared services. The constructor publishes the
 * instance for getDefault. start reads the bundled version, ensures the user home folder exists,
 * applies proxy settings and configures logging. It then builds a printer list, the remote-desktop
 * monitor, an encrypted cache and a city index, and stop releases them. Static fields hold the
 * client code, the user name and OS flags for any caller. The RDP monitor's listener reloads
 * whichever printer list is current. setUseJavaPrinterList swaps that list and saves the choice to
 * a settings file that start reads back on the next launch.
 */
package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.library.city.CityIndex;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.ui.library.h2cache.BigDataEncryptedFileSystem;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.library.log.LogContextProvider;
import ca.ralvivio.ofys.ui.library.printer.IPrinterList;
import ca.ralvivio.ofys.ui.library.printer.PrinterListFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class LibPlugin extends AbstractUIPlugin {

	/**
	 * Supplies extra log context: run rebuilds the text from the open-editors and open-views logs,
	 * and getContextElement returns the last snapshot, which is null until run has executed.
	 */
	private final class LogContextProviderImplementation implements LogContextProvider, Runnable {

		private String context;

		@Override
		public String getContextElement() {
			return context;
		}

		@Override
		public void run() {
			final StringBuilder sb = new StringBuilder();

			sb.append("\n\n");
			sb.append(Log.getOpenEditorsLog());
			sb.append("\n\n");
			sb.append(Log.getOpenViewsLog());
			this.context = sb.toString();
		}

	}

	private static final Logger logger = Logger.getLogger(LogContextProviderImplementation.class.getName());

	/**
	 * Path of the Eclipse user location URL, used as the home folder for the settings file, the
	 * caches and the proxy file.
	 */
	public final static String OFYS_HOME = Platform.getUserLocation().getURL().getPath();
	public final static File OFYS_HOME_FILE = new File(OFYS_HOME);

	public static final String OS = Platform.getOS().toLowerCase();
	/**
	 * Substring tests on the lowercased OS id, e.g. an id of win32 sets only ON_WIN.
	 */
	public static final boolean ON_MAC = LibPlugin.OS.indexOf("mac") > -1;
	public static final boolean ON_WIN = LibPlugin.OS.indexOf("win") > -1;
	public static final boolean ON_LINUX = LibPlugin.OS.indexOf("linux") > -1;
	public static final boolean ON_MAC_OR_LINUX = LibPlugin.ON_MAC || LibPlugin.ON_LINUX;


	// ============================== Method && fields to handle time ===
	private static long time1 = 0, time2 = 0;

	/**
	 * Passing "1" resets the start mark; any other message prints the milliseconds since the last
	 * mark and restarts it, e.g. "1" then "load" 250 ms later prints "load: 250". Always returns
	 * true.
	 */
	public static boolean showTime(final String msg) {
		if (msg.equals("1")) {// demmarage
			LibPlugin.time1 = System.currentTimeMillis();
		} else {
			LibPlugin.time2 = System.currentTimeMillis();
			System.out.println(msg + ": " + (LibPlugin.time2 - LibPlugin.time1));
			LibPlugin.time1 = System.currentTimeMillis();
		}
		return true;
	}

	// The shared instance
	private static LibPlugin plugin;
	/**
	 * Client code and user name are process-wide values set by callers; both are null until set.
	 */
	private static String codeclient;

	public static void setCodeClient(final String codeclient) {
		LibPlugin.codeclient = codeclient;
	}

	public static String getCodeClient() {
		return LibPlugin.codeclient;
	}

	private static String username;


	public static void setUserName(final String argUsername) {
		LibPlugin.username = argUsername;
	}

	public static String getUserName() {
		return LibPlugin.username;
	}

	public static String getVersion() {
		return version;
	}


	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static LibPlugin getDefault() {
		return plugin;
	}


	/**
	 * Stays "inconnu" when version.txt cannot be read in start.
	 */
	private static String version = "inconnu";



	private LogContextProvider logContextProvider;

	private RemoteDesktopRegStateMonitor rdpStateMonitor;
	private RemoteDesktopRegStateListener rdpStateListener;

	private IPrinterList printerList;

	private PrpCache prpCache;

	private CityIndex cityIndex;

	private PrinterListFactory printerListFactory;

	/**
	 * Stores itself as the shared instance so getDefault works once the framework creates the
	 * activator.
	 */
	public LibPlugin() {
		LibPlugin.plugin = this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		System.out.println("LibPlugin.start()");
		super.start(context);

		try {
			// Only the first line of the classpath resource is read; any failure, including a
			// missing resource, is logged and leaves the default version.
			final BufferedReader in = new BufferedReader(new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream("ca/ralvivio/ofys/ui/library/version.txt")));
			LibPlugin.version = in.readLine();
			System.out.println("version = " + LibPlugin.version);
			in.close();
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to read version", e);
		}

		// create ofys home if it does not exists
		final File ofysHome = new File(OFYS_HOME);
		// Created before the proxy startup, which looks for its file under this folder.
		if (!ofysHome.exists()) {
			ofysHome.mkdirs();
		}

		// Start the proxy
		ProxyStartupManager.startUp();

		/* load log config */
		Log.configure();

		logger.info("Temp folder is " + FileUtil.TEMP_FOLDER);
		logger.info("Configuration folder is " + Platform.getConfigurationLocation().getURL());

		/* always log the context */
		logContextProvider = new LogContextProviderImplementation();
		Log.registerLogContextProvider(logContextProvider);

		// Polls every 10 seconds; on systems other than Windows it starts no thread.
		rdpStateMonitor = new RemoteDesktopRegStateMonitor(10, TimeUnit.SECONDS);

		printerListFactory = new PrinterListFactory();
		// The saved preference decides which printer list implementation the factory builds.
		printerListFactory.setUseJavaPrinterList(isUseJavaPrinterListFromSettings());

		printerList = printerListFactory.newPrinterList();
		printerList.loadPrinterListAsync();

		rdpStateListener = new RemoteDesktopRegStateListener() {

			@Override
			public void regStateModified(final String clientName, final boolean isRDPSession) {
				// Goes through the getter so that a list replaced by setUseJavaPrinterList is the
				// one reloaded.
				getPrinterList().loadPrinterListAsync();
			}

		};
		rdpStateMonitor.addListener(rdpStateListener);


		prpCache = new PrpCache();
		// Removes old cache files in a background job; the cache just created is too recent to
		// match its age rule.
		PrpCache.cleanupOldFilesAsync();

		cityIndex = new CityIndex();
		cityIndex.initAsync();
		CityIndex.cleanupOldFilesAsync();

		Application.get().setCityIndex(cityIndex);
	}

	public BigDataEncryptedFileSystem getEncryptedFS() {
		return prpCache;
	}

	public IPrinterList getPrinterList() {
		return printerList;
	}

	public RemoteDesktopRegStateMonitor getRdpStateMonitor() {
		return rdpStateMonitor;
	}

	public CityIndex getCityIndex() {
		return cityIndex;
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		Log.unregisterLogContextProvider(logContextProvider);

		// dispose only clears a flag, so the polling thread ends after its current sleep and
		// cycle.
		rdpStateMonitor.dispose();

		prpCache.closeAndDelete();

		cityIndex.dispose();

		super.stop(context);
	}


	/**
	 * Rebuilds the list with the new choice, queues its load on the UI thread, then saves the
	 * flag; a save failure is only logged and the new list stays in use.
	 */
	public void setUseJavaPrinterList(final boolean useJavaPrinterList) {
		logger.info("Setting new useJavaPrinterList value " + useJavaPrinterList + " to settings " + OFYS_HOME + ".global.xml");

		printerListFactory.setUseJavaPrinterList(useJavaPrinterList);

		printerList = printerListFactory.newPrinterList();

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Reads the field when the UI thread runs, so if this method is called again
				// first, the newer list is the one loaded.
				printerList.loadPrinterListAsync();
			}
		});

		try {
			final IDialogSettings settings = getDialogSettings();
			settings.put("useJavaPrinterList", useJavaPrinterList);
			// The path is OFYS_HOME with .global.xml appended directly, the same path
			// isUseJavaPrinterListFromSettings loads.
			settings.save(OFYS_HOME + ".global.xml");
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error saving useJavaPrinterList config value to LibPlugin settings.", e);
		}

	}

	/**
	 * A missing settings file or a missing key both give false; other read errors are logged and
	 * also give false.
	 */
	private boolean isUseJavaPrinterListFromSettings() {
		logger.info("Loading useJavaPrinterList settings from " + OFYS_HOME + ".global.xml");

		try {
			final IDialogSettings settings = getDialogSettings();
			settings.load(OFYS_HOME + ".global.xml");

			final boolean value = settings.getBoolean("useJavaPrinterList");

			logger.info("Loaded useJavaPrinterList settings from " + OFYS_HOME + ".global.xml VALUE=" + value);

			return value;
		} catch (final FileNotFoundException fnfe) {
			return false;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Error reading useJavaPrinterList config value from LibPlugin settings. returning false", e);
			return false;
		}
	}

	/**
	 * Reports the factory's current flag, which reflects both the loaded setting and any later
	 * setter call.
	 */
	public boolean isUseJavaPrinterList() {
		return printerListFactory.isUseJavaPrinterList();
	}
}
