/*
 * Keeps an in-memory map of employees, each filed under an employee-id key and a person-id key,
 * fed by bulk fetches of every XEmployee and by update notifications. The constructor registers a
 * listener with the application's global notification system, so the application's global
 * instances must exist before the cache is built. Lookups wrap the id in a typed Key and pass it
 * to the inherited get, while loadSync(session, key) maps each key type to the matching
 * single-employee server call. getAll reads the same shared map and keeps one entry per employee.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CompletionComboAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.EmployeeAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.util.ObjectCache;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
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

/**
 * Employee cache. Each employee is stored twice, under its id (EMP) and under its person id
 * (EMP_PERSON). XEmployee update notifications keep it current.
 */
public class EmployeeCache extends ObjectCache<XEmployee> {

	private final static Logger logger = Logger.getLogger(EmployeeCache.class.getName());

	/**
	 * Key type of the person-id entry; getAll and loadSync compare types with equals, so this
	 * string and EMP only need to differ.
	 */
	private static final String EMP_PERSON = "emp-person";
	private static final String EMP = "emp";
	
	private final class IConsumerListenerImplementation
			implements IConsumerListener {
		@Override
		public void handle(DataObjectUpdatedNotification notification) {
			try {
				if (notification != null) {
					IDataObject object = notification.getObject();
					
					// Objects of any other type are ignored; add files an updated employee under
					// both keys, replacing what was stored there for the same ids.
					if (object instanceof XEmployee) {
						add(getMap(), (XEmployee) object);
					}
				}
			} catch (Exception e) {
				EmployeeCache.logger.log(Level.SEVERE, "Error in IConsumerListenerImplementation.handle", e);
			}
		}

		/**
		 * Other notification kinds leave the cache as it is.
		 */
		@Override
		public void handleOther(Notification notification) {
		}

		@Override
		public void forceRefresh() {
			try {
				EmployeeCache.this.reload(true);
			} catch (Exception e) {
				// Errors are logged and not passed back to the notification caller.
				EmployeeCache.logger.log(Level.SEVERE, "Error in EmployeeCache.forceRefresh", e);
			}
		}
	}
	
	private IConsumerListenerImplementation listener = new IConsumerListenerImplementation();
	
	public EmployeeCache() {
		super(EMP);

		Application.get().getGlobalInstances().getNotificationSystem().addListener(listener);
	}

	@Override
	protected void load(int uniqueKey, XSession session, ICallback callback) throws Exception {
		CompletionComboAccessorClient.getInstance().findAllAsync(session, callback, XEmployee.class.getName());
	}

	@Override
	protected void add(Map<ObjectCache.Key, XEmployee> map, XEmployee e) {
		// Employees without an id are not cached at all.
		if (e != null && e.getId() != null) {
			map.put(new ObjectCache.Key(EMP, e.getId()), e);
			// The person id is not checked here, unlike the employee id.
			map.put(new ObjectCache.Key(EMP_PERSON, e.getIdPerson()), e);
		}
	}

	/**
	 * Same default as getByIdPerson: mustTryToFindServer is true.
	 */
	public XEmployee getById(Integer id, boolean logIfNotFound){
		return this.getById(id, logIfNotFound, true);
	}
	
	/**
	 * Returns a copy with one element per employee, taken from its entry under the employee id;
	 * the entry under the person id is skipped.
	 */
	public List<XEmployee> getAll() {
		List<XEmployee> result = new ArrayList<>();
		for (Map.Entry<ObjectCache.Key, XEmployee> entry : this.getMap().entrySet()) {
			// For an employee with id 5 and person id 9, the keys are (emp, 5) and (emp-person,
			// 9); only the first matches, so the employee is added once. The order is the map's
			// iteration order, with no sorting.
			if (EMP.equals(entry.getKey().type)) {
				result.add(entry.getValue());
			}
		}
		return result;
	}
	
	public XEmployee getById(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		if (id == null) {
			return null;
		}
		return get(new Key(EMP, id), logIfNotFound, mustTryToFindServer);
	}

	public XEmployee getByIdPerson(Integer id, boolean logIfNotFound){
		// Defaults mustTryToFindServer to true.
		return this.getByIdPerson(id, logIfNotFound, true);
	}

	public XEmployee getByIdPerson(Integer id, boolean logIfNotFound, boolean mustTryToFindServer) {
		if (id == null) {
			return null;
		}

		// A null id returns null before any Key is built or the server is asked.
		return get(new Key(EMP_PERSON, id), logIfNotFound, mustTryToFindServer);
	}

	@Override
	protected XEmployee loadSync(XSession session, Key key) throws Exception {
		// A null key or an unknown key type loads nothing and returns null.
		if (key == null) {
			return null;
		}
		
		if (EMP.equals(key.type)) {
			return (XEmployee) EmployeeAccessorClient.getInstance().getEmployeeSync(session, key.id, false);
		} else if (EMP_PERSON.equals(key.type)) {
			return (XEmployee) EmployeeAccessorClient.getInstance().getEmployeeByIdPersonSync(session, key.id, false);
		}
		
		return null;
	}

	@Override
	protected void loadSync(int uniqueKey, XSession session, ICallback callback) throws Exception {
		// Same bulk request for every XEmployee as load, but through the blocking findAll instead
		// of findAllAsync.
		CompletionComboAccessorClient.getInstance().findAll(session, callback, XEmployee.class.getName());
	}

}
