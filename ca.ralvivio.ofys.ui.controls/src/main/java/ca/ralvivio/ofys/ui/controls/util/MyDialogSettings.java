/*
 * Settings kept in a file under LibPlugin.OFYS_HOME: the constructor builds the path, creates its
 * folder, then loads an existing file or, for a new one, applies setDefaultValues and writes it at
 * once. save and load use that same path and log IOExceptions instead of throwing. storedKey puts
 * a configurable prefix before each key, and sessionPrefix can supply one built from the client
 * code and user name.
 */
package ca.ralvivio.ofys.ui.controls.util;

import ca.ralvivio.ofys.ui.library.LibPlugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class MyDialogSettings extends DialogSettings3 {
	private static final Logger logger = Logger.getLogger(MyDialogSettings.class.getName());
	private String dsPath = null;
	
	/**
	 * Fixed into dsPath by the constructor; changing it later does not move the file.
	 */
	public String addedPath = "";
	
	/**
	 * Set once a load succeeds, so load reads the file only once; setIsLoaded(false) lets the next
	 * load read it again.
	 */
	private boolean isLoaded=false;
	
	private String keyPrefix = "";
	
	public MyDialogSettings(String fileName, String section) {
		this(fileName, "", section);
	}
	
	public MyDialogSettings(String fileName, String _addedPath, String section) {
		super(section);
		if(fileName == null)
			throw new IllegalArgumentException("fileName cant be null");
		addedPath=_addedPath;
		// Plain concatenation, so OFYS_HOME and a non-empty addedPath need a trailing separator,
		// e.g. home/ + conf/ + a.xml.
		dsPath = LibPlugin.OFYS_HOME + addedPath + fileName;
		try {
			FileUtils.forceMkdir(new File(LibPlugin.OFYS_HOME + addedPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(new File(dsPath).exists()) {
			load();
		} else {
			setDefaultValues();
			save();
		}
	}
	
	/**
	 * Deletes a settings file of the home folder that is no longer used; a failure is only
	 * logged.
	 */
	public static void tryDeleteSettingFile(String fileName) {
		File file = new File(LibPlugin.OFYS_HOME + fileName);
		try {
			if (file.exists()) {
				FileUtils.forceDelete(file);
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "Failed to delete settings file " + file, e);
		}
	}
	
	public String getPath() {
		return dsPath;
	}
	
	public void save() {
		try {
			save(dsPath);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Erreur on saving dialogSettings", e);
		}
	}
	
	public void load() {
		if(!isLoaded) {
			try {
				load(dsPath);
				isLoaded=true;
			} catch (IOException e) {
				logger.log(Level.SEVERE, "Erreur on loading dialogSettings", e);
			}
		}
		
	}
	
	public void setIsLoaded(boolean value) {
		isLoaded=value;
	}
	
	/**
	 * Empty here; the constructor calls it for a new file, before a subclass's own field
	 * initializers have run.
	 */
	public void setDefaultValues() {
	}
	
	/**
	 * Put before every key of this settings' root section; "" (the default) keeps keys as given.
	 */
	public String getKeyPrefix() {
		return keyPrefix;
	}
	
	public void setKeyPrefix(String keyPrefix) {
		// null becomes "", so storedKey never prepends the text null.
		this.keyPrefix = keyPrefix == null ? "" : keyPrefix;
	}
	
	@Override
	protected String storedKey(String key) {
		return keyPrefix + key;
	}
	
	/**
	 * "client.user." for the logged client code and user name, or "" before any login.
	 */
	public String getClientCodeUserNamePrefixFromSession() {
		return sessionPrefix();
	}
	
	/**
	 * Both values must be non-null to build a prefix; if either is missing the result is "".
	 */
	static String sessionPrefix() {
		String client = LibPlugin.getCodeClient();
		String user = LibPlugin.getUserName();
		if(client == null || user == null)
			return "";
		return client + "." + user + ".";
	}
	
	/**
	 * The section of that name, added when absent.
	 */
	public IDialogSettings3 getOrCreateSection(String name) {
		IDialogSettings3 section = getSection(name);
		if(section == null)
			section = addNewSection(name);
		return section;
	}
}
