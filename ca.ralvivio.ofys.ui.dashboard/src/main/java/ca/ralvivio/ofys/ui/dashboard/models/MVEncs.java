/*
 * Keeps draft encounters on disk, with one encrypted H2 MVStore file per patient under the home
 * folder, named from the client code, an encoded user name and the patient id. addModifiedEnc
 * splits an encounter into a header copy plus one entry per child item in the store's ENC map,
 * each stored with its class and the name of the setter that puts it back. getEncounter rebuilds
 * it by cloning the header and calling those setters by reflection. Each write commits the store
 * and records the commit version under a timestamp in the VERS map, so getEncounter(id, version)
 * can read an earlier state. Open stores sit in one shared map keyed by file name, which a session
 * listener reopens on session change and closes on logout.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.Triplet;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.SerializationUtils;
import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

/**
 * WRAPPER FOR H2 MVSTORE 
 *
 */
public class MVEncs {
	// ===============================================================================================
	// 		INTERNAL
	// ===============================================================================================
	private enum MAPS {VERS, ENC}; // VERSION MAP, MAP PRINCIPAL
	
    private static final Logger logger = Logger.getLogger(MVEncs.class.getName());
	/**
	 * Open stores keyed by store file name (prefix_patientId); since keys equal the file names on
	 * disk, a directory listing can be used to find which keys to close.
	 */
	private Map<String, MVStore> stores = new ConcurrentHashMap<>();
	/**
	 * Kept in a field so the same listener object that is registered stays reachable for the life
	 * of this instance.
	 */
	private GlobalInstancesAdapter globalInstancesListener;
	/**
	 * All store files live flat in this one folder; the filters below select a user's stores by
	 * file-name prefix only.
	 */
	private String storePath = LibPlugin.OFYS_HOME + ".encs/";
	// clientCode_userName_patientId
	private String clientCode = null, userName = null;

	public MVEncs() {
		// The folder is created up front so that MVStore can create new files in it and so that
		// the directory listing in getUserStoresFileName has a folder to read.
		File file = new File(storePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// clientCode and userName are only overwritten when the session supplies them, so a
		// missing client or user keeps the value already held.
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			if (session.getClient() != null) {
				clientCode = session.getClient().clientCode;
			}
			if (session.getUser() != null) {
				userName = session.getUser().name;
			}
		}
		
		// The listener is built before the first openUserStores call but registered only at the
		// end, after the initial stores are open.
		globalInstancesListener = new GlobalInstancesAdapter() {
			@Override
			public void sessionChanged() {
				XSession session = Application.get().getGlobalInstances().getSession();
				if (session != null) {
					if (session.getClient() != null) {
						clientCode = session.getClient().clientCode;
					}
					if (session.getUser() != null) {
						userName = session.getUser().name;
					}
					// Reopens the stores for the possibly new client and user; stores already in
					// the map under the same name are reused by openUserStoreWithName.
					openUserStores(clientCode, userName);
				}
			}

			@Override
			public void logout() {
				// Closes with a commit (not immediately), so pending changes of every store for
				// the current client and user are saved before logout.
				closeUserStore(clientCode, userName);
			}

		};
		openUserStores(clientCode, userName);

		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
	}
	
	// ===============================================================================================
	// 		PUBLIC (1)
	// ===============================================================================================
	/**
	 * 
	 * COMMIT THE STORE OF THAT PATIENT
	 * AND RECORD THE NEW VERSION (REVISION) WITH ITS DATE TIME
	 */
	public synchronized void commit(Integer idPt) {
		// store.commit() returns the new version number; it is then filed under a timestamp that
		// only goes down to seconds, so two commits in the same second leave one VERS entry,
		// holding the later version. The VERS put itself happens after the commit, so it is saved
		// with a later commit or on close.
		MVStore store = getUserStoreForPatient(idPt);
		long commit = store.commit();
		MVMap<Object, Object> map = store.openMap(MAPS.VERS.name());
		map.put(getDateTimeHMS(), commit);
		store.sync();
	}
	
	/**
	 * RETURN ALL CURRENTLY SAVE ENC.
	 * COMPILED FROM DIFFERENT OBJECT.
	 */
	public List<CEncounter> getAllEncounters() {
		List<CEncounter> res = new ArrayList<>();
		// The prefix has the form MV_client_user; the +1 skips the underscore before the id, so a
		// key MV_C1_dqq_42 yields 42.
		String prefix = getPrefixStoreName(clientCode, userName);
		Integer prefixlength = prefix.length() + 1;
		for (String k : this.stores.keySet()) {
			// Keys of other clients or users, and keys whose suffix is not a number (such as a
			// store made for a null id), are skipped.
			if (!k.startsWith(prefix + "_"))
				continue;
			Integer patId;
			try {
				patId = Integer.parseInt(k.substring(prefixlength));
			} catch (NumberFormatException e) {
				continue;
			}
			// A patient counts only if its store still holds an encounter header, since
			// getEncounter returns null otherwise.
			CEncounter c = getEncounter(patId);
			if (c != null)
				res.add(c);
		}
		return res;
	}
	
	/**
	 * RETURN THE PATIENT IDS OF ALL CURRENTLY SAVE ENC.
	 */
	public List<Integer> getAllPresaveEncountersPatientId() {
		List<Integer> res = new ArrayList<>();
		// Unlike getAllEncounters, every key in the map is taken and cut at the current prefix
		// length; only a literal "null" suffix is skipped.
		Integer prefixlength = getPrefixStoreName(clientCode, userName).length() + 1;
		for (String k : this.stores.keySet()) {
			if (k != null) {
				String id = k.substring(prefixlength);
				if (id.equals("null"))
					continue;
				Integer i = Integer.parseInt(id);
				CEncounter c =  getEncounter(i);
				if (c != null) {
					res.add(i);
				}
			}
		}
		return res;
	}
	
	/**
	 * RETURN THE ENCOUNTER COMPILED FROM DIFFERENT COLLECTION OBJECT
	 * @param idPt
	 */
	public CEncounter getEncounter(Integer idPt) {
		// A null version reads the current content of the ENC map rather than a past version.
		return getEncounter(idPt, null);
	}
	
	/**
	 * RETURN THE ENCOUNTER COMPILED FROM DIFFERENT COLLECTION OBJECT
	 * @param idPt
	 * @param version
	 */
	public CEncounter getEncounter(Integer idPt, Long version) {
		CEncounter c = null;
		// Only stores already in the map are read, so asking for an unknown patient returns null
		// without creating a file.
		if (this.stores.containsKey(getStoreKey(idPt))) {
			List<Triplet<Class<?>, String, CEditableDataObject>> list = getDataFromVersionForPatient(idPt, version);
			for (Triplet<Class<?>, String, CEditableDataObject> o : list) {
				// The header is the entry whose class is CEncounter; if several exist, the last
				// one in key order wins.
				if (o.getFirst().equals(CEncounter.class)) {
					c = CEncounter.class.cast(o.getThird());
				}
			}
			if (c != null) {
				// The header is cloned by serialization before the setters run, so adding children
				// does not change the object held in the map.
				c = CEncounter.class.cast(SerializationUtils.clone(c));
				// MVMap iterates in key order, so children are added in the order of their guids,
				// not the order they had in the encounter.
				for (Triplet<Class<?>, String, CEditableDataObject> o : list) {
					Class<?> clazz = o.getFirst();
					Object oo = clazz.cast(o.getThird());
					try {
						// The header entry has no setter name and is skipped here; getMethod
						// matches the exact parameter class, so "addToLst" resolves to the
						// overload for each item type. A missing method or a failing call is
						// printed and that item is left out.
						if (o.getSecond() != null) {
							Method method = CEncounter.class.getMethod(o.getSecond(), clazz);
							method.invoke(c, oo);
						}
					} catch (NoSuchMethodException | SecurityException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				return c;
			} else
				return c;
		} else
			return c;
	}

	private synchronized List<Triplet<Class<?>, String, CEditableDataObject>> getDataFromVersionForPatient(Integer idPt, Long version) {
		List<Triplet<Class<?>, String, CEditableDataObject>> lst = new ArrayList<>();
		MVStore store = getUserStoreForPatient(idPt);
		MVMap<Object, Object> map;
		// openVersion gives a read-only view of the map as it was at that commit version; the
		// current map is used when no version is given.
		if (version == null) {
			map = store.openMap(MAPS.ENC.name());
		} else {
			// Only versions still kept by the store can be opened.
			map = store.openMap(MAPS.ENC.name()).openVersion(version);
		}
		for (Map.Entry<Object, Object> es : map.entrySet()) {
			// Values are written only by addObject, so each is a Triplet of class, setter name and
			// object.
			Triplet<Class<?>, String, CEditableDataObject> t = (Triplet<Class<?>, String, CEditableDataObject>) es.getValue();
			lst.add(t);
		}
		return lst;
		
	}
	
	/**
	 * Returns (timestamp, commit version) pairs from VERS in key order; opening the store creates
	 * it if the patient has none.
	 */
	public synchronized List<Pair<String, Long>> getAllVersionsForPatient(Integer idPt) {
		List<Pair<String, Long>> lst = new ArrayList<>();
		MVStore store = getUserStoreForPatient(idPt);
		MVMap<Object, Object> map = store.openMap(MAPS.VERS.name());
		for (Map.Entry<Object, Object> es : map.entrySet()) {
			lst.add(new Pair<>((String) es.getKey(), (Long) es.getValue()));
		}
		return lst;
	}
	
	/**
	 * ADD MODIFIED ENCOUNTER OBJECT
	 * FOR SPECIFIC PATIENT
	 * @param enc
	 */
	public synchronized void addModifiedEnc(CEncounter enc) {
		Integer idPt = enc.getIdPatientAnchor();
		// The ENC map is emptied first, so the store holds only this encounter; the clearing is
		// saved by the first commit below.
		getUserStoreForPatient(idPt).openMap(MAPS.ENC.name()).clear();
		// Without a guid no header entry is written, and getEncounter then returns null for this
		// patient even if child entries exist.
		if (enc.guid != null) {
			// The header copies scalar fields, the professional list, the to-be-completed and
			// to-be-revised objects and the labels, but none of the child lists; those are stored
			// below as separate entries and are put back by getEncounter.
			CEncounter c = new CEncounter();
			c.setGuid(enc.getGuid());
			c.setId(enc.getId());
			c.setIdAnchor(enc.getIdAnchor());
			c.setIdPatientAnchor(enc.getIdPatientAnchor());
			c.setVersion(enc.version);
			c.editMode = enc.editMode;
			
			c.setIsSigned(enc.getIsSigned());
			c.setDatetime(enc.getDatetime());
			c.setDatetimeS(enc.getDatetimeS());
			c.setEncLabelInt(enc.getEncLabelInt());
			c.setSite(enc.getSite());
			c.setEncounterType(enc.getEncounterType());
			c.setEncounterTypeS(enc.getEncounterTypeS());
			c.setEncounterLanguage(enc.getEncounterLanguage());
			c.setProfessionnal(enc.getProfessionnal());
			for (CEncounter.Profs p : enc.getLstProf()) {
				c.addToLst(p);
			}
			c.setTbcObj(enc.getTbcObj());
			c.setTbrObj(enc.getTbrObj());
			
			c.getEncLabel().addAll(enc.getEncLabel());
			
			Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.class, null, c);
			// Each addObject commits on its own, so one call makes one commit, and one VERS entry
			// per second, for every stored object.
			addObject(idPt, enc.guid, pair);
		}
		if (enc.getLstNote() != null) {
			for (CEncounter.EncounterNote c : enc.getLstNote()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.EncounterNote.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstRaison() != null) {
			for (CEncounter.EncounterRaison c : enc.getLstRaison()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.EncounterRaison.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getTbcObj() != null) {
			// The to-be-completed object is also held in the header, and setTbcObj sets it again
			// when the encounter is rebuilt.
			Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.EncounterToBeCompleted.class, "setTbcObj", enc.getTbcObj());
			addObject(idPt, enc.getTbcObj().guid, pair);
		}
		if (enc.getTbrObj() != null) {
			Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.EncounterToBeRevised.class, "setTbrObj", enc.getTbrObj());
			addObject(idPt, enc.getTbrObj().guid, pair);
		}
		if (enc.getLstDoc() != null) {
			for (CEncounter.Docs c : enc.getLstDoc()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.Docs.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstPhysicalExam() != null) {
			for (CEncounter.PhysicalExam c : enc.getLstPhysicalExam()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.PhysicalExam.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstMeasurement() != null) {
			for (CEncounter.Measurement c : enc.getLstMeasurement()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.Measurement.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstFreq() != null) {
			for (CEncounter.Freq c : enc.getLstFreq()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.Freq.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstBodyTemp() != null) {
			for (CEncounter.BodyTemp c : enc.getLstBodyTemp()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.BodyTemp.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstBloodPres() != null) {
			for (CEncounter.BloodPres c : enc.getLstBloodPres()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.BloodPres.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstCustMeasure() != null) {
			for (CEncounter.CustMeasure c : enc.getLstCustMeasure()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.CustMeasure.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstPrescription() != null) {
			for (CEncounter.Prescription c : enc.getLstPrescription()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.Prescription.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
		if (enc.getLstBilling() != null) {
			for (CEncounter.EncounterBilling c : enc.getLstBilling()) {
				Triplet<Class<?>, String, CEditableDataObject> pair = new Triplet<Class<?>, String, CEditableDataObject>(CEncounter.EncounterBilling.class, "addToLst", c);
				addObject(idPt, c.guid, pair);
			}
		}
	}
	
	/**
	 * ADD A MODIFIED OBJET TO A MAP, REMOVE OLD VERSION
	 */
	public synchronized void addObject(Integer idPt, String guid, Triplet<Class<?>, String, CEditableDataObject> obj) {
		// Entries are keyed by guid, so an object with the same guid replaces the older copy.
		MVStore store = getUserStoreForPatient(idPt);
		MVMap<Object, Object> map = store.openMap(MAPS.ENC.name());
		map.put(guid, obj);
		commit(idPt);
	}
	
	/**
	 * CLOSE STORE
	 */
	public synchronized void dispose() {
		// Closes every store file of the current client and user, committing each before closing.
		closeUserStore(clientCode, userName);
	}
	
	/**
	 * OPEN ALL STORES FOR USER USE AT CLIENT
	 * @param clientcode
	 * @param userName
	 */
	public synchronized void openUserStores(String clientcode, String userName) {
	    // Names come from the folder listing filtered by prefix; a null prefix, when no client or
	    // user is known, gives an empty list.
	    String[] list = getUserStoresFileName(clientcode, userName);
		for (String f : list) {
			openUserStoreWithName(f);
		}
	}
	
	/**
	 * RETURN THE DATE TIME FORMAT
	 */
	private String getDateTimeHMS() {
		// Date, a space, then the first eight characters of the time-with-milliseconds string, so
		// the milliseconds are dropped; 19 is the buffer size for that length.
		Calendar c = Calendar.getInstance();
		StringBuilder s = new StringBuilder(19);
		s.append(DateUtil.calendarToFormatedStringDate(c));
		s.append(" ");
		s.append(DateUtil.calendarToFormatedStringTimeMilli(c).substring(0, 8));
		return s.toString();
	}
	
	/**
	 *  OPEN THE STORE FOR A SINGLE PATIENT WITH NAME CONTAINING CLIENT_CODE, USER_NAME, PATIENT_ID
	 * @param storeFileName
	 */
	private synchronized MVStore openUserStoreWithName(String storeFileName) {
		// A store already in the map is reused, even if it has been closed.
		if (this.stores.containsKey(storeFileName)) {
			return this.stores.get(storeFileName);
		}
		// The key is built from the current session, so a file written under another key fails to
		// open here; this method then logs and returns null without moving the file aside.
		char[] storePassword = getKeyForUserSession().toCharArray();
		String file = storePath + storeFileName;
		MVStore store = null;
		try {
			store = new MVStore.Builder().
				    fileName(file).
				    encryptionKey(storePassword).
				    open();
			stores.put(storeFileName, store);
		}  catch (IllegalStateException e) {
			Log.severe("createStore pour "+ storeFileName, e);
		} 
		return store;
	}	
	
	/**
	 * RETURN STORE FOR GIVEN PATIENT OR CREATE IT IF ITS NOT THERE
	 * @param idPt
	 */
	public synchronized MVStore getUserStoreForPatient(Integer idPt) {
		String storeFileName = getStoreKey(idPt);
		// A closed store is replaced by a new one; if reopening fails, the old closed store is
		// still what gets returned.
		if (stores.containsKey(storeFileName)) {
			MVStore store = stores.get(storeFileName);
			if (store.isClosed()) {
				createUserStoreForPatient(idPt);
			}
			return stores.get(storeFileName);
		} else {
			// A missing store creates a new file, so every write path makes the file on first use.
			return createUserStoreForPatient(idPt);
		}
	}

	/**
	 * CREATE NEW MVSTORE STORE WITH A NAME AND A KEY
	 * @param idpt  PATIENT ID
	 */
	public synchronized MVStore createUserStoreForPatient(Integer idpt) {
		// The file name uses the clientCode and userName fields, not any parameters, so it follows
		// the current session.
		String storeFileName = getStoreFileNameForPatient(idpt);
		char[] storePassword = getKeyForUserSession().toCharArray();
		String file = new StringBuilder(60).append(storePath).append(storeFileName).toString();
		MVStore store = null;
		try {
			store = new MVStore.Builder().
				    fileName(file).
				    encryptionKey(storePassword).
				    open();
			stores.put(storeFileName, store);
		}  catch (IllegalStateException e) {
			Log.severe("createStore pour "+ storeFileName, e);
			File st = new File(file);
			// The file that can't be opened (e.g. made with the key of a former password) is kept
			// under a new name, and a new store starts in its place.
			boolean delete = st.renameTo(new File(file + "." + System.currentTimeMillis()));
			// If the rename fails, no retry is made and null is returned.
			if (delete) {
				try {
					store = new MVStore.Builder().
						    fileName(file).
						    encryptionKey(storePassword).
						    open();
					stores.put(storeFileName, store);
				}  catch (IllegalStateException e1) {
					Log.severe("createStore delete pour "+ storeFileName, e1);
				} catch (Exception e1) {
					Log.severe("createStore delete pour "+ storeFileName, e1);
				}
			} else {
				Log.severe("cannot move aside file for MVProps " + file);
			}
		} 
		return store;
	}

	/**
	 * RETURN USER STORE FILENAME
	 * @param idpt
	 */
	private String getStoreFileNameForPatient(Integer idpt) {
		// A null id gives the suffix "null", which getAllPresaveEncountersPatientId skips.
		return new StringBuilder(30).append(getPrefixStoreName(clientCode, userName)).append("_").append(idpt).toString();
	}
	
	/**
	 * CLOSE THE STORE FOR ALL PATIENT OF CLIENT ON USER DECONNECTION
	 */
	public synchronized void closeUserStore(String clientcode, String userName) {
	    // Names are taken from the disk listing, not the map, and match map keys because both are
	    // prefix_patientId.
	    String[] userStores = getUserStoresFileName(clientcode, userName);
		for (String ss : userStores) {
			closeUserStore(ss, false);
		}
	}

	/**
	 * CLOSE SINGLE STORE FOR USER
	 * @param storeFileName
	 */
	public synchronized void closeUserStore(String storeFileName, boolean immediat) {
		try {
			MVStore store = stores.get(storeFileName);
			if (store != null) {
				// closeImmediately drops unsaved changes, while the other branch commits first; in
				// both cases the entry is removed from the map unless closing throws.
				if (immediat) {
					store.closeImmediately();
				} else {
					store.commit();
					store.close();
				}

				store = null;
			}
			stores.remove(storeFileName);
		} catch (IllegalStateException e) {
			Log.severe("closeUserStore pour "+ storeFileName, e);
		}
	}	
	
	/**
	 * CLOSE AND DELETE THE STORE FILE OF A PATIENT
	 * @param idpt
	 */
	public synchronized void deleteUserStore(Integer idpt) {
		// The store is closed without a commit before its file is deleted, so pending changes are
		// discarded and the file is no longer held open.
		closeUserStore(getStoreKey(idpt), true);
		String storeFilePath = getStoreFilePath(idpt);
		File file = new File(storeFilePath);
		FileUtil.deleteSingleFile(file);
	}

	private String getStoreKey(Integer idpt) {
		return getStoreFileNameForPatient(idpt);
	}

	private String getStoreFilePath(Integer idpt) {
		String sn = getStoreFileNameForPatient(idpt);
		return new StringBuilder(60).append(storePath).append(sn).toString();
	}	
	
	// LIST STORES FILENAME FOR CLIENTCODE AND USERNAME
	private String[] getUserStoresFileName(String clientcode, String userName) {
		  
		  File file = new File(storePath);
		  final String un = getPrefixStoreName(clientcode, userName);
		  // No client code and no user name means no session yet, so no store files are listed.
		  if (un == null) {
			  return new String[0];
		  }
		  String[] list = file.list(new FilenameFilter() {
			  @Override
			  public boolean accept(File dir, String name) {
				  return name.startsWith(un);
			  }
		  });
		  return list;
	}

	/**
	 * 
	 * RETURN STORE PASSWORD
	 * UNIQUE FOR USER
	 */
	private String getKeyForUserSession() {
		// Fixed fallback key, used when there is no session user or reading the session throws.
		String key = "STORE_KEY_PLACEHOLDER";
		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session != null && session.getUser() != null) {
				// Key is the user's encrypted password followed by the name, so a changed password
				// gives a different key and older files no longer open with it.
				key = new StringBuilder(20).append(session.getUser().encryptedPassword).append(session.getUser().name).toString();
			} 
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e);
		}
		return key;
	}

	/**
	 * RETOURNE LE CODE D'ACCES DE LA SESSION OU NULL SI ON N'EST PAS ENCORE CONNECTE
	 */
	private String getPrefixStoreName(String clientCode, String userName) {
		StringBuilder codeUn = new StringBuilder(20);
		try {
			if (clientCode != null) {
				codeUn.append(clientCode);
			}
			if (userName != null) {
				codeUn.append("_").append(getReadableString(userName));
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get codeClient from xsession bug", e);
		}
		// Returns null only when both parts are missing; for client C1 and user "ann" the result
		// is MV_C1_dqq.
		return codeUn.length() == 0 ? null : new StringBuilder(20).append("MV_").append(codeUn).toString();
	}
	
	// ENCODE THE USER NAME FOR USE IN STORE FILE NAMES
	private String getReadableString(String nn) {
		// Digits, '-' and '.' are first turned into letters, so the shift below works only on
		// lowercase letters for these characters.
		String n = nn.toLowerCase().replace('0', 'j').replace('1', 'i').replace('2', 'h').replace('3', 'g')
				.replace('4', 'f').replace('5', 'e').replace('6', 'd').replace('7', 'c').replace('8', 'b')
				.replace('9', 'a').replace('-', 'z').replace('.', 'm');
		String encName = "";
		int tmp;
		for (int i = 0; i < n.length(); i++) {
			tmp = (n.charAt(i) - 65);
			// Each character c becomes ((c - 65 - 4) % 25) + 65, for example 'a' (97) gives 32,
			// 28, 3, 68 'D'; with a modulus of 25, 'z' (122) also gives 'D', so 'a', 'z' and '-'
			// end up the same.
			tmp = (tmp - 4) % 25;
			tmp = tmp + 65;
			encName += (char) tmp;
		}

		// Empty only for an empty name.
		if (StringUtils.isEmpty(encName)) {
			encName = n;
		}
		return encName.toLowerCase();
	}

}
