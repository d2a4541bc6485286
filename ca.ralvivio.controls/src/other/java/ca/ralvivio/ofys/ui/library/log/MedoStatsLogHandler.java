package ca.ralvivio.ofys.ui.library.log;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.library.ByteSerialiser;
import ca.ralvivio.ofys.ui.library.Util;
import ca.ralvivio.ofys.util.StringUtils;
import ca.ralvivio.stats2.MedoLogApp;
import ca.ralvivio.stats2.client.WSClientMedoLogPut;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logging handler that buffers records in memory and sends them to the MedoStats web service from
 * a timer thread every 10 seconds. Records stay buffered until the server accepts them, so failed
 * sends are retried on the next flush.
 */
public class MedoStatsLogHandler extends Handler {

	private static final Logger logger = Logger.getLogger(MedoStatsLogHandler.class.getName());

	/**
	 * Keys come from logIndex, so each published record gets a distinct increasing key. The
	 * concurrent map lets publish add entries while the timer thread iterates and removes them.
	 */
	private final ConcurrentHashMap<Integer, LogRecord> buffer; // put & iterate in different threads
	private WSClientMedoLogPut ws; // Pas toujours initialié...
	/**
	 * Starts false, so records published before the first timer run (delay 0) are rejected by
	 * isLoggable.
	 */
	private boolean doLog = false;
	private boolean isClosed;
	private AtomicInteger logIndex;
	private String medoStatsServerUrl;

	private final Formatter failsafeFormatter;

	private final Timer flushTimer;
	private final TimerTask flushTask;
	private final List<LogContextProvider> logContextProviders;

	private static final int medoLogApplicationId = 2;
	private static final String medoLogApplicationPassword = "CHANGE_ME";
	private static final int medoLogApplicationProvider = 1;

	public MedoStatsLogHandler(String medoStatsServerUrl) {
		this.medoStatsServerUrl = medoStatsServerUrl;
		if (medoStatsServerUrl == null) throw new NullPointerException("medoStatsServerUrl");

		logContextProviders = new ArrayList<LogContextProvider>();
		buffer = new ConcurrentHashMap<Integer, LogRecord>();
		logIndex = new AtomicInteger(0);
		ws = WSClientMedoLogPut.getInstance(medoStatsServerUrl);
		isClosed = false;
		this.failsafeFormatter = new SimpleFormatter();

		// Envoi periodique du tampon, toutes les 10 secondes
		this.flushTask = new TimerTask() {

			@Override
			public void run() {
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				flush();
			}
		};
		this.flushTimer = new Timer("MedoStatsFlushTimer");
		// The first flush runs at once and turns doLog on. Later runs repeat every 10000 ms.
		this.flushTimer.schedule(flushTask, 0, TimeUnit.SECONDS.toMillis(10));

	}

	@Override
	public void close() throws SecurityException {
		flushTimer.cancel();
		ws = null;
		buffer.clear();
		logIndex = null;
		medoStatsServerUrl = null;
		isClosed = true;

	}

	/**
	 * Ne pas appeler directement sauf pour tester
	 */
	@Override
	public void flush() {
		try {
			// While sending, isLoggable rejects everything. The warnings logged by
			// sendLogsToWebService are therefore not buffered and sent again.
			this.doLog = false; // Pour eviter les interferences si problemes lors du send
			sendLogsToWebService(); // Peut lever des exceptions...
		} catch (Exception e) {

		}
		// Runs even when the send throws, so logging resumes after any failure.
		this.doLog = true;
	}

	/**
	 * Publish a LogRecord.
	 * The logging request was made initially to a Logger object,
	 * which initialized the LogRecord and forwarded it here.
	 * The Handler  is responsible for formatting the message, when and
	 * if necessary.  The formatting should include localization.
	 *
	 * @param  record  description of the log event. A null record is
	 *                 silently ignored and is not published
	 */
	@Override
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			// Only WARNING and SEVERE records get context. Non-blank provider elements are
			// appended after the existing parameters. For example, 2 parameters plus 1 context
			// element give 3. A provider that throws is printed and skipped.
			if (record.getLevel() == Level.WARNING || record.getLevel() == Level.SEVERE) {
				try {
					Object[] parameters = record.getParameters();
					if (parameters == null) {
						parameters = new Object[0];
					}

					List<String> contextElements = new ArrayList<String>(this.logContextProviders.size());

					for (LogContextProvider p : this.logContextProviders) {
						try {
							String contextElement = p.getContextElement();
							if (StringUtils.isNotBlank(contextElement)) {
								contextElements.add(contextElement);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}

					Object[] parametersWithContext = new Object[parameters.length + contextElements.size()];

					int index = 0;
					for (Object parameter : parameters) {
						parametersWithContext[index] = parameter;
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

			// Rajouter gestion du cas ou on sait que le serveur est down ?
			buffer.put(this.logIndex.addAndGet(1), record);
		}

	}

	/**
	 * Check if a LogRecord would be logged by this Handler.
	 * This method checks if the LogRecord has an appropriate level and
	 * whether it satisfies any Filter.  It also may make other Handler
	 * specific checks that might prevent a handler from logging the
	 * LogRecord. It will return false if the LogRecord is null.
	 * <p>
	 * <p>
	 * Some Handlers may override this method to perform custom filtering
	 * based on other criteria and should therefore be called even
	 * for LogRecords rejected by the standard Logger.isLoggable() test.
	 *
	 * @param  record  a LogRecord
	 * @return true if the LogRecord would be logged.
	 */
	@Override
	public boolean isLoggable(LogRecord record) {
		if (this.isClosed || !this.doLog || record == null) {
			return false; // On evite de loguer si on est pas pret
		} else {
			String loggerName = record.getLoggerName();
			// Records from this handler's own logger are never buffered, so send failures cannot
			// feed back into the buffer.
			if (logger.getName().equals(loggerName)) {
				return false;
			}
			if (record.getMessage() != null && record.getMessage().contains("[C4003]")
					&& record.getLevel().equals(Level.WARNING)) {
				return false; // On bloque cela, c'est un bruit de fond
			}
			return super.isLoggable(record);
		}
	}

	private void sendLogsToWebService() {

		for (Iterator<LogRecord> iterator = this.buffer.values().iterator(); iterator.hasNext();) {
			LogRecord log = iterator.next();
			try {
				MedoLogApp mlog = new MedoLogApp();
				mlog.setIdApplication(medoLogApplicationId);
				mlog.setIdLevel(log.getLevel().intValue());
				// The record sequence number is cut to an int for the id.
				mlog.setId(Long.valueOf(log.getSequenceNumber()).intValue());
				mlog.setIpPoste(Util.getIp());
				mlog.setLogDate(log.getMillis());
				// The short text only carries the id. The full formatted record goes in the zipped
				// field.
				mlog.setLogTexte("OFYS Log no : " + mlog.getId());
				mlog.setNomPoste("unknow host");
				mlog.setNomUtilisateur(
						ControlsPlugin.getUserName() == null ? System.getProperty("user.name") : ControlsPlugin.getUserName());
				mlog.setNumeroClient(
						ControlsPlugin.getCodeClient() == null ? "unknown clientcode" : ControlsPlugin.getCodeClient());
				mlog.setVersionMedo(ControlsPlugin.getVersion());
				String text = this.getFormatter().format(log);
				mlog.setLogTextZip(ByteSerialiser.serialize(text));
				try {
					System.out.println("Sending " + log.getSequenceNumber());
					Boolean result = this.ws.addMedoLogProvApp(medoLogApplicationProvider, medoLogApplicationPassword, mlog);
					if (Boolean.TRUE.equals(result)) {
						// Only a TRUE reply removes the record. FALSE, null or an exception leaves
						// it for the next flush.
						iterator.remove();
					} else {
						logger.log(Level.WARNING, "Failed to send log MedoStats server (" + this.medoStatsServerUrl
								+ ") \n" + mlog.toString());
					}

				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to send log MedoStats server (" + this.medoStatsServerUrl + ") \n"
							+ mlog.toString(), e);
				}
			} catch (Exception e) {
				// Uses the handler's own SimpleFormatter, so a failure here does not depend on the
				// configured formatter.
				logger.log(Level.WARNING, "Failed to convert logRecord to MedoLog : \n" + this.failsafeFormatter.format(log),
						e);
			}

		}

	}

	/**
	 * Rejects null, and ignores a provider that is already registered.
	 */
	public void registerLogContextProvider(LogContextProvider provider) {
		if (provider == null)
			throw new NullPointerException("provider");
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
