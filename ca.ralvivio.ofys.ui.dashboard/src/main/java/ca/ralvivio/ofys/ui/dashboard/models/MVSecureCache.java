/*
 * Keeps objects in named maps inside an H2 MVStore file that is encrypted and compressed, placed
 * in the application home directory under a random name and opened with a random key that this
 * class does not keep. The constructor opens a store and registers a listener: a new session for a
 * healthcare provider or medical secretary replaces the store, and logout closes it and deletes
 * its file. The map methods are synchronized and use whatever store is current, so they need an
 * open store. A static background job deletes leftover cache files older than two days.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;

public class MVSecureCache {
	public enum ModifiedObjects {
		XFORM(XEformData.class);
		Class<?> clazz;
		private ModifiedObjects(Class<?> clazz) {
			this.clazz = clazz;
		}
		public Class<?> getClazz() {
			return clazz;
		}
	};
	
	public enum OpenedObjects {
		ENC(ActionResult.class),
		XFORM(XEformData.class),
		DOC(CPatientImage.class),
		LAB(CLaboFile.class);
		Class<?> clazz;
		private OpenedObjects(Class<?> clazz) {
			this.clazz = clazz;
		}
		public Class<?> getClazz() {
			return clazz;
		}
	}
	
	private static final Logger logger = Logger.getLogger(MVSecureCache.class.getName());
	
	private static final String prefix = "secureCache_";
	
	private File storeFile;
	private MVStore store;
	private GlobalInstancesAdapter globalInstancesListener;
	
	protected Integer activeSessionId = null;
	
	public MVSecureCache() {
		globalInstancesListener = new GlobalInstancesAdapter() {
			@Override
			public void sessionChanged() {
				XSession session = Application.get().getGlobalInstances().getSession();
				
				// Only a session whose id differs from the last one seen is acted on, so repeated
				// notifications for the same session keep the current store and its contents.
				if (session != null && (activeSessionId == null || !activeSessionId.equals(session.id))) {
					if (Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.HEALTHCARE_PROVIDER, XUserRole.MEDICAL_SECRETARY)) {
						activeSessionId = session.id;
						// createStore drops the previous store and file, so objects cached for the
						// earlier session are gone.
						createStore();
					}
				}
			}
			
			@Override
			public void logout() {
				closeStore();
			}
		};

		createStore();
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
	}
	
	/**
	 * Returns the value previously held under the key, or null if there was none; openMap creates
	 * the map on first use.
	 */
	public synchronized Object addObjectToMap(String mapName, Integer key, Object obj) {
		MVMap<Integer, Object> map = store.openMap(mapName);
		Object put = map.put(key, obj);
		
		return put;
	}
	
	public synchronized Object getObjectFromMap(String mapName, Integer key) {
		MVMap<Integer, Object> map = store.openMap(mapName);
		Object o = map.get(key);
		
		return o;
	}
	
	public synchronized void removeObjectFromMap(String mapName, Integer key) {
		MVMap<Integer, Object> map = store.openMap(mapName);
		map.remove(key);
	}
	
	public synchronized MVMap<Integer, Object> addMap(String mapName) {
		return store.openMap(mapName);
	}
	
	public synchronized void delMap(String mapName) {
		// Checking first avoids creating an empty map only to remove it.
		if (store.hasMap(mapName)) {
			MVMap<Integer, Object> map = store.openMap(mapName);
			store.removeMap(map);
		}
	}
	
	public synchronized void closeStore() {
		// Both fields are reset to null, so a second call, for instance from dispose after logout,
		// does nothing.
		if (store != null) {
			store.close();
			store = null;
		}
		
		if (storeFile != null) {
			FileUtil.deleteSingleFile(storeFile);
			storeFile = null;
		}
	}
	
	public synchronized void createStore() {
		// The old store and file are held until the new store is open, so the fields always point
		// at an open store.
		File oldFile = this.storeFile;
		MVStore oldStore = this.store;
		
		// The shared prefix plus 16 random alphanumeric characters gives each store a distinct
		// file that cleanup can still find by its prefix.
		storeFile = new File(LibPlugin.OFYS_HOME_FILE, prefix + String.valueOf(StringUtils.random(MiscUtil.alphanumericChars, 16)));
		
		store = new MVStore.Builder()
				.fileName(storeFile.getAbsolutePath())
				.encryptionKey(MiscUtil.randomPassword(16).toCharArray())
				.compress().open();

		// On ferme et efface l'ancienne
		if (oldStore != null) {
			// closeImmediately skips writing pending changes, which are not needed because the
			// file is deleted next.
			oldStore.closeImmediately();
		}
		
		if (oldFile != null) {
			FileUtil.deleteSingleFile(oldFile);
		}
	}

	public synchronized void dispose() {
		closeStore();
	}
	
	public static void cleanupOldFilesAsync() {
		try {
			// Runs cleanup as an Eclipse job off the calling thread; any failure is logged and
			// reported as an error status.
			Job job = new Job("Nettoyage des vieux fichiers ... ") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						cleanup();
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Failed to clean cities old files", e);
						return new Status(IStatus.ERROR, "ca.ralvivio.ofys.ui.library", "Erreur lors du nettoyage des vieux fichiers");
					}

					return Status.OK_STATUS;
				}
			};

			job.schedule();
		} catch (Exception e) {
			
		}
	}

	private static void cleanup() {
		try {
			final long now = System.currentTimeMillis();
			
			// Cache files older than two days
			File[] listFiles = LibPlugin.OFYS_HOME_FILE.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					if (pathname.isFile() && pathname.canWrite() && pathname.exists() && pathname.getName().startsWith(prefix)) {
						// With the two-day limit of 172,800,000 ms, a cache file last modified
						// three days ago is accepted and one from yesterday is kept.
						if (pathname.lastModified() < now - TimeUnit.DAYS.toMillis(2)) {
							return true;
						}
					}
					return false;
				}
			});

			for (File file : listFiles) {
				try {
					// The result of delete is ignored, so a file that cannot be removed stays
					// until a later run.
					file.delete();
				} catch (Exception e) {
					
				}
			}
		} catch (Exception e) {
			
		}
	}
}
