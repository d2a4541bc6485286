/*
 * Client-side access to resource, tax, sector and billing data: each public lookup passes a label
 * to isOkToCallFunction, then builds an anonymous DoThread whose run queries the
 * IRessourceAccessor and reports to the ICallback. A single static instance is kept per
 * connection, and the run methods read the accessor through that static field. The constructor
 * also registers a data-object notification handler with the application's notification system.
 * Search-text lookups are turned into resource criteria and sent through
 * getRessourceDefDataByCriteria.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeCriteria;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.logging.Level;

public class RessourceAccessorClient extends BaseAccessorClient implements ISearchTextAccessor{

	/**
	 * Shared instance; every run method reads accessor through this field rather than through its
	 * enclosing object, so it uses whichever instance is current when run executes.
	 */
	private static RessourceAccessorClient instance = null;

	public static RessourceAccessorClient getInstance() throws CannotConnectToServerException {
		return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
	}

	/**
	 * A new instance is built on the first call or when the stored connection info is not equal to
	 * the argument, and the constructor may throw. Only a reused instance has isAccessible checked
	 * here; on failure the exception is logged with throwing and then thrown.
	 */
	public static RessourceAccessorClient getInstance(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		if ((instance == null) || (!instance.getConnectionInfo().equals(serverConnectionInfo))) {
			instance = new RessourceAccessorClient(serverConnectionInfo);
		} else if (!serverConnectionInfo.isAccessible()) {
			final CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
			logger.throwing(instance.getClass().getName(), "getInstance", e);
			throw e;
		}
		return instance;
	}

	/**
	 * Taken from the application's data accessors, not from the connection info; getAccessor hands
	 * it to the base class.
	 */
	private final IRessourceAccessor accessor;

	private final DataObjectNotificationHandler handler;

	private RessourceAccessorClient(final IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
		super(serverConnectionInfo);
		// Any failure while fetching the accessor is wrapped in a CannotConnectToServerException
		// that carries the connection info and the cause, and is logged under "cinit".
		try {
			this.accessor = Application.get().getDataAccessors().getRessourceAccessor();
		} catch (final Exception e) {
			final CannotConnectToServerException ex = new CannotConnectToServerException(serverConnectionInfo, e);
			logger.throwing(getClass().getName(), "cinit", ex);
			throw ex;
		}
		// Reacts only to notifications whose object is an XBillingRessource, printing it to
		// standard output; other object types are ignored.
		this.handler = new DataObjectNotificationHandler() {

			@Override
			public void handle(final DataObjectUpdatedNotification ntf) {
				final IDataObject d = ntf.getObject();
				if (d instanceof XBillingRessource) {
					final XBillingRessource bd = (XBillingRessource) d;
					System.out.println("RessourceAccessorClient DataObjectNotificationHandler.handle:" + bd);
				}
			}

		};
		// Every construction adds one more handler to the global notification system, and none is
		// removed here.
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(this.handler);
	}

	@Override
	protected IRessourceAccessor getAccessor() {
		return this.accessor;
	}
	/**
	 * The gate receives a label, and if it refuses, nothing else happens and the callback is not
	 * told. The finally block calls functionCallEnded with the same label, so an accepted call is
	 * closed whether the accessor call succeeds or throws, and an exception goes to
	 * callback.exception before it is logged.
	 */
	public void getAllSecteur(final XSession session, final ICallback callback) {

		if (isOkToCallFunction("RessourceAccessorClient.getAllSecteur", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getAllSecteurs());
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s}", "RessourceAccessorClient.getAllSecteur", session, callback), e);
					} finally {
						functionCallEnded("RessourceAccessorClient.getAllSecteur", callback);
					}
					return callback;
				}
			};
		}

	}
	public void getActiveTaxeByDate(final Integer date,final XSession session,final ICallback callback) {
		// The label holds the date value: a date of 19000 gives
		// "RessourceAccessorClient.getActiveTaxeByDate: 19000". That one string goes to the gate,
		// the log message and functionCallEnded.
		final String function = "RessourceAccessorClient.getActiveTaxeByDate: " + date;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getActiveTaxeByDate(date));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback, date), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}

	/**
	 * An empty XTaxeCriteria is delegated, so this call passes the same gate under a label built
	 * from that criteria's string form.
	 */
	public void getAllTaxes(final XSession session, final ICallback callback) {
		final XTaxeCriteria c = new XTaxeCriteria();
		getTaxeByCriteria(c,session,callback);
	}
	public void getTaxeByCriteria(final XTaxeCriteria c,final XSession session,final ICallback callback) {
		// The label is built from c's toString when the call is made, not when run executes.
		final String function = "RessourceAccessorClient.getTaxeByCriteria: " + c;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getTaxeByCriteria(c));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback, c), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	/**
	 * Sole target of findFromSearchText; the accessor's result is passed to callback.response
	 * unchanged.
	 */
	public void getRessourceDefDataByCriteria(final XRessourceCriteria c,final XSession session,final ICallback callback) {
		final String function = "RessourceAccessorClient.getRessourceDefDataByCriteria: " + c;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getRessourceDefDataByCriteria(c));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback, c), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	public void getRessourceByCriteria(final XRessourceCriteria c,final XSession session,final ICallback callback) {
		final String function = "RessourceAccessorClient.getRessourceByCriteria: " + c;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getRessourceByCriteria(c));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback, c), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	/**
	 * The billing and billed variants take the same XBillCriteria and differ only in the accessor
	 * method they call.
	 */
	public void getBillingRessourceByCriteria(final XBillCriteria c,final XSession session,final ICallback callback) {
		final String function = "RessourceAccessorClient.getBillingRessourceByCriteria: " + c;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getBillingRessourceByCriteria(c));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback, c), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	public void getBilledRessourceByCriteria(final XBillCriteria c,final XSession session,final ICallback callback) {
		final String function = "RessourceAccessorClient.getBilledRessourceByCriteria: " + c;
		if (isOkToCallFunction(function, callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					try {
						callback.response(RessourceAccessorClient.instance.accessor.getBilledRessourceByCriteria(c));
					} catch (final Exception e) {
						callback.exception(e);
						logger.log(Level.SEVERE, String.format("Error in %s call. {session=%s, callback=%s, patientId=%s}", function, session, callback, c), e);
					} finally {
						functionCallEnded(function, callback);
					}
					return callback;
				}
			};
		}
	}
	@Override
	public void findFromSearchText(final int uniqueKey, final XSession session, final ICallback callback, final int specialCase, final String name) {
		// The criteria use the name passed through StringUtils.removeMultiSpace, today's date as a
		// day count from 1970, and activeDefData set to TRUE.
		final XRessourceCriteria container = new XRessourceCriteria();
		container.name = StringUtils.removeMultiSpace(name);
		container.date = LocalDate.today().dayFrom1970;
		container.activeDefData =  Boolean.TRUE;
		// Passes the application's global session instead of the session parameter; in the called
		// method the session only appears in the error log message.
		getRessourceDefDataByCriteria( container,  Application.get().getGlobalInstances().getSession(), callback);
		
	}
	@Override
	public void findFromId(final int uniqueKey, final XSession session, final ICallback callback, final int idPatient) {
		if (isOkToCallFunction("PatientAccessorClient.getBasePatient", callback)) {
			new DoThread() {

				@Override
				public ICallback run() {
					functionCallEnded("PatientAccessorClient.getBasePatient", callback);
					return callback;
				}
			};
		}
	}
}
