/*
 * Gives the task UI one client for task lookups against the server, rebuilt whenever the
 * connection info changes. getInstance keeps a single static instance, and the constructor fetches
 * the task accessor from the application's data accessors. findTask passes the base class's call
 * gating and then hands the work to a DoThread. That work checks TaskPlugin's cache before asking
 * the accessor and reports the result or the failure to the callback.
 */
package ca.ralvivio.ofys.ui.task.data.client.dataaccess;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.IConnectionInfo;
import ca.ralvivio.ofys.data.dataaccess.ITaskAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.task.TaskPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TaskAccessorClient extends BaseAccessorClient
{
    private static final Logger logger = Logger.getLogger(TaskAccessorClient.class.getName());

    private static TaskAccessorClient instance = null;

    public static TaskAccessorClient getInstance() throws CannotConnectToServerException
    {
        return getInstance(Application.get().getGlobalInstances().getConnectionInfo());
    }

    public static TaskAccessorClient getInstance(IConnectionInfo serverConnectionInfo) throws CannotConnectToServerException
    {
        // With the same connection info the existing instance is reused, but only while that
        // connection is reported accessible. Different info, or no instance yet, builds a new
        // client that replaces the shared one.
        if (
            (instance != null)
                && instance.getConnectionInfo().equals(serverConnectionInfo)
            )
        {

            if (!serverConnectionInfo.isAccessible())
            {
                CannotConnectToServerException ex = new CannotConnectToServerException(serverConnectionInfo);
                logger.throwing(instance.getClass().getName(), "getInstance", ex);
                throw ex;
            }
        }
        else
        {
            instance = new TaskAccessorClient(serverConnectionInfo);
        }

        return instance;
    }

    private ITaskAccessor accessor;

    private TaskAccessorClient(IConnectionInfo connectionInfo) throws CannotConnectToServerException
    {
        super(connectionInfo);

        try
        {
            // Any failure here is wrapped in CannotConnectToServerException, so callers of
            // getInstance see one exception type.
            this.accessor = Application.get().getDataAccessors().getTaskAccessor();
        }
        catch (Exception e)
        {
            CannotConnectToServerException ex = new CannotConnectToServerException(connectionInfo, e);
            logger.throwing(getClass().getName(), "cinit", ex);
            throw ex;
        }

    }

    protected ITaskAccessor getAccessor()
    {
        return accessor;
    }

    // --------------------------------------------------

    public void findTask(final XTaskCriteria criteria, final ICallback callback, final XSession session)
    {
        logger.log(Level.INFO, "findTask " + criteria);
        final String function = "TaskAccessorClient.findTask " + criteria;
        // Returns without any lookup when the base class refuses this function for this callback.
        if (!isOkToCallFunction(function, callback))
            return;

        new DoThread()
        {
            public ICallback run()
            {
                try
                {
                    // Locking on the session puts the cache check, the server call and the cache
                    // store for one session in sequence, so a second identical lookup waits and
                    // then finds the first one's response in the cache.
                    synchronized (session)
                    {
                        // Reuse a recent response for the same criteria
                        String cacheHash = criteria.toStringForHash();
                        ReturnObject response = TaskPlugin.getDefault().getCached(cacheHash);
                        if (response == null)
                        {
                            response = instance.accessor.findTask(criteria);

                            // Kept under the criteria hash for up to 15 seconds, unless a session
                            // change or logout empties the cache first.
                            TaskPlugin.getDefault().add(cacheHash, response);
                        }

                        callback.response(response);
                    }
                }
                catch (Exception e)
                {
                    // Errors from the cache or the accessor reach the callback instead of
                    // propagating out of run.
                    callback.exception(e);
                    logger.log(Level.SEVERE, "Erreur", e);
                }
                finally
                {
                    // Runs on success and on failure alike, so the base class sees every call end.
                    functionCallEnded(function, callback);
                }

                return callback;
            }
        };
    }
}
