/*
 * Opens the dashboard in a bundled Chromium-based browser, and falls back to an SWT editor or a
 * web page. execute chooses the path. openFromHost works out the platform archive and executable,
 * and checks the installed executable's MD5 with exeFileOk. If needed, it fetches the archive
 * through getOrDownload behind a blocking progress dialog, unpacks it, checks again and hands the
 * executable path to DashboardPlugin to launch. Any exception from the host path sends control to
 * openFromWeb, which opens a language-specific page in a workbench browser. Expected checksums
 * live in static fields that system properties can override when the class loads.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.DownloadProgressDialogSWT;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.library.DaemonThread;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.MyAbstractHandler;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.file.FileUtil;
import ca.ralvivio.util1.http.download.Download;
import ca.ralvivio.util1.http.download.Util;
import ca.ralvivio.util1.http.download.ValidatedDownload;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.zeroturnaround.zip.ZipUtil;

public class CefHandler extends MyAbstractHandler {
	private static final Logger logger = Logger.getLogger(CefHandler.class.getName());

	/**
	 * While this is true, the host path is taken on every OS. The DashboardEditor branch runs only
	 * when it is false (setting ofys.chrome.always=false) and the OS is not Windows.
	 */
	static boolean alwaysUseChromium = Boolean.parseBoolean(System.getProperty("ofys.chrome.always", "true"));
	static boolean alwaysUseExternalBrowser = false;


	// default checksums, may be overridden by system properties
	private static String ofysChromeMacMd5gz = "7f69e6e5fa9af452de83e56d867a5d01";
	private static String ofysChromeMacMd5exe = "90aafe2986ec630119094cc9f9913f34";

	private static String ofysChromeMacASMd5gz = "7f69e6e5fa9af452de83e56d867a5d01";
	private static String ofysChromeMacASMd5exe = "90aafe2986ec630119094cc9f9913f34";

	private static String ofysChromeWin64Md5zip = "681af52b1a5b58dc3ec49b6cd7626a7a";
	private static String ofysChromeWin64Md5exe = "345561345fd65a35e349f56aa7536475";
		
	private static String ofysChromeWin32Md5zip = "76a779fc71bee5812796c6e393b50935";
	private static String ofysChromeWin32Md5exe = "b362085d029403ec9ee4ac5a80602bc4";

	/**
	 * Base address that openFromHost joins directly to the archive filename; the
	 * ofys.chrome.server property replaces it, and it must end with a slash for the join to form a
	 * valid path.
	 */
	private static String ofysChromeServer = System.getProperty("ofys.chrome.server", "https://downloads.vendor-dist.example/chrome/");


	static {
		// Each ofys.chrome.* property, when set, replaces the matching default checksum; an unset
		// property keeps the default. These values are read once when the class loads, so later
		// property changes have no effect.
		String key = "ofys.chrome.mac.md5.gz";
		String md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeMacMd5gz = md5;
		}

		key = "ofys.chrome.mac.md5.exe";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeMacMd5exe = md5;
		}

		key = "ofys.chrome.macAS.md5.gz";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeMacASMd5gz = md5;
		}
		
		key = "ofys.chrome.macAS.md5.exe";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeMacASMd5exe = md5;
		}


		key = "ofys.chrome.win64.md5.zip";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeWin64Md5zip = md5;
		}

		key = "ofys.chrome.win64.md5.exe";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeWin64Md5exe = md5;
		}

		key = "ofys.chrome.win32.md5.zip";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeWin32Md5zip = md5;
		}

		key = "ofys.chrome.win32.md5.exe";
		md5 = System.getProperty(key);
		if (md5 != null) {
			ofysChromeWin32Md5exe = md5;
		}
	}

	/**
	 * Prints the MD5 of each file path given on the command line, in the form the checksum fields
	 * and their properties are compared against; paths are trimmed, and missing files are reported
	 * and skipped.
	 */
	public static void main(String[] args) throws Exception {
		if (args != null && args.length > 0) {
			for (String s: args) {
				File appFile = new File(s.trim());
				if (!appFile.exists()) {
					System.out.println("DOES NOT EXIST: " + s.trim());
					continue;
				}
				String computedMd5 = Util.computeMd5(appFile);
				System.out.println("zipfile " + appFile.getAbsolutePath() + "\n" + "md5: " + computedMd5);
			}

		}
	}



	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			try {
				// With the default alwaysUseChromium, and always on Windows, the bundled browser
				// is used; the editor path runs only when the property is false on another OS, and
				// its own failures are logged rather than triggering the web fallback.
				if (alwaysUseChromium 
						|| UI.OS_WINDOWS) {
					openFromHost(event);
				} else {
					try {
						BaseEditor.openEditor(new EditorInput(new DashboardData()), DashboardEditor.class.getName());
					} catch (Exception e) {
						logger.log(Level.SEVERE, "Dashboard editor open error", e);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reached when openFromHost throws, for example when the archive is still missing
				// after the download; an exception raised here is wrapped by the outer catch.
				openFromWeb(event); // open from browser if fails on host
			}
			return null;
		} catch (Exception e) {
			throw new ExecutionException("Failed to run CefHandler", e);
		}
	}

	private void openFromWeb(ExecutionEvent event) throws Exception {
		try {
			String enUrl = "https://www.vendor-site.example/en/index.html";

			String frUrl = "https://www.vendor-site.example/fr/index.html";


			String surl;
			// Any non-English locale gets the French page.
			if (LocaleProvider.isEnglish()) {
				surl = enUrl;
			} else {
				surl = frUrl;
			}

			URL url = new URL(surl);
			IWorkbenchWindow window = getOrOpenActiveWorkbenchWindow(event);
			IWorkbenchBrowserSupport browserSupport = window.getWorkbench().getBrowserSupport();
			IWebBrowser browser = browserSupport.createBrowser(
					128, "ca.ralvivio.ofys.ui.remotehelp", 
					null, 
					null);
			browser.openURL(url);

		} catch (Exception e) {
			String s = "Failed to open ofys-chrome from web";
			logger.log(Level.SEVERE, s, e);
			throw new ExecutionException(s, e);
		}
	}



	private String dossierInstall = "/ofys-chrome";

	/**
	 * Chooses the executable, archive name and expected checksums by OS and word size: Windows
	 * 64-bit, Windows 32-bit, or the Mac gzip archive for every other OS.
	 */
	private void openFromHost(ExecutionEvent event) throws Exception {
		String winMacExe = UI.OS_WINDOWS ? "ofys-chrome.exe" : "cefsimple.app";

		String filename = UI.OS_WINDOWS ? (UI.OS_WINDOWS64B ? "ofyschromewin_202109.zip" : "ofyschromewin32_202109.zip")
						: "ofyschromemac_202109.gz";

		String md5Zip = UI.OS_WINDOWS ? (UI.OS_WINDOWS64B ? ofysChromeWin64Md5zip : ofysChromeWin32Md5zip) : ofysChromeMacMd5gz;

		String md5Exe = UI.OS_WINDOWS ? (UI.OS_WINDOWS64B ? ofysChromeWin64Md5exe : ofysChromeWin32Md5exe) : ofysChromeMacMd5exe;

		String address = ofysChromeServer + filename;

		// The archive and the install folder sit in the parent of the workspace location, so
		// workspaces with the same parent share them.
		File userDir = new File(Platform.getLocation().toString()).getParentFile();

		File zipFile = new File(userDir, filename);

		File exeFile;
		if (UI.OS_WINDOWS) {
			exeFile = new File(zipFile.getParent() + dossierInstall, winMacExe);
		} else {
			File appFile = new File(zipFile.getParent() + dossierInstall, winMacExe);
			// On Mac the file that is checked is the binary inside the app bundle, not the bundle
			// directory.
			exeFile = new File(appFile.getAbsolutePath() + "/Contents/MacOS/cefsimple");
		}

		// A missing or mismatching executable triggers the fetch; a mismatch also deletes the
		// whole install folder first.
		boolean exeOk = exeFileOk(md5Exe, zipFile.getParent() + dossierInstall, exeFile);

		if (!exeOk) {
			getOrDownload(event, zipFile, new URL(address), md5Zip);
			// getOrDownload returns without throwing when the download fails, so the presence of
			// the archive is the signal; throwing here sends execute to the web fallback.
			if (!zipFile.exists()) {
				throw new Exception("Failed to download " + filename + " from " + address);
			}

			if (UI.OS_WINDOWS) {
				try {
					ZipUtil.unpack(zipFile, new File(zipFile.getParent() + dossierInstall));
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Failed to unzip " + zipFile.getAbsolutePath(), e);
					throw e;
				}
			} else {
				try {
					// Prefers the system tar path and otherwise relies on tar being on the search
					// path.
					String onMacOs = "/usr/bin/tar";
					if (!new File(onMacOs).exists()) {
						onMacOs = "tar";
					}
					// The archive is extracted into the parent folder, so it must contain the
					// ofys-chrome folder itself for exeFile to be found.
					String[] cmdExeS = { onMacOs, "xvzf", zipFile.getAbsolutePath(), 
							"-C", zipFile.getParent() };
					boolean ok = ca.ralvivio.ofys.ui.library.Util.doProcess(cmdExeS);
					// A failed tar process is only logged; the checksum check below then decides
					// whether anything is launched.
					if (!ok) {
						logger.severe("Failed to untar file ... " + zipFile.getAbsolutePath());
					} else {
						System.out.println("untar successful for " + zipFile.getAbsolutePath());
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Failed to untar " + zipFile.getAbsolutePath(), e);
					throw e;
				}
			}
			exeOk = exeFileOk(md5Exe, zipFile.getParent() + dossierInstall, exeFile);
		}

		// Only an executable whose MD5 matches is registered with DashboardPlugin and launched.
		if (exeOk) {
			DashboardPlugin.getDefault().setExeOfysChromeBrowser(exeFile.getAbsolutePath());
			DashboardPlugin.getDefault().openOfysChromeBrowser();
		}
	}

	/**
	 * Returns true only when exeFile exists and its MD5 equals md5Exe as an exact, case-sensitive
	 * string. On a mismatch the whole chromeFolder is deleted, so the next unpack starts from an
	 * empty folder; a missing file returns false and deletes nothing.
	 */
	protected boolean exeFileOk(String md5Exe, String chromeFolder, File exeFile) throws Exception {
		boolean exeOk = false;
		if (exeFile.exists()) {
			String computedMd5 = Util.computeMd5(exeFile);
			System.out.println("<" + exeFile.getAbsolutePath() + "> md5=" + computedMd5);
			exeOk = computedMd5.equals(md5Exe);
			if (!exeOk) {
				FileUtil.deleteFile(new File(chromeFolder));
			}
		}
		return exeOk;
	}

	/**
	 * Ensures that file holds the archive with the reference MD5: a cached copy that matches is
	 * kept, and one that does not is deleted and downloaded again. Failures end the method
	 * quietly, so callers check file.exists() afterwards.
	 */
	private void getOrDownload(ExecutionEvent event, File file, final URL url, final String referenceMD5) throws ExecutionException {
		if (file.exists()) {
			try {
				String computedMd5 = Util.computeMd5(file);

				System.out.println("<" + file.getAbsolutePath() + "> md5=" + computedMd5);

				if (!referenceMD5.equals(computedMd5)) {
					boolean delete = file.delete();
					if (!delete) {
						logger.severe("Failed to delete invalid file ... " + file.getName());
						return;
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to compute md5 sum of file " + file);
				return;
			}
		}

		if (!file.exists()) {		
			// The progress dialog is parented to the shell of the first workbench window.
			Shell shell = 
					LibPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getShell();

			final DownloadProgressDialogSWT dialog = new DownloadProgressDialogSWT(shell);
			dialog.setBlockOnOpen(true);

			final ValidatedDownload download = new ValidatedDownload(url, file);
			download.setMd5(referenceMD5);

			download.setMonitor(dialog.getMonitor());

			// The download runs on a daemon thread while dialog.open blocks the UI thread; setDone
			// is called after download.run returns.
			Thread downloadThread = new DaemonThread(new Runnable() {
				public void run() {
					download.run();
					dialog.setDone();
				}
			}, "download-" + file.getName());
			downloadThread.start();

			dialog.open();

			// An incomplete download returns here, before the checksum is computed.
			if (download.getStatus() != Download.STATUS.COMPLETE) {
				return;
			}
		}

		// This final MD5 is only printed, not compared.
		try {
			String computedMd5 = Util.computeMd5(file);
			System.out.println("zipfile md5:" + computedMd5);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
