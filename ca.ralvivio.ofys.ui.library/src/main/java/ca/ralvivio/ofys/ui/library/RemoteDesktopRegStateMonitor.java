/*
 * Polls the Windows registry on a daemon thread for the session's client name and session name,
 * and notifies listeners when either value or the derived RDP flag changes. The constructor starts
 * the thread only on Windows; elsewhere the caches stay null and false. Each cycle sleeps first,
 * runs reg query twice and parses out the REG_SZ values. It then updates the volatile caches read
 * by the getters and fires regStateModified through the listener manager's proxy. dispose clears
 * the listeners and the loop flag; a launch failure reporting CreateProcess error=5 also ends the
 * loop.
 */
package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.util.MiscUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mb.listeners.GenListenerManager;

public class RemoteDesktopRegStateMonitor implements Runnable {

	private final static Logger logger = Logger.getLogger(RemoteDesktopRegStateMonitor.class.getName());

	private static final String REGQUERY_UTIL = "reg query ";
	private static final String REGSTR_TOKEN = "REG_SZ";

	private static final String CLIENTNAME_CMD = REGQUERY_UTIL + "\"HKEY_CURRENT_USER\\Volatile Environment\" /s /v CLIENTNAME";
	private static final String SESSIONNAME_CMD = REGQUERY_UTIL + "\"HKEY_CURRENT_USER\\Volatile Environment\" /s /v SESSIONNAME";

	/**
	 * Volatile so getters called on other threads see values written by the polling thread.
	 */
	protected volatile String clientNameCache;
	protected volatile String sessionNameCache;
	protected volatile boolean isRDPSessionCache;

	protected volatile boolean doMonitor;

	private Thread thread;
	private final long refreshInterval;
	private final TimeUnit timeUnit;

	private GenListenerManager<RemoteDesktopRegStateListener> listeners;


	private RemoteDesktopRegStateListener proxy;


	public RemoteDesktopRegStateMonitor(final long refreshInterval, final TimeUnit timeUnit) {
		this.refreshInterval = refreshInterval;
		this.timeUnit = timeUnit;

		listeners = new GenListenerManager<RemoteDesktopRegStateListener>(RemoteDesktopRegStateListener.class);
		// Calls on this proxy reach the listeners registered through addListener.
		proxy = listeners.getProxy();

		if (LibPlugin.ON_WIN) {
			doMonitor = true;
			thread = new Thread(this);
			thread.setDaemon(true);
			thread.setName("RemoteDesktopRegStateMonitor");
			thread.start();

			logger.info("RDP monitoring ENABLED");
		} else {
			logger.info("RDP monitoring DISABLED because OS is not windows.");
		}
	}


	public void addListener(final RemoteDesktopRegStateListener listener) {
		listeners.addListener(listener);
	}

	public boolean isRdpSession() {
		return isRDPSessionCache;
	}

	public String getClientName() {
		return clientNameCache;
	}

	public String getSessionName() {
		return sessionNameCache;
	}



	@Override
	public void run() {
		while (doMonitor) {
			try {

				// Because the sleep comes before the first query, the caches stay empty for one
				// interval after construction.
				timeUnit.sleep(refreshInterval);


				final String oldClientName = clientNameCache;
				final String oldSessionName = sessionNameCache;
				final boolean oldIsRDPSession = isRDPSessionCache;

				// QUERY EVERYTHING NEEDED
				final String newClientName = queryClientName();
				final String newSessionName = querySessionName();
				final boolean newIsRDPSession = isRDPSession(newSessionName);


				// SET CACHES
				clientNameCache = newClientName;
				sessionNameCache = newSessionName;
				isRDPSessionCache = newIsRDPSession;


				// The caches start null and false, so the first cycle that finds values notifies
				// listeners; a cycle with unchanged results sends nothing.
				if (oldIsRDPSession != newIsRDPSession || !MiscUtil.areObjectsEquals(oldClientName, newClientName)
				    || !MiscUtil.areObjectsEquals(oldSessionName, newSessionName)) {
					proxy.regStateModified(clientNameCache, isRDPSessionCache);
				}



			} catch (final Exception e) {
				logger.log(Level.WARNING, "Exception while monitoring clientName and sessionName reg variables", e);
			}
		}

	}


	private static boolean isRDPSession(final String sessionName) {
		// Case-insensitive check, e.g. RDP-Tcp#2 gives true, while Console or null gives false.
		if (sessionName == null || !sessionName.toUpperCase().contains("RDP")) { return false; }

		return true;
	}


	private String queryClientName() {
		return getRegSzKeyValue(CLIENTNAME_CMD);
	}

	private String querySessionName() {
		return getRegSzKeyValue(SESSIONNAME_CMD);
	}

	private String getRegSzKeyValue(final String keypath) {
		try {

			final Process process = Runtime.getRuntime().exec(keypath);

			// Output is drained on its own thread while waitFor blocks, so the child never stalls
			// on a full output pipe; join ensures all output is read before parsing.
			final StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			process.waitFor();
			reader.join();
			final String result = reader.getResult();

			// Splits on whitespace and takes the token after REG_SZ, e.g. "CLIENTNAME REG_SZ
			// DESK01" gives DESK01; a value containing spaces yields only its first word, and
			// output without REG_SZ gives null.
			final String[] split = result.split("[\\s\\r\\n]+");
			String value = null;
			for (int i = 0; i < split.length; i++) {
				if (split[i].equals(REGSTR_TOKEN) && i + 1 < split.length) {
					value = split[i + 1];
					break;
				}
			}

			return value;
		} catch (final Exception e) {
			// This failure turns monitoring off for good; any other failure returns null and
			// polling continues.
			if (e.getMessage() != null && e.getMessage().contains("CreateProcess error=5")) {
				doMonitor = false;
				logger.log(Level.INFO, "Failed to query reg with keypath " + keypath, e);
			} else {
				logger.log(Level.WARNING, "Failed to query reg with keypath " + keypath, e);
			}
			return null;
		}
	}


	/**
	 * Copies each byte of the stream into a StringWriter as one char, with no charset decoding,
	 * until end of stream or an IOException.
	 */
	static class StreamReader extends Thread {
		private InputStream is;
		private StringWriter sw;

		StreamReader(final InputStream is) {
			this.is = is;
			sw = new StringWriter();
		}

		@Override
		public void run() {
			try {
				int c;
				while ((c = is.read()) != -1) {
					sw.write(c);
				}
			} catch (final IOException e) {
				; // swallow
			}
		}

		String getResult() {
			return sw.toString();
		}
	}


	public static void main(final String[] args) {
	}


	/**
	 * The loop sees the cleared flag only after its current sleep and queries finish, and by then
	 * the listeners are already cleared.
	 */
	public void dispose() {
		listeners.clear();
		doMonitor = false;
	}




}
