/*
 * Offers the user a remote-support client. On macOS or Windows it fetches a packaged client into
 * the directory above the workspace, checks it against a fixed MD5 digest, unpacks it if it is a
 * gzipped tar, and starts it with a system command. Any failure on that path makes execute fall
 * back to opening a locale-chosen help page in the external browser. getOrDownload serves both
 * platform paths: it reuses a cached file whose digest matches and otherwise downloads on a daemon
 * thread behind a blocking progress dialog.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.ui.controls.DownloadProgressDialogSWT;
import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.http.download.Download;
import ca.ralvivio.util1.http.download.Util;
import ca.ralvivio.util1.http.download.ValidatedDownload;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

public class RemoteDesktopHandler extends MyAbstractHandler {

	private static final Logger logger = Logger.getLogger(RemoteDesktopHandler.class.getName());

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The inner catch turns any failure to launch the local client into the web fallback, so
		// only a failure of the fallback reaches the outer catch and is wrapped as an
		// ExecutionException.
		try {
			try {
				openFromHost(event);
			} catch (Exception e) {
				openFromWeb(event);
			}
			return null;
		} catch (Exception e) {
			throw new ExecutionException("Failed to run RemoteDesktopHandler", e);
		}
	}

	private void openFromWeb(ExecutionEvent event) throws Exception {
		try {
			String enUrl = "https://www.remote-support.example/en/remotehelp.html";
			String frUrl = "https://www.remote-support.example/fr/remotehelp.html";
			
			String surl;
			// Any locale that LocaleProvider does not report as English gets the French page.
			if (LocaleProvider.isEnglish())
				surl = enUrl;
			else
				surl = frUrl;
			 URL url = new URL(surl);
			 IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
			 IWorkbenchBrowserSupport browserSupport = window.getWorkbench().getBrowserSupport();
			  // The fixed browser id lets the workbench reuse the same external browser entry on
			  // repeated runs.
			  IWebBrowser browser = browserSupport.createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL, "ca.ralvivio.ofys.ui.remotehelp", null, null);
			  browser.openURL(url);
		} catch (Exception e) {
			String s = "Failed to open teamviewer client from web";
			logger.log(Level.SEVERE, s, e);
			throw new ExecutionException(s, e);			
		}
	}

	/**
	 * On a platform that is neither macOS nor Windows this returns without throwing, so execute
	 * does not fall back to the web page.
	 */
	private void openFromHost(ExecutionEvent event) throws Exception {
		if (LibPlugin.ON_MAC) {
			openFromMacHost(event);
		} else if (LibPlugin.ON_WIN) {
			openFromWindowsHost(event);
		}
	}

	/**
	 * Expected hex MD5 digests; a cached file or a finished download must match these exactly to
	 * be used.
	 */
	final String md5ForAnyDeskTgz = "908a78fb1d9b1a785b721f3d845528b3";
	final String md5ForAnyDeskExe = "3cdec920f6fb60176327c26333f97474";

	private void openFromMacHost(ExecutionEvent event) throws Exception {
		String filename = "anydesk.tgz";
		String address = "https://www.remote-support.example/tv/" + filename;
		File zipFile = getOrDownload(md5ForAnyDeskTgz, event, filename, new URL(address));
		if (zipFile == null) {
			throw new Exception("Failed to download " + filename + " from " + address);
		}
		File appFile = null;
		try {
			// The archive is unpacked next to itself, and the launch step expects it to hold an
			// application bundle at the top level of that directory.
			unTarFile(zipFile.getAbsolutePath(), zipFile.getParentFile());
			appFile = new File(zipFile.getParent(), "AnyDesk.app");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to unzip " + zipFile.getAbsolutePath(), e);
			throw e;
		}

		// The open command hands the bundle path to the system launcher.
		String[] cmd = new String[] { "open", appFile.getAbsolutePath() };
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to execute windows command " + Arrays.toString(cmd), e);
			throw e;
		}
	}

	/**
	 * unTarFile prints IOExceptions instead of throwing them, so the caller goes on to the launch
	 * step even when extraction stopped partway.
	 */
	@SuppressWarnings("resource")
	private static void unTarFile(String tarFile, File destFile) {
		TarArchiveInputStream tis = null;
		try {
			FileInputStream fis = new FileInputStream(tarFile);
            GZIPInputStream gzipInputStream = new GZIPInputStream(new BufferedInputStream(fis));
			
			
			{
				tis = new TarArchiveInputStream(gzipInputStream);
				TarArchiveEntry tarEntry = null;
				// The trailing separator makes the prefix test strict, so a sibling directory such
				// as dest2 does not pass as being inside dest.
				final String destPath = destFile.getCanonicalPath() + File.separator;

				while ((tarEntry = tis.getNextTarEntry()) != null) {

					if (tarEntry.isDirectory())
						continue;
					// Entries whose names contain "/._" are skipped; this pattern marks macOS
					// metadata companion files.
					if (tarEntry.getName().contains("/._"))
						continue;

					System.out.println(" tar entry: " + tarEntry.getName());
					final File outputFile = new File(destFile + File.separator + tarEntry.getName());
					// An entry such as "../x" resolves above destPath, fails this test, and ends
					// extraction through the IOException handler.
					if (!outputFile.getCanonicalPath().startsWith(destPath)) {
						throw new IOException("Entry is outside of the target dir: " + tarEntry.getName());
					}
					outputFile.getParentFile().mkdirs();

					try (FileOutputStream fos = new FileOutputStream(outputFile)) {
						IOUtils.copy(tis, fos);
					}
					
					// With ownerOnly false, every extracted file is marked executable for all
					// users, because the bundle's binaries must be runnable after extraction.
					outputFile.setExecutable(true, false);
					if (outputFile.getName().equalsIgnoreCase("TeamViewerQS")) {
					}
				}

			}

		} catch (IOException ex) {

			System.out.println("Error while untarring a file- " + ex.getMessage());

		} finally {

			if (tis != null) {

				try {

					tis.close();

				} catch (IOException ex) {

					ex.printStackTrace();

				}

			}

		}
	}

	/**
	 * Returns null rather than throwing when a stale file cannot be deleted, the digest cannot be
	 * computed, or the download does not complete.
	 */
	private File getOrDownload(String referenceMD5, ExecutionEvent event, String filename, URL url)
			throws ExecutionException {
		File file;
		// The cache directory is the parent of the workspace location, so the file survives a
		// workspace reset.
		File userDir = new File(Platform.getLocation().toString()).getParentFile();
		file = new File(userDir, filename);

		if (file.exists()) {
			try {
				String computedMd5 = Util.computeMd5(file);
				// A mismatched file is deleted, so the exists check below sees it as missing and
				// downloads it again.
				if (referenceMD5.equals(computedMd5) == false) {
					boolean delete = file.delete();
					if (delete == false) {
						logger.severe("Failed to delete invalid file ... " + file.getName());
						return null;
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to compute md5 sum of file " + file);
				return null;
			}
		}

		if (file.exists() == false) {
			final Shell shell = getOrOpenActiveWorkbenchWindow(event).getShell();
			final DownloadProgressDialogSWT dialog = new DownloadProgressDialogSWT(shell);
			dialog.setBlockOnOpen(true);
			final ValidatedDownload download = new ValidatedDownload(url, file);
			download.setMd5(referenceMD5);
			download.setMonitor(dialog.getMonitor());
			// The thread must start before dialog.open, because open blocks until setDone closes
			// the dialog.
			Thread t = new DaemonThread(new Runnable() {
				@Override
				public void run() {
					download.run();
					dialog.setDone();
				}
			}, "download-" + filename);
			t.start();
			dialog.open();
			// The status is read only after the dialog returns, which happens once the worker has
			// finished run.
			if (download.getStatus() != Download.STATUS.COMPLETE) {
				return null;
			}
		}
		return file;
	}

	

	/**
	 * The downloaded executable is started directly, with no archive step.
	 */
	private void openFromWindowsHost(ExecutionEvent event) throws Exception {
		String filename = "AnyDesk.exe";
		String address = "https://www.remote-support.example/tv/" + filename;
		File file = getOrDownload(md5ForAnyDeskExe, event, filename, new URL(address));

		if (file == null) {
			throw new Exception("Failed to download " + filename + " from " + address);
		}

		String[] cmd = new String[] { file.getAbsolutePath() };
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to execute windows command " + Arrays.toString(cmd), e);
			throw e;
		}
	}

}
