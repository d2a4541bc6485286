/*
 * Client-side cache of label definitions, held as a list, an id map and a type map. It is rebuilt
 * whenever the session changes and patched when the notification system reports an updated
 * XLabelDef. The constructor registers both listeners, and dispose removes them and disposes the
 * MVProps. The controller also forwards settings to PreferencesSettings, and user or global
 * properties to two named MVProps maps.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.preferences.IPreferencesPluginController;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.dataaccess.util.notification.DataObjectNotificationHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.dashboard.models.MVProps;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.IPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.osgi.framework.BundleContext;

public class PreferencesPluginController implements IPreferencesPluginController {
	private static final Logger logger = Logger.getLogger(PreferencesPluginController.class.getName());

	/**
	 * Set when a reload starts and cleared only at the end of loadLabels(List). A session change
	 * while a fetch is pending is ignored.
	 */
	private boolean isLoadingLabels = false ;
	
	/**
	 * labels, idMapLabel and typeMapLabels hold the same definitions in three forms.
	 * loadLabels(List) and updateLabelDef both update all three so they stay consistent.
	 */
	private final ArrayList<XLabelDef> labels = new ArrayList<XLabelDef>() ;
	private final HashMap<Integer, XLabelDef> idMapLabel = new HashMap<Integer, XLabelDef>() ;
	private final HashMap<XLabelResType, List<XLabelDef>> typeMapLabels = new HashMap<XLabelResType, List<XLabelDef>>() ;
	
	private GlobalInstancesAdapter globalInstancesListener;
	
	private NotificationHandlerImplementation notificationHandlerImplementation = new NotificationHandlerImplementation() ;

	private MVProps mvProps ;
	
	
	private final class NotificationHandlerImplementation implements DataObjectNotificationHandler{

		public void handle(DataObjectUpdatedNotification notification) {
			final IDataObject object = notification.getObject() ;
			if(object instanceof XLabelDef){
				// syncExec blocks the notifying thread until the cache update has run on the
				// display thread.
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						updateLabelDef((XLabelDef)object) ;
					}
				});
			}
		}
		
	}
	
	
	public PreferencesPluginController(BundleContext context) {
		this.globalInstancesListener = new GlobalInstancesAdapter(){

			public void sessionChanged() {
				// Every session change reloads the cache. This includes the session becoming null,
				// which empties it.
				loadLabels() ;
			}
		};
		Application.get().getGlobalInstances().addGlobalInstancesListener(this.globalInstancesListener);
		
		// Abonnement a la reception des notifications
		Application.get().getGlobalInstances().getNotificationSystem().addDataObjectNotificationHandler(notificationHandlerImplementation) ;
		
		// Init. des proriétés pour le MVC
		mvProps = new MVProps() ;
	}
	
	
	private void updateLabelDef( XLabelDef def){
		
		// Removes one equal element and appends the new one, so an updated label moves to the end
		// of the list. getLabelReplacement scans in list order.
		this.labels.remove(def) ;
		this.labels.add(def) ;
		
		this.idMapLabel.put(def.getId(), def) ;
		
		// The label is removed from every type list because its type may have changed since it was
		// cached.
		for(Map.Entry<XLabelResType, List<XLabelDef>> e : this.typeMapLabels.entrySet()){
			e.getValue().remove(def) ;
		}
		
		// Adds the label to its type's bucket, creating the bucket the first time that type is
		// seen.
		List<XLabelDef> list = this.typeMapLabels.get(def.getType()) ;
		if(list == null){
			list = new ArrayList<XLabelDef>() ;
			this.typeMapLabels.put(def.getType(), list) ;
		}
		list.add(def) ;
	}
	

	private void loadLabels(){
		if(isLoadingLabels) return ;
		isLoadingLabels = true ;
		XSession session = Application.get().getGlobalInstances().getSession() ;
		if(session == null){
			// With no session, the cache is emptied at once and nothing is requested.
			loadLabels(null) ;
		}else{
			
			Callback callBack =  new Callback(DefaultStatusHandler.getInstance()) {

				public void responseReceived(ReturnObject response) {
					try{
						List<XLabelDef> listLabels = (List<XLabelDef>) response.getObj();
						loadLabels(listLabels) ;
					}catch(Exception e){
						// A bad response, such as a failed cast, is routed to exception(), which
						// empties the cache.
						this.exception(e) ;
					}

				}
				
				public void exception(Exception e) {
					logger.log(Level.WARNING, "Failed to load users list", e);
					// On failure, the cache is emptied and the loading flag is cleared, so later
					// session changes can retry.
					loadLabels(null) ;
				}
			};
			try{
				CommonAccessorClient.getInstance().findLabelDef(null, callBack, session);
			}catch(Exception e){
				logger.log(Level.WARNING, "Failed to load users list", e);
				// The killed callback handles no response, so the cache is emptied here instead.
				callBack.kill() ;
				loadLabels(null) ;
			}
		}
	}
	
	private void loadLabels(List<XLabelDef> list){
		if(logger.isLoggable(Level.INFO)) logger.info("loading labels list") ;

		// All three structures are cleared before rebuilding, so a null list leaves an empty
		// cache.
		this.labels.clear() ;
		this.idMapLabel.clear() ;
		this.typeMapLabels.clear() ;
		if(list != null){
			this.labels.addAll(list) ;

			// With duplicate ids, the later label wins in idMapLabel, but both stay in labels and
			// in their type lists.
			for(XLabelDef e : list){
				this.idMapLabel.put(e.getId(), e) ;

				List<XLabelDef> list2 = this.typeMapLabels.get(e.getType()) ;
				if(list2 == null){
					list2 = new ArrayList<XLabelDef>() ;
					this.typeMapLabels.put(e.getType(), list2) ;
				}
				list2.add(e) ;
			}
		}

		isLoadingLabels = false ;
	}
	
	
	public List<XLabelDef> findLabel(XLabelResType type){
		List<XLabelDef> list = this.typeMapLabels.get(type) ;
		if(list == null){
			return null ;
		}else {
			// Returns a copy, so callers cannot change the cache. It returns null, not an empty
			// list, for a type with no labels.
			return new ArrayList<XLabelDef>(list) ;
		}
	}
	
	public XLabelDef getLabel(Integer id){
		if(id == null) return null ;
		XLabelDef e =  this.idMapLabel.get(id) ;
		// An unknown id is logged at SEVERE with the current stack trace, and null is returned.
		if(id != null && e == null){
			logger.log(Level.SEVERE, new StringBuilder("Failed to get XLabelDef for id ").append(id).append(". \n")
					.append(Log.getPrintedStackTrace()).toString());
		} 
		return e ;
	}
	
	
	public XLabelDef getLabelOrItsReplacement(Integer id) {
		XLabelDef r = getLabel(id) ;
		if(r == null) return null ;

		// One step only. If label 7's id is in label 12's fusions, 12 is returned even if 12 is
		// itself listed in label 20's fusions; if no label lists 7, then 7 itself is returned.
		XLabelDef r2 = getLabelReplacement(r) ;
		if(r2 == null){
			return r ;
		}else{
			return r2 ;
		}
		
	}

	
	public XLabelDef getLabelReplacement(XLabelDef src) {
		if(src == null) return null ;
		
		// Linear scan; if several labels list the same fused id, the first in list order wins.
		for(XLabelDef e : this.labels){
			if(e.getFusions().contains(src.getId())){
				return e ;
			}
		}
		
		return null ;
	}



	
	public void dispose(){
		Application.get().getGlobalInstances().removeGlobalInstancesListener(this.globalInstancesListener);
		Application.get().getGlobalInstances().getNotificationSystem().removeDataObjectNotificationHandler(notificationHandlerImplementation) ;
		mvProps.dispose() ;
	}


	@Override
	public Object get(String propertyName) {
		return PreferencesSettings.getInstance().get(propertyName) ;
	}

	@Override
	public void put(String key, String value) {
		PreferencesSettings.getInstance().put(key, value);
	}

	@Override
	public void put(String key, Integer value) {
		PreferencesSettings.getInstance().put(key, value);
	}

	/**
	 * Fixed at 25 results per page.
	 */
	@Override
	public int getNB_RESULT_BY_PAGE() {
		return 25;
	}

	@Override
	public Object getUserProp(String key) {
		// User and global properties live in separate MVProps maps, named after the MAPS enum
		// constants.
		return mvProps.getObjectFromMap(MVProps.MAPS.USER.name(), key) ;
	}

	@Override
	public void removeUserProp(String key) {
		mvProps.removeObjectFromMap(MVProps.MAPS.USER.name(), key);
	}

	@Override
	public void addUserProp(String key, Object o) {
		mvProps.addObjectToMap(MVProps.MAPS.USER.name(), key, o) ;
	}

	@Override
	public Object getGlobalProp(String key) {
		return mvProps.getObjectFromMap(MVProps.MAPS.GLOBAL.name(), key) ;
	}

	@Override
	public void removeGlobalProp(String key) {
		mvProps.removeObjectFromMap(MVProps.MAPS.GLOBAL.name(), key);
	}

	@Override
	public void addGlobalProp(String key, Object o) {
		System.out.println("addGlobalProp") ;
		mvProps.addObjectToMap(MVProps.MAPS.GLOBAL.name(), key, o) ;
	}

	@Override
	public Map<String,Object> getUser(String[] keys) {
		Map<String,Object> res = new HashMap<String,Object>() ;
		// Every requested key gets an entry, holding whatever value the lookup returns.
		for(String s : keys){
			res.put(s, this.getUserProp(s)) ;
		}
		return res ;
	}

	@Override
	public Map<String,Object> getGlobal(String[] keys) {
		Map<String,Object> res = new HashMap<String,Object>() ;
		for(String s : keys){
			res.put(s, this.getGlobalProp(s)) ;
		}
		return res ;
	}

	@Override
	public void put(Iterator<IPair<String, String>> i) {
		// Consumes the iterator, storing each pair through the String overload of put.
		while(i.hasNext()){
			IPair<String, String> e = i.next() ;
			this.put(e.getFirst(), e.getSecond()) ;
		}
	}
	
	
	
}
