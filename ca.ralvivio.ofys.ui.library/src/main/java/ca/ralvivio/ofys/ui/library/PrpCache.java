/*
 * Encrypted file-backed cache kept in the user home folder. A new file and a fresh random password
 * from MiscUtil.randomPassword(16) are used for each instance. A static background job deletes
 * leftover cache files older than two days.
 */
package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.ui.library.h2cache.BigDataEncryptedFileSystem;
import ca.ralvivio.ofys.util.MiscUtil;

import java.io.File;
import java.io.FileFilter;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PrpCache extends BigDataEncryptedFileSystem {

	private final static Logger logger = Logger.getLogger(PrpCache.class.getName());

	private final static String prefix = "prpCache";
	private final static String suffix = ".mv.db";

	public PrpCache() throws ClassNotFoundException, SQLException {
		// The timestamped name keeps each instance's file distinct, e.g. prpCache followed by the
		// current milliseconds.
		super(new File(LibPlugin.OFYS_HOME_FILE, prefix + System.currentTimeMillis()), MiscUtil.randomPassword(16));
	}

	public static void cleanupOldFilesAsync() {
		try {
			// Runs cleanup as an Eclipse Job so the call returns at once; a cleanup failure is
			// logged and the job reports an ERROR status.
			final Job job = new Job("Nettoyage des vieux fichiers ... ") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						cleanup();
					} catch (final Exception e) {
						logger.log(Level.SEVERE, "Failed to clean cities old files", e);

						return new Status(IStatus.ERROR, "ca.ralvivio.ofys.ui.library", "Erreur lors du nettoyage des vieux fichiers");
					}

					return Status.OK_STATUS;
				}
			};

			job.schedule();
		} catch (final Exception e) {
			// TODO : handle error
		}

	}

	private static void cleanup() {
		try {
			final long now = System.currentTimeMillis();

			final File[] listFiles = LibPlugin.OFYS_HOME_FILE.listFiles(new FileFilter() {

				@Override
				public boolean accept(final File pathname) {
					// Matches writable regular files named with the prpCache prefix and the .mv.db
					// suffix whose last change is more than two days old, e.g. one modified 49
					// hours ago matches and one modified 47 hours ago does not.
					if (pathname.isFile() && pathname.canWrite() && pathname.exists() && pathname.getName().startsWith(prefix) && pathname.getName().endsWith(suffix)
							&& pathname.lastModified() < now - TimeUnit.DAYS.toMillis(2)) { return true; }

					return false;
				}

			});

			// Failed deletions are ignored, as is any exception while listing the folder, so the
			// job still ends normally.
			for (final File file : listFiles) {
				try {
					file.delete();
				} catch (final Exception e1) {
				}
			}

		} catch (final Exception e1) {
		}
	}



}
