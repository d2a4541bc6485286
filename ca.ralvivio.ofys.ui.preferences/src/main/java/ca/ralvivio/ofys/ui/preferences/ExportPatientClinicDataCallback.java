/*
 * Handles the result of a clinic-data export job by writing its string payload to a CSV file named
 * with a timestamp, then opening that file with the desktop's associated program if asked to.
 * responseReceived ignores a null response or payload and goes on only when the IStatus allows it,
 * then calls writeOnDisk. writeOnDisk picks the configured folder or DEFAULT_PATH, creates that
 * folder when it is missing, and builds the file name from getFormattedDateTimeForFileName.
 * setFilePath and setOpenGeneratedFile take effect only if they are called before the response
 * arrives. Errors are logged, not rethrown.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.swt.program.Program;

public class ExportPatientClinicDataCallback extends JobCallback {
	private static final Logger logger = Logger.getLogger(ExportPatientClinicDataCallback.class.getName());

	/**
	 * This message serves as the job name given to JobCallback.
	 */
	private static final String EXPORT_CLIENT_DONNEES_CLINIQUES = Messages.getString("EXPORT_CLIENT_DONNEES_CLINIQUES");

	public static final String DEFAULT_PATH = FileUtil.TEMP_FOLDER + "/export/";

	private boolean openGeneratedFile;
	private String filePath;

	public ExportPatientClinicDataCallback() {
		super(EXPORT_CLIENT_DONNEES_CLINIQUES, DefaultStatusHandler.getInstance());
	}

	public void responseReceived(ReturnObject response) {
		if (response == null || response.getObj() == null) {
			return;
		}

		try {
			// A payload of the wrong type throws ClassCastException here, which the catch below
			// logs.
			IStatus status = (IStatus) response.getObj();
			if (status.isOkToProceed()) {
				String data = (String) status.getData();

				// writeOnDisk logs its own write errors and still returns the File.
				File file = this.writeOnDisk(data);

				if (this.openGeneratedFile) {
					// Open the file
					Program.launch(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in ExportPatientClinicDataCallback response. " + this.toString(), e);
		}
	}

	private File writeOnDisk(String data) {
		String path;
		// A null or blank path falls back to the temp export folder.
		if (StringUtils.isBlank(this.filePath)) {
			path = DEFAULT_PATH;
		} else {
			path = this.filePath;
		}
		File folder = new File(path);

		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}

		// Create a new file, using the current date
		String fileName = "clients_donnees_cliniques_" + getFormattedDateTimeForFileName() + ".csv";

		// The timestamp goes down to the second, so two exports in the same second get the same
		// name, and FileOutputStream truncates the earlier file.
		File file = new File(path, fileName);

		logger.info("Writing data to file " + file.getAbsolutePath());

		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);

			// getBytes uses the platform's default charset.
			outputStream.write(data.getBytes());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error writing data to file " + file.getAbsolutePath(), ex);
		} finally {
			try {
				// If FileOutputStream could not be opened, outputStream is still null, and the
				// resulting exception is swallowed here.
				outputStream.close();
			} catch (Exception e) {
				// Ignore
			}
		}

		return file;
	}

	/**
	 * The pattern joins year, month, day, hour, minute and second with double hyphens, which
	 * contain no characters that are unsafe in file names; the current time comes from
	 * DateUtil.newCalendar.
	 */
	public static String getFormattedDateTimeForFileName() {
		// Apply the pattern to format the date
		FastDateFormat format = FastDateFormat.getInstance("yyyy--MM--dd--HH--mm--ss", Locale.getDefault());

		// Return the formatted date
		return format.format(new Date(DateUtil.newCalendar().getTimeInMillis()));
	}

	/**
	 * @return the openGeneratedFile
	 */
	public boolean getOpenGeneratedFile() {
		return this.openGeneratedFile;
	}

	/**
	 * @param openGeneratedFile the openGeneratedFile to set
	 */
	public void setOpenGeneratedFile(boolean openGeneratedFile) {
		this.openGeneratedFile = openGeneratedFile;
	}

	/**
	 * If this is never set, or is set to blank, writeOnDisk uses DEFAULT_PATH.
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
