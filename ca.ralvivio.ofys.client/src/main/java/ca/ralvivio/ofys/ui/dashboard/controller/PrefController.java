/*
 * Serves the dashboard's preference operations as JSON routes under "/dashboard/pref/ws". It reads
 * and writes user and global key/value properties, saves user and client preference objects, and
 * lists web links and person groups. It also reads and sets the session's context site. Stored
 * data comes through the prefAccessor field and through plugin controllers reached via
 * Application.get(), and results are wrapped in the C model classes built from the X data objects.
 * The key/value get and set paths first strip double quotes from keys. They then push some keys
 * (superviseurId, user_settings_DirectPrint, user_settings_PrintRxDevSep) into the person plugin
 * controller as session side effects.
 */
package ca.ralvivio.ofys.ui.dashboard.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.person.AbstractPersonPluginController;
import ca.ralvivio.ofys.client.util.ExceptionUtils;
import ca.ralvivio.ofys.client.util.KeyValueYieldIterator;
import ca.ralvivio.ofys.client.web.controller.AbstractWebController;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.routes.RequestPredicates;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLink;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebLinkContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XUserPreferences;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.ui.dashboard.accessor.PreferencesSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CClientPreferences;
import ca.ralvivio.ofys.ui.dashboard.models.CEditableDataObjectList;
import ca.ralvivio.ofys.ui.dashboard.models.CPersonGroup;
import ca.ralvivio.ofys.ui.dashboard.models.CPreferencesContainer;
import ca.ralvivio.ofys.ui.dashboard.models.CSite;
import ca.ralvivio.ofys.ui.dashboard.models.CUserPreferences;
import ca.ralvivio.ofys.ui.dashboard.models.CWebLink;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.List;
import java.util.Map;

public class PrefController extends AbstractWebController {
	
	/**
	 * Chooses which property map a get or set call targets; USER and GLOBAL are routed to
	 * different preferences plugin controller methods.
	 */
	private enum MVPROPS_MAPS {
		USER,
		GLOBAL;
	}
	/**
	 * One accessor instance is shared by every route of this controller.
	 */
	private final PreferencesSyncAccessorClient prefAccessor = new PreferencesSyncAccessorClient();

	public CClientPreferences getPrefData() {
		// With no session this yields null rather than throwing, so the "/clientPref" route then
		// answers with a null payload.
		XClientPreferences pre = Application.get().getGlobalInstances().getSession() == null?null:Application.get().getGlobalInstances().getSession().getClientPreferences();
		if (pre != null) return new CClientPreferences(pre);

		return null;
	}
	
	/**
	 * With a positive id this returns the matching link as a CWebLink, or a null object with an
	 * ERROR status. With a null id or an id of zero or less it returns every link as an editable
	 * list. Example: id 3 with no link numbered 3 gives the error; id 0 gives the full list.
	 */
	public ReturnObject getWebLinks(Integer id) {
		ReturnObject res = prefAccessor.getWebLinks();
		XWebLinkContainer wlc = (XWebLinkContainer) res.getObj();
		boolean byId = (id != null && id.intValue() > 0);
		boolean found = false;
		if (byId) {
			for (XWebLink wl:wlc.getWebLinks()) {
				if (id.equals(wl.getId())) {
					// Reuses the accessor's ReturnObject, so the status from getWebLinks travels
					// back with the single link.
					res.setObj(new CWebLink(wl));
					return res;
				}
			}
		} else {
			res.setObj(new CEditableDataObjectList<CWebLink>(wlc.getWebLinks(), CWebLink.class));
		}
		// With byId set, this is reached only when no link matched, because a match returns from
		// inside the loop.
		if (byId && !found) {
			res.setObj(null);
			MultiStatus ms = new MultiStatus("Le lien est introuvable, si le problème persist contactez Examplesoft.");
			ms.setSeverity(IStatus.Severity.ERROR);
			res.setStatus(ms);
		}
		return res;
	}
	
	public Map<String, Object> getUserSettings(String[] keys){
		return Application.get().getPreferencesPluginController().getUser(keys);
	}
	
	public void setUserSettings(String[] keys){
		Application.get().getPreferencesPluginController().put(
				new KeyValueYieldIterator(keys));
		
	}

	/**
	 * On an OK status the saved object is wrapped in a fresh OK ReturnObject. Otherwise the
	 * accessor's ReturnObject, with its status, is returned unchanged.
	 */
	public ReturnObject saveUserPref(CUserPreferences userPref) throws Exception {
		ReturnObject ro = prefAccessor.saveUserPref(userPref.x());
		if (ro.getStatus().isOK()) {
			XUserPreferences xprefContainer = (XUserPreferences) ro.getObj();
			CUserPreferences cprefContainer = new CUserPreferences(xprefContainer);
			XSession session = Application.get().getGlobalInstances().getSession();
			// Only when the saved preferences carry the same id as the session user's preferences
			// are they copied into the session. Saving another user's preferences leaves the
			// session as it was.
			if (session.getUser().getUserPreferences().getId().equals(xprefContainer.getId())){
				session.getUser().userPreferences = xprefContainer;
				// The session is modified first and then handed to updateSession so the global
				// instances hold the new preferences.
				Application.get().getGlobalInstances().updateSession(session);
			}
			return ServerResponses.OKReturnObject(cprefContainer);
		}
		return ro;
	}
	/**
	 * Follows the same status handling as saveUserPref, but nothing in the session is refreshed.
	 */
	public ReturnObject saveClientPref(CClientPreferences clientPref) {
		ReturnObject ro = prefAccessor.saveClientPref(clientPref.x());
		if (ro.getStatus().isOK()) {
			XClientPreferences xprefContainer = (XClientPreferences) ro.getObj();
			CClientPreferences cprefContainer = new CClientPreferences(xprefContainer);
			return ServerResponses.OKReturnObject(cprefContainer);
		}
		return ro;
	}

	private CPreferencesContainer handleGetPrefs() {
		// The accessor's status is dropped here; only its object is wrapped and returned as OK.
		XPreferencesContainer xprefContainer = (XPreferencesContainer) prefAccessor.getPreferencesContainer().getObj();
		CPreferencesContainer cprefContainer = new CPreferencesContainer(xprefContainer);
		return cprefContainer;
	}

	public ReturnObject savePersonGroups(CPersonGroup cpersonGroup) {
		// The accessor hands back the saved group directly, so the response is always built as OK.
		XPersonGroup xperson = prefAccessor.savePersonGroups(cpersonGroup.x());
		return ServerResponses.OKReturnObject(new CPersonGroup(xperson));
	}
	public ReturnObject findPersonGroups() {
		List<XPersonGroup> xlist =  prefAccessor.findPersonGroups();
		CEditableDataObjectList<CPersonGroup> clist = new CEditableDataObjectList<CPersonGroup>(xlist, CPersonGroup.class);
		return ServerResponses.OKReturnObject(clist);
	}
	
	@Override
	public RouterFunction<?> getRoutes() {
		// Every path below is relative to this prefix, for example "/dashboard/pref/ws/user/get".
		return RouterFunctions.routes("/dashboard/pref/ws",
				RouterFunctions.routeAction("/user/get", req -> {
					ReturnObject ro = get(MVPROPS_MAPS.USER, req);
					return ServerResponses.toJsonActionResult(ro);
				}),
				RouterFunctions.routeAction("/global/get", req -> {
					ReturnObject ro = get(MVPROPS_MAPS.GLOBAL, req);
					return ServerResponses.toJsonActionResult(ro);
				}),
				RouterFunctions.routeAction("/user/set", req -> {
					ReturnObject ro = setDefaut(MVPROPS_MAPS.USER, req);
					return ServerResponses.toJsonActionResult(ro);
				}),
				RouterFunctions.routeAction("/user/savePref", req -> {
					CUserPreferences userPref = req.getPostBody(CUserPreferences.class);
					return ServerResponses.toJsonActionResult(saveUserPref(userPref));
				}),
				RouterFunctions.routeAction("/global/savePref", req -> {
					CClientPreferences userPref = req.getPostBody(CClientPreferences.class);
					return ServerResponses.toJsonActionResult(saveClientPref(userPref));
				}),
				RouterFunctions.routeReturnObject("/getPrefs", req -> ServerResponses.OKReturnObject(handleGetPrefs())),
				RouterFunctions.routeAction(RequestPredicates.get("/contextSite"), req -> {
					// Admin status is checked only when a session exists, so without a session the
					// caller is treated as non-admin.
					boolean isAdmin = (Application.get().getGlobalInstances().getSession() != null) && Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN);
					XSite s = Application.get().getSitePluginController().getContextSite();
					XSite x;
					if (!isAdmin) {
						// For non-admins, fax credentials are hidden on a clone, so the site held
						// by the site plugin controller keeps them.
						x = s.clone();
						x.hideFaxCredentials();
					} else {
						x = s;
					}
					CSite obj = new CSite(x);
					return ServerResponses.toJsonActionResult(obj);
				}),
				RouterFunctions.routeReturnObject(RequestPredicates.post("/contextSite"), req -> {
					// Expects a JSON body such as {"site": 5}; the value is passed on as an
					// Integer.
					Integer site = req.getPostBody(JsonAsMap.class).get("site", Integer.class);
					Application.get().getDataAccessors().getLoginAccessor().setUserSessionSite(site);
					return ServerResponses.OKReturnObject();
				}),
				RouterFunctions.routeAction("/global/set", req -> {
					ReturnObject ro = setDefaut(MVPROPS_MAPS.GLOBAL, req);
					return ServerResponses.toJsonActionResult(ro);
				}),
				RouterFunctions.routeAction("/debugMode", req -> {
					boolean inDebugMode = Application.get().getGlobalInstances().inDebugMode();
					return ServerResponses.toJsonActionResult(inDebugMode);
				}),
				RouterFunctions.routeAction("/jetty_restart", req -> {
					// A failed restart is reported as an error ReturnObject carrying the exception
					// message instead of being thrown from the route.
					try {
						WebApplication.get().restart();
						return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject());
					} catch (Exception e) {
						return ServerResponses.toJsonActionResult(ServerResponses.ErrorReturnObject(e.getMessage()));
					}
				}), 
				RouterFunctions.routeAction("/clientPref", req -> {
					CClientPreferences  prefData = getPrefData();
					return ServerResponses.toJsonActionResult(prefData);
				}), 
				RouterFunctions.routeAction("/getWebLinks", req -> {
					Integer linkId = req.getQueryParam("linkId", Integer.class);
					return ServerResponses.toJsonActionResult(getWebLinks(linkId));
				}),
				RouterFunctions.routeAction("/getUserSetting", req -> {
					// A missing "keys" parameter becomes an empty array.
					String[] keys = req.getQueryParam("keys", new String[0], String[].class);
					Map<String,Object> userSettings = getUserSettings(keys);
					return ServerResponses.toJsonActionResult(userSettings);
				}),
				RouterFunctions.routeAction("/setUserSetting", req -> {
					// The whole "keysdatapair" array goes to setUserSettings without any pairing
					// or quote stripping here.
					String[] keys = req.getQueryParam("keysdatapair", new String[0], String[].class);
					setUserSettings(keys);
					return ServerResponses.SUCCESS();
				}),
				RouterFunctions.routeAction("/findPersonGroups", req -> {
					return ServerResponses.toJsonActionResult(findPersonGroups());
				}),
				RouterFunctions.routeAction("/savePersonGroups", req -> {
					CPersonGroup cpersonGroup = req.getPostBody(CPersonGroup.class);
					return ServerResponses.toJsonActionResult(savePersonGroups(cpersonGroup));
				})
				);
	}

	/**
	 * Keys come from field "k" of the JSON body when a body is present, otherwise from query
	 * parameter "k".
	 */
	private ReturnObject get(MVPROPS_MAPS t, IServerRequest req) {
		String[] keys = null;
		if(req.hasPostBody()) {
			JsonAsMap map = req.getPostBody(JsonAsMap.class);
			keys = map.get("k", String[].class);
		} else {
			keys = req.getQueryParam("k", String[].class);
		}
		return get(t, keys);
	}

	/**
	 * Returns the values as an array in the same order as the keys. Any exception inside the try,
	 * including null keys or a bad supervisor value, gives an ERROR status with the exception's
	 * message. Example: keys ["\"language\"", "theme"] become language and theme, and the response
	 * is [two-letter locale language, stored theme value].
	 */
	private ReturnObject get(MVPROPS_MAPS type, String[] keys){
		validType(type);
		ReturnObject ro = new ReturnObject();
		MultiStatus ms = new MultiStatus();
		try{
			// Quotes are stripped in place, so the caller's array is changed too.
			for (int i = 0; i < keys.length; i++)
				keys[i] = keys[i].replace("\"", "");
			
			Map<String,Object> values = null;
			
			if (type == MVPROPS_MAPS.GLOBAL)
				values = Application.get().getPreferencesPluginController().getGlobal(keys);
			else
				if (type == MVPROPS_MAPS.USER)
					values = Application.get().getPreferencesPluginController().getUser(keys);
			
			for(Map.Entry<String, Object> e:values.entrySet()){
				
				String key = e.getKey();
				
				if ("language".equals(key)){
					// The stored language is never returned; it is replaced by the first two
					// letters of the current locale's language, lowercased. Fewer than two letters
					// makes substring throw, which ends in the ERROR status.
					e.setValue(LocaleProvider.getLocale().getLanguage().toLowerCase().substring(0,2));
					
				}else if ("superviseurId".equals(key)){
					Object value = e.getValue();
					Integer supId=null;
					
					// The supervisor id may be stored as a String or an Integer. A non-numeric
					// string throws and yields ERROR, but side effects from keys handled earlier
					// in the loop have already run.
					if (value instanceof String){
						supId = Integer.parseInt((String)value);
					} else {
						supId = (Integer)value;
					}
					
					// Reading this key also sets the session's supervisor, so a get has side
					// effects.
					Application.get().getPersonPluginController().setSessionSuperviseur(supId);
				}else if ("user_settings_DirectPrint".equals(key)){
					Object v = e.getValue();
					boolean b = AbstractPersonPluginController.isPreferenceOn(v);
						
					Application.get().getPersonPluginController().setDirectPrint(b);
					
				}else if ("user_settings_PrintRxDevSep".equals(key)){
					Object v = e.getValue();
					boolean b = AbstractPersonPluginController.isPreferenceOn(v);
						
					Application.get().getPersonPluginController().setPrintRxDevSep(b);
				} 
				else if ("user_settings_ShowAllLabs".equals(key)) {
					XSession session = Application.get().getGlobalInstances().getSession();
					// The stored value is overridden only when the session flag is true; otherwise
					// it is returned as stored.
					if(session != null && session.mustLoadAllLabVersion){
						e.setValue(session.mustLoadAllLabVersion);
					}
				}
			}
			
			//La réponse doit contenir les valeurs dans le même ordre que les clefs
			Object[] resp = new Object[keys.length];
			// A key absent from the values map leaves null in its slot.
			for(int i=0; i < keys.length; i++)
				resp[i]=values.get(keys[i]);

			ro.setObj(resp);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		}catch(Exception e){
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}

		return ro;
	}	

	/**
	 * A null type makes the switch throw NullPointerException. Because callers run this before
	 * their try block, that exception propagates instead of becoming an ERROR status.
	 */
	private void validType(MVPROPS_MAPS type) {
		switch (type) {
		case GLOBAL:
		case USER:
			break;
		default:
			throw new IllegalArgumentException("unsupported MVPROPS_MAPS type "+type);
		}
	}

	/**
	 * Both key and value come either from the JSON body fields "k" and "v" or from the query
	 * parameters of the same names.
	 */
	private ReturnObject setDefaut(MVPROPS_MAPS t, IServerRequest req) {
		String k = null;
		Object v = null;
		if (req.hasPostBody()) {
			JsonAsMap map = req.getPostBody(JsonAsMap.class);
			k = map.get("k", String.class);
			v = map.get("v");
		} else {
			k = req.getQueryParam("k");
			v = req.getQueryParam("v");
		}
		k = k == null?null:k.replace("\"", ""); 
		// The value loses its quotes only if it is a String starting with a quote. Example:
		// "\"abc\"" becomes abc, while ab"c is kept as is.
		if (v instanceof String && ((String)v).startsWith("\"")) v = ((String)v).replace("\"", "");
		return setDefaut(t, k, v);
	}

	/**
	 * A null value removes the property and any other value adds it. Matching keys then update the
	 * person plugin controller the same way get does. On success the status is OK and the object
	 * is null.
	 */
	private ReturnObject setDefaut(MVPROPS_MAPS type,String key, Object value){
		validType(type);
		
		ReturnObject ro = new ReturnObject();
		MultiStatus ms = new MultiStatus();
		String k = key;
		Object v = value;

		try{

			Object o = null;

			if (v == null){

				if (type == MVPROPS_MAPS.USER)
					Application.get().getPreferencesPluginController().removeUserProp(k);
				else
					if (type == MVPROPS_MAPS.GLOBAL)
						Application.get().getPreferencesPluginController().removeGlobalProp(k);
			} else {
				if (type == MVPROPS_MAPS.USER)
					Application.get().getPreferencesPluginController().addUserProp(k, v);
				else
					if (type == MVPROPS_MAPS.GLOBAL)
						Application.get().getPreferencesPluginController().addGlobalProp(k, v);
			}
			
			if ("superviseurId".equals(k)){
				Integer id;
				if (v instanceof Integer){
					id = (Integer)v;
				}else{
					// On removal the supervisor is cleared with null. A non-numeric String throws
					// after the property was already stored, so the store and the session can
					// disagree.
					id = v == null ? null : Integer.parseInt((String)v);
				}
				Application.get().getPersonPluginController().setSessionSuperviseur(id);
			}else if ("user_settings_DirectPrint".equals(k)){
				boolean b = AbstractPersonPluginController.isPreferenceOn(v);
				Application.get().getPersonPluginController().setDirectPrint(b);
			}else if ("user_settings_PrintRxDevSep".equals(k)){
				boolean b = AbstractPersonPluginController.isPreferenceOn(v);
				Application.get().getPersonPluginController().setPrintRxDevSep(b);
			}

			ro.setObj(o);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);

			if (type == MVPROPS_MAPS.GLOBAL){
			}

		}catch(Exception e){
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

}
