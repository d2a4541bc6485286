/*
 * Static helpers for a UI library: they read the running Java version as a comparable integer,
 * find the host's first non-loopback IPv4 address and first MAC address, shake a shell, compute
 * centering offsets, run external commands and open URLs in a browser. The IP and MAC lookups
 * share getIPorIFConfigStream, which runs the platform's network-configuration command and returns
 * its stdout. Each lookup scans that output line by line and stores its result in a static field.
 * Once set, the field is returned as is, so even the "no ... address" fallback is kept and the
 * command is not run again.
 */
package ca.ralvivio.ofys.ui.library;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

@SuppressWarnings("restriction")
public final class Util {

	private static final Logger logger = Logger.getLogger(Util.class.getName());

	// 12个字符的mac address 以:或-分割 ，忽略大小写
	private static Pattern macPattern = Pattern.compile(".*((:?[0-9a-f]{2}[-:]){5}[0-9a-f]{2}).*", Pattern.CASE_INSENSITIVE);
	private static Pattern ipPattern = Pattern.compile(".*(([0-9]{1,3}[.]){3}[0-9]{1,3}).*", Pattern.CASE_INSENSITIVE);
	private static String[] ipConfigWindowsCommand = { "ipconfig", "/all" };
	private static String[] ipCongifLinuxCommand = { "/sbin/ifconfig" };
	/**
	 * Null means the lookup has not run yet; after the first call these hold either an address or
	 * the fallback text.
	 */
	private static String macAddress = null;
	private static String ipAddress = null;

	/**
	 * Throwing here, not just being private, also stops instantiation through reflection.
	 */
	private Util() {
		throw new UnsupportedOperationException();
	}

	public static int getJavaVersion() {
		// Appends zeros so short versions still yield five digits, then keeps the first five
		// digits, e.g. "1.8.0_292" becomes "180292000000", which gives 18029. Versions without the
		// leading "1." continue the same scale, e.g. "11.0.2" gives 10000 + 11000 + 20 = 21020.
		String version = System.getProperty("java.version");
		if (!version.startsWith("1.")) {
			// The split limit of 2 separates the major number from the rest; a bare "17" gives one
			// part, so rest becomes "000" and the result is 10000 + 17000 = 27000.
			String[] parts = version.split("[^0-9]", 2);
			String rest = ((parts.length > 1 ? parts[1] : "") + "000").replaceAll("[^0-9]", "").substring(0, 3);
			return 10000 + Integer.parseInt(parts[0]) * 1000 + Integer.parseInt(rest);
		}
		// "1.8" is padded to "1.8000000", then stripped to "18000000", and its first five digits
		// give 18000.
		return Integer.parseInt((version + "000000").replaceAll("[^0-9]", "").substring(0, 5));
	}

	public static String getIp() {

		if (ipAddress == null) {
			List<String> ipAddressList = new ArrayList<String>();

			try {

				BufferedReader reader = getIPorIFConfigStream();

				String line = null;

				while ((line = reader.readLine()) != null) {

					Matcher matcher = ipPattern.matcher(line);
					if (matcher.matches()) {
						String tempLine = line;
						tempLine = tempLine.replaceFirst("(([0-9]{1,3}[.]){3}[0-9]{1,3})", "~");
						tempLine = line.substring(tempLine.lastIndexOf("~"), tempLine.lastIndexOf("~") + (line.length() - (tempLine.length() - 1)));
						// Loopback is skipped so that the result is a real interface address.
						if (!tempLine.equals("127.0.0.1"))
							ipAddressList.add(tempLine);
					}

				}
				reader.close();
			} catch (Exception e) {

				// Any failure, including the unknown-platform IOException, ends the scan and leads
				// to the fallback below.
				logger.log(Level.SEVERE, "Exception on getting ip address", e);

			}

			// The first address in command output order wins.
			ipAddress = ipAddressList.size() == 0 ? "no ip address" : ipAddressList.get(0);

		}

		return ipAddress;
	}

	public static String getSystemUser() {
		return System.getProperty("user.name");
	}

	/**
	 * 获取mac地址
	 * 
	 * @return
	 */
	public static String getMacAddress() {

		if (macAddress == null) {
			List<String> macAddressList = new ArrayList<String>();

			try {

				BufferedReader reader = getIPorIFConfigStream();

				String line = null;
				
				while ((line = reader.readLine()) != null) {

					Matcher matcher = macPattern.matcher(line);
					if (matcher.matches()) {

						// Separators become spaces, e.g. "00-1A-2B-3C-4D-5E" gives "00 1A 2B 3C 4D
						// 5E"; because the leading .* is greedy, a line with two addresses yields
						// the later one.
						macAddressList.add(matcher.group(1).replaceAll("[-:]", " "));

					}
				}
				reader.close();
			} catch (IOException e) {

				logger.log(Level.SEVERE, "Exception on getting mac address", e);

			}

			// 没有则赋值为未知Mac
			macAddress = macAddressList.size() == 0 ? "no mac address" : macAddressList.get(0);

		}

		return macAddress;
	}

	/**
	 * 每个平台用于获取ip或则mac地址的专属命令类型
	 * 
	 * @return
	 * @throws IOException
	 */
	private static BufferedReader getIPorIFConfigStream() throws IOException {

		final String[] command;

		// With the OS_WINDOWS flag, "ipconfig /all" runs; with OS_CARBON or OS_GTK,
		// "/sbin/ifconfig" runs; any other platform throws.
		if (UI.OS_WINDOWS) {
			command = ipConfigWindowsCommand;
		} else if (UI.OS_CARBON || UI.OS_GTK) {
			command = ipCongifLinuxCommand;
		} else {
			throw new IOException("Unknown operating system: " + LibPlugin.OS + ", " + SWT.getPlatform());
		}

		final Process process = Runtime.getRuntime().exec(command);
		// stderr is drained to its end on a separate thread so that the process cannot block on a
		// full error pipe while the caller reads stdout.
		DaemonThread stdOutClearThread = new DaemonThread() {

			@Override
			public void run() {
				try {
					InputStream errorStream = process.getErrorStream();
					while (errorStream.read() != -1) {
						// discard stderr output
					}
					errorStream.close();

				} catch (IOException e) {

					logger.log(Level.WARNING, "Exception on clearing stderr stream of process", e);

				}
			}

		};

		stdOutClearThread.start();

		// The caller owns this reader and must close it.
		return new BufferedReader(new InputStreamReader(process.getInputStream()));

	}

	/**
	 * The shell moves 5 px left and right of its start 8 times, 50 ms apart, which blocks the
	 * calling thread for about 400 ms before the original bounds are restored.
	 */
	public static void shakeIt(Shell shell) {
		if (shell == null) {
			throw new IllegalArgumentException("shell cant be null");
		}

		Point loc = shell.getLocation();
		Point size = shell.getSize();

		Rectangle originalBounds = new Rectangle(loc.x, loc.y, size.x, size.y);
		Rectangle[] shakeBounds = new Rectangle[2];
		shakeBounds[0] = new Rectangle(loc.x - 5, loc.y, size.x, size.y);
		shakeBounds[1] = new Rectangle(loc.x + 5, loc.y, size.x, size.y);

		final int count = 8;

		for (int i = 0; i < count; i++) {
			shell.setBounds(shakeBounds[i % 2]);

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				logger.log(Level.WARNING, "Error shakeIt", e);
			}
		}

		shell.setBounds(originalBounds);

	}

	/**
	 * Example: base 100, target 30 gives 50 - 15 = 35; each half is rounded down separately, so
	 * base 101 also gives 35.
	 */
	public static int center(int baseWidth, int targetWidth) {
		if (baseWidth <= targetWidth) {
			return 0;
		} else {
			return (baseWidth / 2) - (targetWidth / 2);
		}
	}
	
	/**
	 * Exécute une commande externe.
	 * 
	 * Peux être utilisé avec n'importe quelle commande externe exécutable par ligne de commande.
	 * 
	 * @param processToExecute Un tableau de String contenant tous les éléments de la commande
	 * @return vrai si le process s'est déroulé correctement, faux si c'est une erreur.
	 */
	public static boolean doProcess(String[] processToExecute) {
		
		// Stays false if any exception occurs or if the exit code is nonzero.
		boolean ok = false;

		String commandes = "";
		int exitVal;

		try {
			List<String> cmds = new ArrayList<String>();
			for (String element : processToExecute) {
				// The joined command text is used only in the failure log message.
				commandes = commandes + " " + element;
				cmds.add(element);
			}

			ProcessBuilder builder = new ProcessBuilder(cmds);
			
			Process proc = builder.start();

			// Both pipes are read on their own threads so that the child cannot stall on full
			// output buffers before waitFor returns.
			StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
			StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");

			// kick them off
			errorGobbler.start();
			outputGobbler.start();

			// The gobblers are not joined, so their printing may continue after this method
			// returns.
			exitVal = proc.waitFor();
			logger.fine("ExitValue: " + exitVal);
			ok = exitVal == 0;

		} catch (Exception e) {
			logger.log(Level.WARNING, "doProcess : " + commandes, e);
		}
		return ok;
	}

	// End method doProcess

	private static class StreamGobbler extends Thread {
		InputStream is;
		String type;

		StreamGobbler(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}

		/**
		 * Copies each line to standard output as "TYPE>line" until the stream ends; an IOException
		 * is printed and the thread ends.
		 */
		@Override
		public void run() {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null)
					System.out.println(type + ">" + line);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Reçois une adresse et ouvre le lien avec l'explorateur external du systeme d'exploitation.
	 * 
	 * @param href l'adresse a ouvrir
	 * 
	 * @throws ExecutionException si l'ouverture du lien échoue.
	 */
	public static void openUrl(final String href) throws ExecutionException {

	    IWebBrowser browser;
	    try {
	        //explorateur externe 
	        browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
	        // If no external browser is available, a browser created with the id "loginView" is
	        // used instead.
	        if (browser == null) {
	        	//explorateur interne
	            browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("loginView");
	        }
	        URL url = new URL(href);
	        browser.openURL(url);
	    } catch (Exception e) {
	    	// Any failure, such as a malformed href or a browser error, is logged and rethrown as
	    	// ExecutionException.
	    	logger.log(Level.SEVERE, "Failed to open external browser with url " + href);
	        throw new ExecutionException("L'ouverture du lien web \u00e0 \u00e9chou\u00e9e.");
	    }
	}
}
