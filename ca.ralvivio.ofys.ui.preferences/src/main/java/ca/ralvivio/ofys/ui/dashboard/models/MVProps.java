/*
 * Keeps per-user preference maps in an encrypted H2 MVStore file under LibPlugin.OFYS_HOME, and
 * falls back to plain in-memory maps when no store is open. The constructor registers a session
 * listener and opens the store. createStore derives both the file name and the encryption key from
 * the current user's name, then opens one map per MAPS constant through addMap. Reads, writes and
 * removals go through synchronized methods that use memMap when it exists and otherwise the
 * store-backed maps in the static mapStore, committing after each change. The static defaultValues
 * table answers reads for unset keys and sets how string input is converted on write.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

public class MVProps {
	/**
	 * Names of the maps createStore opens; each constant's name() is used as the map name.
	 */
	public static enum MAPS {
		USER, GLOBAL
	};

	private static final Logger logger = Logger.getLogger(MVProps.class.getName());

	private GlobalInstancesAdapter globalInstancesListener;
	private org.h2.mvstore.MVStore store = null;
	/**
	 * Static, so every instance shares it; it holds the MVMap opened for each name while a store
	 * is open, and closeStore empties it.
	 */
	public static final Map<String, ConcurrentMap<String, Object>> mapStore = new HashMap<String, ConcurrentMap<String, Object>>(
			MAPS.values().length);
	/**
	 * Filled by the static block; getObjectFromMap returns these values for unset keys, and the
	 * class of each value decides how addObjectToMap converts string input for that key.
	 */
	private static Map<String, Object> defaultValues = new HashMap<String, Object>();

	public MVProps() {
		// The session listener reopens the store only when none is open, because createStore
		// throws IllegalStateException if a store already exists; logout commits and closes the
		// store.
		globalInstancesListener = new GlobalInstancesAdapter() {
			@Override
			public void sessionChanged() {
				if (store == null) {
					createStore();
				}
			}

			@Override
			public void logout() {
				closeStore();
			}
		};
		// With no logged-in user, createStore returns without a store and without adding maps, so
		// reads return null, not even defaults, until a session change opens the store.
		createStore();

		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
	}

	/**
	 * utilise pour remplacer une propriete dans une generic Map. Si la valeur
	 * existe deja, elle est ecrasee par une nouvelle.
	 * 
	 * @param key  la cle du HashMap
	 * @param obj  la donnee associee a ce attribut (key) dans le HashMap.
	 */
	public synchronized Object addObjectToMap(String mapName, String key, Object obj) {
		Object result = null;
		// Null values are never stored: the call returns null and leaves the maps untouched.
		if (obj == null) {
			return result;
		}
		Object def = defaultValues.get(key);
		Object newObj = obj;
		// When the key's default is not a String and the input is a String, the default's class
		// static valueOf(String) converts it. For example, nbEvents has the default Integer 5, so
		// input "7" is stored as Integer 7. If the conversion throws, the trace is printed and the
		// original string is stored unchanged.
		if (def != null && !def.getClass().equals(String.class) && obj instanceof String) {
			try {
				Method m = def.getClass().getMethod("valueOf", String.class);
				newObj = m.invoke(null, obj);
			} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				e.printStackTrace();
				System.out.println(this);
			}
		}
		// memMap takes precedence whenever it exists, even if a store is opened later.
		if (memMap != null) {
			result = memMap.get(mapName).put(key, newObj);
		} else {
			ConcurrentMap<String, Object> theMap = mapStore.get(mapName);
			// With no open store or an unknown map name, nothing is written and null is returned.
			if (store != null && theMap != null) {
				result = theMap.put(key, newObj);
				// Committing after each put writes the change to the file at once.
				store.commit();
			}
		}
		// Holds the previous value for the key, or null if the key had none.
		return result;
	}

	/**
	 * retourne une propriete dans une generic Map
	 * 
	 * @param key   la cle du HashMap
	 * @return Object la donnee associee a ce attribut (key) dans le HashMap. Si la
	 * cle est innexistante il retourne la valeur par defaut, sinon null.
	 */
	public synchronized Object getObjectFromMap(String mapName, String key) {
		Object result = null;
		if (memMap != null) {
			ConcurrentMap<String, Object> theMap = memMap.get(mapName);
			if (theMap != null) {
				result = theMap.get(key);
				// addObjectToMap never stores null, so a null lookup means the key is absent and
				// the default is returned instead. For example, an unset nbEvents reads as Integer
				// 5. An unknown map name yields null even when a default exists.
				if (result == null && defaultValues.containsKey(key)) {
					return defaultValues.get(key);
				}
			}
		} else {
			ConcurrentMap<String, Object> theMap = mapStore.get(mapName);
			if (theMap != null) {
				// This branch does not check store; after closeStore, mapStore is empty, so theMap
				// is null and the read returns null.
				result = theMap.get(key);
				if (result == null && defaultValues.containsKey(key)) {
					return defaultValues.get(key);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the removed value, or null. defaultValues is not touched, so a later read of the
	 * same key returns its default again.
	 */
	public synchronized Object removeObjectFromMap(String mapName, String key) {
		Object result = null;
		if (memMap != null) {
			ConcurrentMap<String, Object> theMap = memMap.get(mapName);
			if (theMap != null) {
				result = theMap.remove(key);
			}
		} else {
			ConcurrentMap<String, Object> theMap = mapStore.get(mapName);
			if (store != null && theMap != null) {
				result = theMap.remove(key);
				// Commit so the removal is written to the file.
				store.commit();
			}
		}
		return result;
	}
	/**
	 * In-memory fallback that addMap creates only when no store is open. Nothing in this class
	 * resets it, so once created it stays the target of every read, write and removal.
	 */
	ConcurrentMap<String, ConcurrentMap<String, Object>> memMap = null;

	/**
	 * Without a store, this returns the existing ConcurrentHashMap for the name or creates one in
	 * memMap. With a store, openMap returns the persisted map (creating it if absent), which is
	 * recorded in mapStore and committed.
	 */
	public synchronized ConcurrentMap<String, Object> addMap(String name) {
		ConcurrentMap<String, Object> result = null;
		if (store == null) {
			if (memMap == null) {
				memMap = new ConcurrentHashMap<String, ConcurrentMap<String,Object>>();
			}
			result = memMap.get(name);
			if (result == null) {
				result = new ConcurrentHashMap<>();
				memMap.put(name, result);
			}
		} else {
			MVMap<String, Object> theMap = store.openMap(name);
			result = theMap;
			mapStore.put(name, result);
			store.commit();
		}
		return result;
	}
	
	/**
	 * Removes the map from whichever backing is active. With a store, it acts only if the file
	 * already contains the map, dropping it from mapStore and from the file.
	 */
	public synchronized void delMap(String name) {
		if (store == null) {
			if (memMap != null) {
				memMap.remove(name);
			}
		} else {
			if (store.hasMap(name)) {
				mapStore.remove(name);
				// openMap supplies the MVMap handle that removeMap requires.
				MVMap<Object, Object> theMap = store.openMap(name);
				store.removeMap(theMap);
				store.commit();
			}
		}
	}

	/**
	 * Delegates to closeStore. The listener stays registered, so a later session change can open a
	 * new store.
	 */
	public synchronized void dispose() {
		this.closeStore();
	}

	/**
	 * Commits before closing so pending changes are written. Clearing mapStore stops stale maps
	 * from being used, and setting store to null lets createStore run again on the next session
	 * change.
	 */
	public synchronized void closeStore() {
		if (store != null) {
			store.commit();
			mapStore.clear();
			store.close();
			store = null;
		}
	}

	/**
	 * Returns the logged-in user's name. It returns null when there is no session or user, or when
	 * reading them throws; the exception is then logged as a warning.
	 */
	private String getNewSessionName() {
		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session != null && session.getUser() != null) {
				return session.getUser().name;
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", ex);
		}
		return null;
	}

	/**
	 * Throws if a store is already open and does nothing when no user name is available. Otherwise
	 * it opens the file, retries with compression if that fails, and if both fail deletes the file
	 * and tries once more without compression, logging each failure. The MAPS maps are added
	 * afterwards in every case, so if all attempts failed, store stays null and addMap creates
	 * them in memory.
	 */
	public synchronized void createStore() {
		if (store != null) {
			throw new IllegalStateException("store is already created");
		}
		String currentSession = getNewSessionName();
		if (currentSession != null) {
			char[] key = getStorePassword();
			String file = getStoreFileName();
			// The derived name is appended to LibPlugin.OFYS_HOME as is, with no separator added.
			file = LibPlugin.OFYS_HOME + file;
			try {
				try {
					store = new org.h2.mvstore.MVStore.Builder().fileName(file).encryptionKey(key).open();
				} catch (Exception ex) {
					store = new org.h2.mvstore.MVStore.Builder().fileName(file).encryptionKey(key).compress().open();
				}
			} catch (Exception ex) {
				Log.severe("createStore pour " + currentSession, ex);
				File fs = new File(file);
				// Deleting the file discards every preference saved in it before the last open
				// attempt.
				boolean deleted = fs.delete();
				if (deleted) {
					try {
						store = new org.h2.mvstore.MVStore.Builder().fileName(file).encryptionKey(key).open();
					} catch (IllegalStateException ex2) {
						Log.severe("createStore delete pour " + currentSession, ex2);
					} catch (Exception ex2) {
						Log.severe("createStore delete pour " + currentSession, ex2);
					}
				} else {
					Log.severe("cannot delete file for MVProps " + file);
				}
			}
			for (MAPS m : MAPS.values()) {
				addMap(m.name());
			}
		}
	}

	/**
	 * Builds the encryption key from the user name. The name is lowercased, each digit 0 to 9 is
	 * replaced by the letters j down to a, '-' becomes 'z' and '.' becomes 'm'. For example,
	 * "ab-12" gives "abzih". It calls getNewSessionName again, so a user must be present, as
	 * createStore ensures.
	 */
	private char[] getStorePassword() {
		String currentSession = getNewSessionName();
		currentSession = currentSession.toLowerCase();
		String key = currentSession.toLowerCase().replace('0', 'j').replace('1', 'i').replace('2', 'h').replace('3', 'g').replace('4', 'f').replace('5', 'e').replace('6', 'd').replace('7', 'c').replace('8', 'b').replace('9', 'a').replace('-', 'z').replace('.', 'm');
		return key.toCharArray();
	}

	/**
	 * Starts from the same transformed name as getStorePassword. Each character then has 65
	 * subtracted, 4 more subtracted, the remainder mod 25 taken and 65 added back, and the result
	 * is lowercased. For example, 'a' (97) gives 32, 28 % 25 = 3, and 68 is 'D', so "d"; 'b'
	 * becomes "e".
	 */
	private String getStoreFileName() {
		String currentSession = getNewSessionName();
		currentSession = currentSession.toLowerCase();
		String key = currentSession.toLowerCase().replace('0', 'j').replace('1', 'i').replace('2', 'h').replace('3', 'g').replace('4', 'f').replace('5', 'e').replace('6', 'd').replace('7', 'c').replace('8', 'b').replace('9', 'a').replace('-', 'z').replace('.', 'm');
		String newFile = "";
		for (int idx = 0; idx < key.length(); ++idx) {
			int charCode = key.charAt(idx) - 65;
			newFile += (char) (((charCode - 4) % 25) + 65);
		}
		// One character is appended per key character, so newFile is empty only when key is empty.
		if (StringUtils.isEmpty(newFile)) {
			newFile = key;
		}
		newFile = newFile.toLowerCase();
		return newFile;
	}

	static {
		// default values
		defaultValues.put("", Boolean.TRUE);
		// Defaults for the dashboard event settings; their classes (Integer, Double) decide how
		// string input for these keys is converted.
		defaultValues.put("eventByDate", new Integer(0));
		defaultValues.put("nbEvents", new Integer(5));
		defaultValues.put("periodShown", new Double(2.0));

		defaultValues.put("showDeletedForm", Boolean.FALSE);
		defaultValues.put("docShowLab", Boolean.TRUE);
		defaultValues.put("docShowDoc", Boolean.TRUE);

		defaultValues.put("docToSee", Boolean.TRUE);
		defaultValues.put("docToResolve", Boolean.FALSE);

		defaultValues.put("superviseurId", Integer.MIN_VALUE);

		defaultValues.put("filterFormAnd", Boolean.TRUE);
		defaultValues.put("filterFormTerms", "");

		// Every ptedit_ key defaults to Boolean.TRUE, so "false" written as a string is converted
		// through Boolean.valueOf.
		defaultValues.put("ptedit_language", Boolean.TRUE);
		defaultValues.put("ptedit_dob", Boolean.TRUE);
		defaultValues.put("ptedit_numerised", Boolean.TRUE);
		defaultValues.put("ptedit_sensible", Boolean.TRUE);
		defaultValues.put("ptedit_sofy", Boolean.TRUE);
		defaultValues.put("ptedit_lastVerif", Boolean.TRUE);
		defaultValues.put("ptedit_lastActivity", Boolean.TRUE);
		defaultValues.put("ptedit_professional", Boolean.TRUE);
		defaultValues.put("ptedit_partner", Boolean.TRUE);
		defaultValues.put("ptedit_mother", Boolean.TRUE);
		defaultValues.put("ptedit_father", Boolean.TRUE);
		defaultValues.put("ptedit_tutor", Boolean.TRUE);
		defaultValues.put("ptedit_citizenship", Boolean.TRUE);
		defaultValues.put("ptedit_race", Boolean.TRUE);
		defaultValues.put("ptedit_civil", Boolean.TRUE);
		defaultValues.put("ptedit_appMsg", Boolean.TRUE);
		defaultValues.put("ptedit_childMsg", Boolean.TRUE);
		defaultValues.put("ptedit_address", Boolean.TRUE);
		defaultValues.put("ptedit_contacts", Boolean.TRUE);
		defaultValues.put("ptedit_otherProf", Boolean.TRUE);
		defaultValues.put("ptedit_sites", Boolean.TRUE);
		defaultValues.put("ptedit_ident", Boolean.TRUE);
		defaultValues.put("ptedit_pharma", Boolean.TRUE);
		defaultValues.put("ptedit_alerts", Boolean.TRUE);
		defaultValues.put("ptedit_limitations", Boolean.TRUE);
		defaultValues.put("ptedit_fusion", Boolean.TRUE);
		defaultValues.put("ptedit_note", Boolean.TRUE);
		defaultValues.put("ptedit_inactive", Boolean.TRUE);
		defaultValues.put("ptedit_isdead", Boolean.TRUE);
		defaultValues.put("ptedit_gender", Boolean.TRUE);
		defaultValues.put("ptedit_picture", Boolean.TRUE);
		defaultValues.put("ptedit_popover", Boolean.TRUE);
		defaultValues.put("form_cnesst_lang", "fr");

		defaultValues.put("user_settings_ShowAllLabs", Boolean.FALSE);
		defaultValues.put("user_settings_ShowRecPos", Boolean.FALSE);
		defaultValues.put("user_settings_ShowSuggPos", Boolean.TRUE);
		defaultValues.put("user_settings_AlwaysShowOtherProv", Boolean.FALSE);
		defaultValues.put("user_settings_ShowMoreDemoData", Boolean.TRUE);
		defaultValues.put("user_settings_ShowAllProfsInAppt", Boolean.TRUE);
		defaultValues.put("user_settings_ShowCanceledAppt", Boolean.FALSE);
		defaultValues.put("user_settings_ShowAllProfsInLaboDoc", Boolean.TRUE);
		defaultValues.put("user_settings_ExcludeMySeenLaboDoc", Boolean.TRUE);
		defaultValues.put("user_settings_ShowProfsReplacedInLaboDoc", Boolean.FALSE);
		defaultValues.put("cnesstQuestions", "");
		defaultValues.put("enc_Order", "");
		defaultValues.put("mesure_system", new Integer(1));

		// Every et_ key defaults to Boolean.FALSE.
		defaultValues.put("et_empty", Boolean.FALSE);
		defaultValues.put("et_SRV", Boolean.FALSE);
		defaultValues.put("et_ordonnances", Boolean.FALSE);
		defaultValues.put("et_telephone", Boolean.FALSE);
		defaultValues.put("et_suiviGrossesse", Boolean.FALSE);
		defaultValues.put("et_cnesst", Boolean.FALSE);
		defaultValues.put("et_suiviAnnuel", Boolean.FALSE);
		defaultValues.put("et_suiviClinique", Boolean.FALSE);
		defaultValues.put("et_suiviDiabete", Boolean.FALSE);
		defaultValues.put("et_suiviDiabeteCap", Boolean.FALSE);
		defaultValues.put("et_glycCap", Boolean.FALSE);
		defaultValues.put("et_suiviINR", Boolean.FALSE);
		defaultValues.put("et_all", Boolean.FALSE);
		defaultValues.put("et_immunization", Boolean.FALSE);
		defaultValues.put("et_raisonNoteConcl", Boolean.FALSE);
		defaultValues.put("fav_tab_active", "fav");
		defaultValues.put("med_rx_times", new Integer(11));
		defaultValues.put("med_rx_defaut", new Integer(11));
		defaultValues.put("list_appt_size", new Integer(1));
		defaultValues.put("list_pat_size", new Integer(1));
		defaultValues.put("list_research_size", new Integer(1));
		defaultValues.put("list_research_option_size", new Integer(1));
		defaultValues.put("user_settings_SearchMdProvNB", Boolean.FALSE);
		defaultValues.put("user_settings_SetSeenAuto", Boolean.FALSE);
		defaultValues.put("user_settings_AlwaysAddBilling", Boolean.FALSE);
		defaultValues.put("list_ress_size", new Integer(1));
		defaultValues.put("user_settings_AddSvInEnc", Boolean.FALSE);
		defaultValues.put("user_settings_AddMesuresInEnc", Boolean.FALSE);
		defaultValues.put("user_settings_AddConclusionInEnc", Boolean.FALSE);
		defaultValues.put("user_settings_DirectPrint", Boolean.FALSE);
		defaultValues.put("user_settings_NoShowSignWarning", Boolean.FALSE);
		defaultValues.put("task.toUserId", new Integer(-1));
		defaultValues.put("task.toGroupId", new Integer(-1));
		defaultValues.put("user_settings_LastUsedPrintFax", "P");
		defaultValues.put("user_settings_ShowSummaryDxInEnc", Boolean.FALSE);
		defaultValues.put("user_settings_labOneLine", Boolean.TRUE);
		defaultValues.put("user_settings_docOneLine", Boolean.TRUE);
		defaultValues.put("user_settings_showLaboDocComments", Boolean.FALSE);
		defaultValues.put("user_settings_SiteAppointments", Boolean.FALSE);
		defaultValues.put("user_settings_SiteLaboDocs", Boolean.FALSE);
		defaultValues.put("user_settings_SitePatients", Boolean.FALSE);
		defaultValues.put("user_settings_SiteMessages", Boolean.FALSE);
		defaultValues.put("user_settings_SiteMessages", Boolean.FALSE);
		defaultValues.put("user_settings_SiteTasks", Boolean.FALSE);
		defaultValues.put("user_settings_medNoteType", 102);
		defaultValues.put("inspq_vaccin_tradeName", "");
		defaultValues.put("inspq_vaccin_locationPref", "{\"country\":{\"id\":\"482502\",\"code\":\"CA\",\"display\":\"Canada\",\"version\":\"1.0.0\",\"system\":\"http://www.santepublique.rtss.qc.ca/sipmi/fa/1.0.0/vocabulary\"},\"province\":{\"id\":\"1016979\",\"code\":\"QC\",\"display\":\"Québec\",\"version\":\"1.0.0\",\"system\":\"http://www.santepublique.rtss.qc.ca/sipmi/fa/1.0.0/vocabulary\"},\"city\":{\"id\":\"1064538\",\"code\":\"23027\",\"display\":\"Québec\",\"version\":\"1.0.0\",\"system\":\"http://www.santepublique.rtss.qc.ca/sipmi/fa/1.0.0/vocabulary\"}}");
		defaultValues.put("inspq_vaccin_performer", "");
		defaultValues.put("inspq_vaccin_location", "");
		defaultValues.put("schedule_settings_appointmentDayViewScale", new Integer(5));
		defaultValues.put("schedule_settings_scheduleDayViewScale", new Integer(15));
		defaultValues.put("schedule_settings_showAppTime", Boolean.TRUE);
		defaultValues.put("schedule_settings_showDeletedAppt", Boolean.FALSE);
		defaultValues.put("schedule_settings_showTreatingPhysician", Boolean.FALSE);
		defaultValues.put("schedule_settings_showRamqStatus", Boolean.FALSE);
		defaultValues.put("user_settings_UseNewPDFViewer", Boolean.TRUE);
		// These defaults are arrays, whose classes have no static valueOf(String). String input
		// for these keys therefore fails conversion and is stored as the original string after the
		// trace is printed.
		defaultValues.put("user_settings_printReportProperties", new String[0]);
		defaultValues.put("user_settings_chosenReports", "");
		defaultValues.put("user_list_profFavorite", new Integer[0]);
		defaultValues.put("user_list_multiProfFavorite", "");
		defaultValues.put("et_Stylet", Boolean.FALSE);

		// Labels and colours for the task_settings keys. The defaults are Strings, so input for
		// these keys is stored without conversion.
		defaultValues.put("task_settings_st0", "TASK_PROGRESS_SO");
		defaultValues.put("task_settings_st1", "TASK_PROGRESS_RECU");
		defaultValues.put("task_settings_st2", "TASK_PROGRESS_EN_COURS2");
		defaultValues.put("task_settings_st20", "CAT. 1");
		defaultValues.put("task_settings_st40", "CAT. 2");
		defaultValues.put("task_settings_st60", "CAT. 3");
		defaultValues.put("task_settings_st80", "CAT. 4");
		defaultValues.put("task_settings_st100", "TASK_PROGRESS_EN_COURS100");
		defaultValues.put("task_settings_stcol0", "#FFFFFF");
		defaultValues.put("task_settings_stcol1", "#D3FDFE");
		defaultValues.put("task_settings_stcol2", "#9EE4F9");
		defaultValues.put("task_settings_stcol20", "#F6FB9B");
		defaultValues.put("task_settings_stcol40", "#FFC300");
		defaultValues.put("task_settings_stcol60", "#c0c4ff");
		defaultValues.put("task_settings_stcol80", "#fbb3d7");
		defaultValues.put("task_settings_stcol100", "#AAFBA1");

		// Boolean defaults for these keys, returned until a value is written.
		defaultValues.put("hideSuiviPrev", Boolean.FALSE);
		defaultValues.put("labodoc_savenext", Boolean.TRUE);
		defaultValues.put("labo_hide_header", Boolean.FALSE);
		
	}
}
