/*
 * Client-side wrapper for reports that fetches report lists and finished reports from an accessor
 * obtained through the application, and can ask that accessor to reset. One static instance is
 * kept and rebuilt when the connection info changes. Each operation is guarded by a string key
 * checked with isOkToCallFunction and released with functionCallEnded in finally. Callback
 * variants run the remote call in a DoThread's run(), and synchronous variants run on the caller's
 * thread. Finished-report fetches and reset all use "ReportAccessorClient.getPdf" followed by
 * uniqueKey, so for a given uniqueKey they share one guard.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportAccessorClient extends BaseAccessorClient {
    private static final Logger logger = Logger.getLogger(ReportAccessorClient.class.getName());

    private static ReportAccessorClient instance;
    private final IReportAccessor accessor;

    public static ReportAccessorClient getInstance() throws CannotConnectToServerException {
        IConnectionInfo connectionInfo = Application.get().getGlobalInstances().getConnectionInfo();
        return getInstance(connectionInfo);
    }

    /**
     * A rebuild happens when there is no instance or the connection info differs, and an
     * inaccessible connection on a matching instance throws CannotConnectToServerException.
     */
    public static ReportAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
        if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
            instance = new ReportAccessorClient(serverConnectionInfo);
        } else if (!serverConnectionInfo.isAccessible()) {
            CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
            logger.throwing(instance.getClass().getName(), "getInstance", e);
            throw e;
        }
        return instance;
    }

    /**
     * Errors getting the report accessor are wrapped in CannotConnectToServerException with the
     * cause kept.
     */
    private ReportAccessorClient(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
        super(serverConnectionInfo);
        try {
            this.accessor = Application.get().getDataAccessors().getReportAccessor();
        } catch (Exception e) {
            CannotConnectToServerException e2 = new CannotConnectToServerException(serverConnectionInfo, e);
            logger.throwing(this.getClass().getName(), "cinit", e2);
            throw e2;
        }
    }

    /**
     * dataObj and nip are passed to the accessor in that order, and uniqueKey 5 gives the key
     * "ReportAccessorClient.getReports5".
     */
    public void getReports(final int uniqueKey, final String nip, XSession session, final ICallback callback, final Serializable dataObj) {
        if (isOkToCallFunction("ReportAccessorClient.getReports"+uniqueKey, callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        ReturnObject returnObject = instance.accessor.getReports(dataObj, nip);
                        callback.response(returnObject);
                    } catch (Exception e) {
                        callback.exception(e);
                        logger.log(Level.SEVERE, "Erreur", e);
                    } finally {
                        functionCallEnded("ReportAccessorClient.getReports"+uniqueKey, callback);
                    }
                    return callback;
                }
            };
        }
    }

    /**
     * Uses the same key as getReports, so the two share one guard per uniqueKey. Failures are
     * reported to the callback, not thrown.
     */
    public void getReportsSync(final int uniqueKey, final String nip, XSession session, final ICallback callback, final Serializable dataObj) {
        if (isOkToCallFunction("ReportAccessorClient.getReports"+uniqueKey, callback)) {
            try {
                ReturnObject returnObject = instance.accessor.getReports(dataObj, nip);
                callback.response(returnObject);
            } catch (Exception e) {
                callback.exception(e);
                logger.log(Level.SEVERE, "Erreur", e);
            } finally {
                functionCallEnded("ReportAccessorClient.getReports"+uniqueKey, callback);
            }
        }
    }

    /**
     * The outer catch only logs exceptions raised while checking the guard or creating the
     * DoThread. Failures of the remote call itself go to callback.exception.
     */
    public void getFinishedReports(final int uniqueKey, final String nip, XSession session, final Serializable obj, final XReportContainer container, final ICallback callback) {
        try {
            if (isOkToCallFunction("ReportAccessorClient.getPdf"+uniqueKey, callback)) {
                new DoThread() {
                    public ICallback run() {
                        try {
                            ReturnObject returnObject = instance.accessor.getFinishedReports(obj, container, nip);
                            callback.response(returnObject);
                        } catch (Exception e) {
                            callback.exception(e);
                            logger.log(Level.SEVERE, "Erreur", e);
                        } finally {
                            functionCallEnded("ReportAccessorClient.getPdf"+uniqueKey, callback);
                        }
                        return callback;
                    }
                };
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur", e);
        }
    }

    /**
     * Passes a null callback to both guard calls and returns null when the key is refused. With no
     * catch block, accessor exceptions propagate to the caller after the key is released.
     */
    public ReturnObject getFinishedReportsSync(final int uniqueKey, final String nip, XSession session, final Serializable obj, final XReportContainer container) {
        String functionId = "ReportAccessorClient.getPdf"+uniqueKey;
        if (isOkToCallFunction(functionId, null)) {
            try {
                return instance.accessor.getFinishedReports(obj, container, nip);
            } finally {
                functionCallEnded(functionId, null);
            }
        }
        return null;
    }

    /**
     * Takes no callback, and its run() returns null, so failures of the reset are only logged. It
     * calls getAccessor() on this object rather than on the static instance.
     */
    public void reset(final int uniqueKey, final boolean useFileAsSource, XSession session) {
        try {
            if (isOkToCallFunction("ReportAccessorClient.getPdf"+uniqueKey, null)) {
                new DoThread() {
                    public ICallback run() {
                        try {
                            getAccessor().reset(useFileAsSource);
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "Erreur", e);
                        } finally {
                            functionCallEnded("ReportAccessorClient.getPdf"+uniqueKey, null);
                        }
                        return null;
                    }
                };
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Erreur", e);
        }
    }

    @Override
    protected IReportAccessor getAccessor() {
        return accessor;
    }
}
