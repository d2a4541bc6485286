/*
 * Buffers java.util.logging records in memory and sends the WARNING-and-above ones in batches to a
 * remote log server through RsAccessor. A background timer calls flush right away and then every
 * ten seconds. publish filters records through isLoggable, adds context-provider strings to
 * warning and severe parameters, and stores each record under an increasing sequence key.
 * sendLogsToWebService walks that ordered buffer and turns each serious record into a Log that
 * carries nearby lower-level messages. It then drops whatever was sent or is below WARNING. The
 * doLog flag, shared by flush and isLoggable, blocks new records while a send runs.
 */
package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.logserver.data.Log;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.util1.ConcurrentHashSet;
import ca.ralvivio.util1.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.Platform;

public class MedoStatsLogHandler extends Handler {
	private static final Logger logger = Logger.getLogger(MedoStatsLogHandler.class.getName());

	private static final int medoLogApplicationId = 2;
	private static final String medoLogApplicationPassword = "<PASSWORD>";
	private static final int medoLogApplicationProvider = 1;

	/**
	 * Keys follow publish order, so iteration is arrival order, and headMap or tailMap on a key
	 * gives the records logged before or after it.
	 */
	private ConcurrentSkipListMap<Integer, LogRecord> buffer;
	private AtomicInteger sequence;
	private String medoStatsServerUrl;
	private Formatter failsafeFormatter;
	/**
	 * Starts false, so every record is rejected until the first timer run finishes its flush.
	 */
	private boolean doLog = false;
	private java.util.Timer flushTimer;
	private java.util.TimerTask flushTask;
	private boolean isClosed;
	private RsAccessor accessor;

	private List<LogContextProvider> logContextProviders;

	public MedoStatsLogHandler(String medoStatsServerUrl) {
		super();
		this.medoStatsServerUrl = medoStatsServerUrl;
		if (medoStatsServerUrl == null)
			throw new NullPointerException("medoStatsServerUrl");

		String contextRoot = "/ca.ralvivio.logserver/jaxrs/log";
		try {
			// On a malformed URL accessor stays null, and each later send throws inside sendLogs,
			// where it is caught and reported as a warning.
			accessor = new RsAccessor(new URL(medoStatsServerUrl), contextRoot);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		this.logContextProviders = new ArrayList<LogContextProvider>();

		this.buffer = new ConcurrentSkipListMap<Integer, LogRecord>();
		this.sequence = new AtomicInteger(0);
		this.isClosed = false;

		this.failsafeFormatter = new SimpleFormatter();

		this.flushTask = new java.util.TimerTask() {
			@Override
			public void run() {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				flush();
			}
		};
		this.flushTimer = new java.util.Timer("MedoStatsFlushTimer");
		// A delay of 0 runs the first flush at once, which is what enables doLog; later runs
		// follow every 10 000 ms on the timer's own thread.
		this.flushTimer.schedule(this.flushTask, 0,
				TimeUnit.SECONDS.toMillis(10));
	}

	@Override
	public void close() throws SecurityException {
		this.flushTimer.cancel();
		// Buffered records that were never sent are discarded, not flushed.
		this.buffer.clear();
		this.sequence = null;
		this.medoStatsServerUrl = null;
		this.isClosed = true;

	}

	@Override
	public void flush() {
		try {
			// While doLog is off, isLoggable rejects records, including the failure warnings
			// sendLogs writes; exceptions are swallowed and logging is re-enabled either way.
			doLog = false;
			sendLogsToWebService();
		} catch (Exception e) {
		}
		doLog = true;

	}

	@Override
	public void publish(LogRecord record) {
		if (!Platform.inDebugMode()){
			if (isLoggable(record)) {
				// Append the elements of the context providers to the log parameters
				if (record.getLevel() == Level.WARNING || record.getLevel() == Level.SEVERE) {
					// Only the exact WARNING and SEVERE levels get context, so parameters {"a"}
					// with providers returning "x" and a blank string become {"a", "x"}.
					try {
						Object[] parameters = record.getParameters();
						if (parameters == null) {
							parameters = new Object[] {};
						}
						List<String> contextElements = new ArrayList<>(this.logContextProviders.size());
						for(LogContextProvider p : this.logContextProviders) {
							try {
								String contextElement = null;
								contextElement = p.getContextElement();
								if (StringUtils.isNotBlank(contextElement)) {
									contextElements.add(contextElement);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Object[] parametersWithContext = new Object[parameters.length + contextElements.size()];
						int index = 0;
						for (int j = 0; j < parameters.length	; j++) {
							parametersWithContext[index] = parameters[j];
							index++;
						}
						for (Object object : contextElements) {
							parametersWithContext[index] = object;
							index++;
						}
						record.setParameters(parametersWithContext);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// addAndGet gives a unique, increasing key even when several threads publish at
				// once.
				this.buffer.put(this.sequence.addAndGet(1), record);
			}
		}
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		if (this.isClosed) {
			return false;
		} else if (!doLog) {
			return false;
		} else if (record == null) {
			return false;
		} else {
			String loggerName = record.getLoggerName();
			// Records from this class's own logger are refused so that its send-failure warnings
			// never loop back into the buffer.
			if (logger.getName().equals(loggerName)) {
				return false;
			} else if (record.getMessage() != null && record.getMessage().contains("[C4003]")
					&& record.getLevel().equals(Level.WARNING)) {
				return false;
			} else if (record.getMessage() != null && record.getMessage().contains("[I500]")
					&& record.getLevel().equals(Level.WARNING)) {
				return false;
			} else {
				return super.isLoggable(record);
			}
		}
	}

	/**
	 * lastSequence is read before iterating, so the trimming at the end counts only the records
	 * seen up to this point.
	 */
	private void sendLogsToWebService() {
		int lastSequence = this.sequence.get();
		int maxSend = 20;
		int batchCount = 0;

		ArrayList<Log> lstLogs = new ArrayList<Log>();
		Iterator<Map.Entry<Integer, LogRecord>> iterator = this.buffer
				.entrySet().iterator();
		// Keys of the logs that can be removed from the buffer
		ConcurrentHashSet<Integer> allKeys = new ConcurrentHashSet<Integer>();
		// Logs to send to medo
		ConcurrentHashSet<Integer> keys = new ConcurrentHashSet<Integer>();

		while (iterator.hasNext()) {
			Map.Entry<Integer, LogRecord> entry = iterator.next();
			LogRecord log = entry.getValue();
			int key = entry.getKey();

			// Lower-level records are never sent on their own; they are marked for removal and
			// only appear as context text inside sent records.
			if (log.getLevel().intValue() < Level.WARNING.intValue())
				// won't be send to medo
			{
				allKeys.add(key);
			} else {
				setInLogAndAddToList(lstLogs, keys, log, key);
				// The test uses the value before the increment, so a batch goes out once 22
				// records are queued; after a failed send the list keeps them and the next batch
				// retries them together.
				if (batchCount++ > maxSend) {
					sendLogs(lstLogs, allKeys, keys);
					batchCount = 0;
				}
			}
		}

		if (batchCount > 0) {
			sendLogs(lstLogs, allKeys, keys);
		}

		// erase Informations and the Warnings and + already sent
		for (Integer removeKey : allKeys)
			this.buffer.remove(removeKey);

		// Checks whether anything at WARNING or above is still buffered, such as records left by a
		// failed send or published during this run.
		boolean allBelowWarning = true;
		for (Map.Entry<Integer, LogRecord> entry : this.buffer.entrySet())
			if (entry.getValue().getLevel().intValue() >= Level.WARNING
					.intValue()) {
				allBelowWarning = false;
				break;
			}

		// With lastSequence 100 and more than 50 entries, every key below 75 is removed.
		if (allBelowWarning && this.buffer.size() > 50) {
			ConcurrentNavigableMap<Integer, LogRecord> toRemove = this.buffer
					.headMap(lastSequence - 25);
			toRemove.clear();
		}

	}

	/**
	 * A TRUE reply moves the batch keys into allKeys so the caller removes them; on FALSE or an
	 * exception the records stay buffered for the next flush.
	 */
	private void sendLogs(ArrayList<Log> lstLogs,
			ConcurrentHashSet<Integer> allKeys, ConcurrentHashSet<Integer> keys) {
		try {
			Boolean result = this.accessor.putLog(lstLogs,
					medoLogApplicationPassword, medoLogApplicationProvider);
			if (Boolean.TRUE.equals(result)) {
				allKeys.addAll(keys);
				lstLogs.clear();
				keys.clear();
			} else {
				logger.log(Level.WARNING,
						"Failed to send log MedoStats server ("
								+ medoStatsServerUrl + ")");
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to send log MedoStats server ("
					+ medoStatsServerUrl + ")", e);
		}
	}

	private void setInLogAndAddToList(ArrayList<Log> lstLogs,
			ConcurrentHashSet<Integer> keys, LogRecord log, int key) {

		try {
			int logId = Long.valueOf(log.getSequenceNumber()).intValue();
			Log medoLog = new Log();
			medoLog.setApplication(medoLogApplicationId);
			medoLog.setLevel(log.getLevel().intValue());
			medoLog.setIp(Util.getIp());
			medoLog.setDate(log.getMillis());
			medoLog.setHostname("unknow host");
			medoLog.setUsername((LibPlugin.getUserName() == null) ? System
					.getProperty("user.name") : LibPlugin.getUserName());
			medoLog.setClient((LibPlugin.getCodeClient() == null) ? "unknown clientcode"
					: LibPlugin.getCodeClient());
			medoLog.setVersion(LibPlugin.getVersion());

			// If the handler has no formatter or it throws, the catch below logs the record with
			// the SimpleFormatter and the record is left out of the batch.
			String text = "OFYS Log no : " + logId + "\n\n"
					+ this.getFormatter().format(log);
			StringBuilder builder = new StringBuilder(1000);
			int count = 0;

			// Info before the logging
			builder.append("\nBEFORE");
			count = 0;
			// headMap walks upward from the oldest key, so the up to 20 messages listed are the
			// earliest in the buffer, not the closest.
			for (LogRecord record : this.buffer.headMap(key).values()) {
				if (record.getLevel().intValue() < Level.WARNING.intValue()) {
					builder.append("\n");
					builder.append(record.getMessage());
					count++;
				}
				if (count >= 20)
					break;
			}

			// Info after the logging
			builder.append("\nAFTER");
			count = 0;
			// tailMap includes the record's own key, which is skipped because it is at WARNING or
			// above.
			for (LogRecord record : this.buffer.tailMap(key).values()) {
				if (record.getLevel().intValue() < Level.WARNING.intValue()) {
					builder.append("\n");
					builder.append(record.getMessage());
					count++;
				}
				if (count >= 20)
					break;
			}
			text += builder.toString();
			medoLog.setText(text);
			// The key is added only after a successful conversion, so a record that fails stays
			// buffered.
			keys.add(key);
			lstLogs.add(medoLog);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to convert logRecord to MedoLog : \n" + this.failsafeFormatter.format(log), e);
		}
	}


	public void registerLogContextProvider(LogContextProvider provider) {
		if (provider == null)
			throw new NullPointerException("provider");

		// Providers equal to one already registered are ignored.
		if (!this.logContextProviders.contains(provider)) {
			this.logContextProviders.add(provider);
		}
	}
	public void unregisterLogContextProvider(LogContextProvider provider) {
		if (provider == null)
			throw new NullPointerException("provider");

		this.logContextProviders.remove(provider);
	}
}
