/*
 * Keeps a client-side cache of base employees in which each object is stored twice, once under its
 * employee id and once under its person id, so either id can find it. Bulk loads fetch every base
 * employee through the completion combo accessor, asynchronously or synchronously, while a
 * single-key miss is fetched by `loadSync` through the employee accessor chosen by the key's type.
 * A listener registered in the constructor puts each updated employee from the notification system
 * into the shared map and reloads the cache when a refresh is forced.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.EmployeeAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BaseEmployeeCache extends ObjectCache<XBaseEmployee>
{
    private static final Logger logger = Logger.getLogger(BaseEmployeeCache.class.getName());

    /**
     * Key type tag for entries keyed by person id.
     */
    private static final String EMP_PERSON = "baseemp-person";
    /**
     * Key type tag for entries keyed by employee id; it is also passed to the superclass
     * constructor.
     */
    private static final String EMP = "baseemp";

    private IConsumerListenerImplementation listener = new IConsumerListenerImplementation();

    private final class IConsumerListenerImplementation implements IConsumerListener
    {
        public void handle(DataObjectUpdatedNotification notification)
        {
            try {
                if (notification == null) {
                    return;
                }

                IDataObject object = notification.getObject();
                // The `XBaseEmployee` check runs first, so an object matching both types is stored
                // as is rather than wrapped.
                if (object instanceof XBaseEmployee) {
                	BaseEmployeeCache.this.add(BaseEmployeeCache.this.getMap(), (XBaseEmployee)object);
                } else if (object instanceof XEmployee) {
                	// A full employee is wrapped in a new `XBaseEmployee` before being stored, so
                	// the map only ever holds base employees.
                	BaseEmployeeCache.this.add(BaseEmployeeCache.this.getMap(), new XBaseEmployee((XEmployee)object));
                }
            } catch (Exception e) {
                // Failures are logged and not rethrown out of `handle`.
                logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e);
            }
        }

        public void handleOther(Notification notification)
        {

        }

        public void forceRefresh()
        {
            try {
                // Delegates to the superclass reload with `true`.
                BaseEmployeeCache.this.reload(true);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error in EmployeeCache.forceRefresh", e);
            }
        }
    }

    public BaseEmployeeCache()
    {
        super(EMP);

        Application.get().getGlobalInstances().getNotificationSystem().addListener(this.listener);
    }

    protected void load(int uniqueKey, XSession session, ICallback callback) throws Exception
    {
    	CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XBaseEmployee.class.getName());
    }

    @Override
    protected void add(Map<Key, XBaseEmployee> map, XBaseEmployee e)
    {
        if (e != null) {
            // A null employee is ignored. For employee id 7 and person id 12, `Key(EMP, 7)` and
            // `Key(EMP_PERSON, 12)` both point to the same object. Because the type differs, equal
            // numbers in the two id spaces don't overwrite each other.
            map.put(new Key(EMP, e.getId()), e);
            map.put(new Key(EMP_PERSON, e.getIdPerson()), e);
        }
    }

    public XBaseEmployee getById(Integer id, boolean logIfNotFound)
    {
        return this.getById(id, logIfNotFound, true);
    }

    public List<XBaseEmployee> getAll()
    {
        List<XBaseEmployee> result = new ArrayList<XBaseEmployee>();
        for (Map.Entry<Key, XBaseEmployee> entry : this.getMap().entrySet()) {
            // Only employee-id entries are kept, so an employee isn't returned a second time
            // through its person-id entry.
            if (EMP.equals(entry.getKey().type)) {
                result.add(entry.getValue());
            }
        }
        return result;
    }

    public XBaseEmployee getById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer)
    {
        // A null id returns null before any key is built or the server is tried.
        if (id == null) {
            return null;
        }

        return this.get(new Key(EMP, id), logIfNotFound, mustTryToFindServer);
    }

    public XBaseEmployee getByIdPerson(Integer id, boolean logIfNotFound)
    {
        return this.getByIdPerson(id, logIfNotFound, true);
    }

    public XBaseEmployee getByIdPerson(Integer id, boolean logIfNotFound, boolean mustTryToFindServer)
    {
        if (id == null) {
            return null;
        }

        return this.get(new Key(EMP_PERSON, id), logIfNotFound, mustTryToFindServer);
    }

    @Override
    protected XBaseEmployee loadSync(XSession session, Key key) throws Exception
    {
        if (key == null) {
            return null;
        }

        // The key type picks the accessor call, and any other type yields null.
        if (EMP.equals(key.type)) {
            return (XBaseEmployee)EmployeeAccessorClient.getInstance().getEmployeeSync(session, key.id, true);
        }
        if (EMP_PERSON.equals(key.type)) {
            return (XBaseEmployee)EmployeeAccessorClient.getInstance().getEmployeeByIdPersonSync(session, key.id, true);
        }
        return null;
    }

    protected void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception
    {
        CompletionComboAccessorClient.getInstance().findAll(session, callback, XBaseEmployee.class.getName());
    }
}
