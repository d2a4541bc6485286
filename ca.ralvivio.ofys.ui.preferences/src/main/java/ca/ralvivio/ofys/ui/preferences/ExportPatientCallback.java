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

/**
 * Writes the CSV text returned by the client export job to disk, and opens it if openGeneratedFile
 * is set.
 */
public class ExportPatientCallback extends JobCallback {
	private static final Logger logger = Logger.getLogger(ExportPatientCallback.class.getName());

	private static final String EXPORT_CLIENTS = Messages.getString("EXPORT_CLIENTS");

	public static final String DEFAULT_PATH = FileUtil.TEMP_FOLDER + "/export/";

	private boolean openGeneratedFile;
	private String filePath;

	public ExportPatientCallback() {
		super(EXPORT_CLIENTS, DefaultStatusHandler.getInstance());
	}

	public void responseReceived(ReturnObject response) {
		// A missing response or payload is ignored without logging.
		if (response == null || response.getObj() == null) {
			return;
		}

		try {
			// A payload that is not an IStatus, or data that is not a String, throws
			// ClassCastException, which is logged below.
			IStatus status = (IStatus) response.getObj();
			if (status.isOkToProceed()) {
				String data = (String) status.getData();

				File file = this.writeOnDisk(data);

				// Program.launch hands the path to the application the operating system associates
				// with .csv files.
				if (this.openGeneratedFile) {
					// Open the file
					Program.launch(file.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error in ExportPatientCallback response. " + this.toString(), e);
		}
	}

	private File writeOnDisk(String data) {
		String path;

		// A null or blank filePath falls back to DEFAULT_PATH.
		if (StringUtils.isBlank(this.filePath)) {
			path = DEFAULT_PATH;
		} else {
			path = this.filePath;
		}

		File folder = new File(path);

		if (!folder.exists()) {
			folder.mkdirs();
		}

		// Create a new file, using the current date
		String fileName = "clients_" + getFormattedDateTimeForFileName() + ".csv";

		// The timestamp has one-second resolution, so two exports in the same second share a name
		// and the later one replaces the earlier.
		File file = new File(path, fileName);

		logger.info("Writing data to file " + file.getAbsolutePath());

		OutputStream outputStream = null;
		try {
			// getBytes uses the platform default charset.
			outputStream = new FileOutputStream(file);

			// Write the data
			outputStream.write(data.getBytes());
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Error writing data to file " + file.getAbsolutePath(), ex);
		} finally {
			try {
				// If the stream could not be opened, outputStream is null here and the resulting
				// exception is swallowed.
				outputStream.close();
			} catch (Exception e) {
				// Ignore
			}
		}

		// The File is returned even when writing failed, so the caller may launch a missing or
		// empty file.
		return file;
	}

	/**
	 * Gives a String representing the current date to use for creating file names
	 **/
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
	 * Set the location to write the file. If not specified, then default location will be used.
	 **/
	public void setFilePath(String filePath) {
		// The path is read only when the file is written, so it must be set before the response
		// arrives.
		this.filePath = filePath;
	}
}
