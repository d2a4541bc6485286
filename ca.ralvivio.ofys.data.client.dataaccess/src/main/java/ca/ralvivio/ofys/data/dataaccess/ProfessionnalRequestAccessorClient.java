/*
 * Client-side wrapper that sends professional-request searches to an accessor obtained from the
 * application and keeps one static instance per connection info. getInstance rebuilds that
 * instance when the connection changes and throws when an unchanged connection is no longer
 * accessible. findProfessionnalRequest runs the search in a DoThread's run() under a fixed guard
 * key that is released in finally. It delivers the ReturnObject or the exception through the
 * callback.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfessionnalRequestAccessorClient extends BaseAccessorClient {
    private static final Logger logger = Logger.getLogger(ProfessionnalRequestAccessorClient.class.getName());

    private static ProfessionnalRequestAccessorClient instance;
    private final IProfessionnalRequestAccessor accessor;

    public static ProfessionnalRequestAccessorClient getInstance() throws CannotConnectToServerException {
        IConnectionInfo connectionInfo = Application.get().getGlobalInstances().getConnectionInfo();
        return getInstance(connectionInfo);
    }

    /**
     * A different or absent instance leads to a rebuild, while a matching instance whose
     * connection is inaccessible leads to a logged CannotConnectToServerException.
     */
    public static ProfessionnalRequestAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
        if (instance == null || !instance.getConnectionInfo().equals(serverConnectionInfo)) {
            instance = new ProfessionnalRequestAccessorClient(serverConnectionInfo);
        } else if (!serverConnectionInfo.isAccessible()) {
            CannotConnectToServerException e = new CannotConnectToServerException(serverConnectionInfo);
            logger.throwing(instance.getClass().getName(), "getInstance", e);
            throw e;
        }
        return instance;
    }

    /**
     * Failures looking up the accessor become CannotConnectToServerException, with the original
     * exception kept as cause.
     */
    private ProfessionnalRequestAccessorClient(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException {
        super(serverConnectionInfo);
        try {
            this.accessor = Application.get().getDataAccessors().getProfessionnalRequestAccessor();
        } catch (Exception e) {
            CannotConnectToServerException e2 = new CannotConnectToServerException(serverConnectionInfo, e);
            logger.throwing(this.getClass().getName(), "cinit", e2);
            throw e2;
        }
    }

    @Override
    protected IProfessionnalRequestAccessor getAccessor() {
        return accessor;
    }

    /**
     * The key carries no id, so all calls share one key. The criteria object is passed unchanged,
     * and errors are logged through this class's logger rather than Log.
     */
    public void findProfessionnalRequest(XSession session, final ICallback callback, final XSearchProfessionnalRequestCriteria criteria) {
        if (isOkToCallFunction("ProfessionnalRequestAccessorClient.findProfessionnalRequest", callback)) {
            new DoThread() {
                public ICallback run() {
                    try {
                        // Reads the field of the static instance at run time, not of the object
                        // the method was called on.
                        ReturnObject returnObject = instance.accessor.findProfessionnalRequest(criteria);
                        callback.response(returnObject);
                    } catch (Exception e) {
                        callback.exception(e);
                        logger.log(Level.SEVERE, "Erreur", e);
                    } finally {
                        functionCallEnded("ProfessionnalRequestAccessorClient.findProfessionnalRequest", callback);
                    }
                    return callback;
                }
            };
        }
    }
}
