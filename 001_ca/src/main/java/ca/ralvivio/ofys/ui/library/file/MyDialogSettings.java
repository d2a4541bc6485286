package ca.ralvivio.ofys.ui.library.file;

import ca.ralvivio.controls.ControlsPlugin;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * The settings file is loaded if it exists. Otherwise the constructor writes default values to it.
 */
public class MyDialogSettings extends DialogSettings3 {
	private static final Logger logger = Logger.getLogger(MyDialogSettings.class.getName());
	private String dsPath = null;
	
	public String addedPath = "";
	
	private boolean isLoaded=false;
	
	public MyDialogSettings(String fileName, String _addedPath, String section) {
		super(section);
		if(fileName == null)
			throw new IllegalArgumentException("fileName cant be null");
		addedPath=_addedPath;
		// Joined without separators, so addedPath must supply its own.
		dsPath = ControlsPlugin.MEDOFFICE_HOME + addedPath + fileName;
		try {
			FileUtils.forceMkdir(new File(ControlsPlugin.MEDOFFICE_HOME + addedPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(new File(dsPath).exists()) {
			load();
		} else {
			// Runs inside the constructor, so a subclass override sees its own fields before their
			// initializers run.
			setDefaultValues();
			save();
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
		// Loads only once. A failed load leaves isLoaded false so a later call retries, and
		// setIsLoaded(false) forces a reload.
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
	
	public void setDefaultValues() {
	}
}
