/*
 * Obtains and caches digital signatures for DSQ calls, and holds the DSQ helpers that actions
 * share. getAlias finds the key alias from the user's preferences or the session's last alias, and
 * asks for one in a dialog if none is set. The signature getters first check static caches whose
 * entries expire after five minutes. On a cache miss they sign with the key store, and on a
 * signing error they loop through a retry, change alias, disable or cancel dialog. The caches, the
 * session alias and the list of used aliases are static, so every instance shares them until
 * resetState clears them. The remaining helpers map DSQ statuses and exceptions to errors or
 * messages, convert gender values and locate a shell for dialogs.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.dsq.domain.Gender;
import ca.ralvivio.dsq.signature.Pkcs7Signature;
import ca.ralvivio.dsq.signature.Pkcs7SignatureI;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.TimestampSignatureIFactory;
import ca.ralvivio.dsq.signature.XmlSignature;
import ca.ralvivio.dsq.signature.XmlSignatureCore;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.dsq.signature.XmlSignatureS;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.data.client.dataaccess.DSQAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.IControlWrapper;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SignatureException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Classe de base pour les actions DSQ
 * 
 */
public class BaseDSQAction {

	private static final Logger logger = Logger.getLogger(BaseDSQAction.class.getName());

	/**
	 * Set by init(IWorkbenchWindow); getWindow falls back to the workbench when it is null.
	 */
	private IWorkbenchWindow window;
	/**
	 * Set by init(Shell); when non-null, getShell returns it instead of the window's shell.
	 */
	private Shell shell;


	/**
	 * Returns true only when there is a session and the server answers with a Boolean true; a
	 * missing session, a non-Boolean answer or any exception yields false.
	 */
	public boolean hasSignatures(Integer idPatient) {
		boolean hasSignatures = false;
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			return false;
		}

		try {
			ReturnObject r = DSQAccessorClient.getInstance().hasSignatures(session, idPatient);
			if (r != null && r.getObj() != null && r.getObj() instanceof Boolean) {
				hasSignatures = (Boolean)r.getObj();
			}
		} catch (CannotConnectToServerException e) {
			logger.log(Level.WARNING, "hasSignatures", e);
		} catch (Exception e) {
			logger.log(Level.WARNING, "hasSignatures", e);
		}
		return hasSignatures;
	}

	/**
	 * Cache entry that pairs a signature with the time it was created, so the cleanup methods and
	 * lookups can evict or skip stale signatures.
	 */
	private static class SignatureData {
		public final Signature signature;
		private final long timestamp;

		public SignatureData(Signature signature) {
			this.signature = signature;
			this.timestamp = System.currentTimeMillis();
		}

		private long ageInMinutes() {
			return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - timestamp);
		}

		private long ageInSecond() {
			return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - timestamp);
		}

		/**
		 * toMinutes truncates the age, so an entry aged 5 min 59 s counts as 5 and is still valid,
		 * while one aged 6 min 0 s counts as 6 and has expired.
		 */
		public boolean hasExpired() {
			if (ageInMinutes() > 5L) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Signatures made without a niu, keyed by alias; getXmlSignatureIForCache also seeds it with
	 * its first hourly signature.
	 */
	private static Map<String, SignatureData> signatureCache = new HashMap<>();
	/**
	 * XML signatures keyed by (alias, niu), so a niu-bound signature is only reused for the same
	 * alias and niu.
	 */
	private static Map<Pair<String, String>, SignatureData> xmlSignatureNiuCache = new HashMap<>();
	private static Map<Pair<String, String>, SignatureData> pkcs7SignatureNiuCache = new HashMap<>();
	private static Set<String> usedAliases = new HashSet<>(); // used aliases, removed from the keyStore in resetState()
	/**
	 * Passed to the PKCS7 sign call and cleared after the first successful signature, so only the
	 * first signing after startup or resetState receives true.
	 */
	private static boolean forceResetCache = true;

	private static final XmlSignatureCore xmlSignatureCore = new XmlSignatureCore();

	/**
	 * Alias last used successfully in this session; getAlias falls back to it when the user's
	 * preference holds no alias, which avoids asking again.
	 */
	private static String tempSessionAlias;

	/**
	 * Static lock, unlike the instance-level synchronized modifiers, so alias prompts from
	 * different instances cannot overlap.
	 */
	private static final Object aliasSynchronizationLock = new Object();

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void init(Shell shell) {
		this.shell = shell;
	}

	//========================================================================================
	//									DSQ ACTIVATION
	//========================================================================================


	/**
	 * Vérifie si les fonctionnalités sont activées
	 * @throws AbortException
	 */
	public final void checkIfDsqFunctionnalitiesAreActive() throws AbortException {
		// Checks the session, client and global switches in that order, so the message names the
		// narrowest level that is disabled.
		if (!DSQPlugin.getDefault().isDsqEnabledForSession()) {
			throw new AbortException("Les fonctionnalités DSQ ont été désactivées pour cette session");

		}
		if (!DSQPlugin.getDefault().isDsqEnabledForClient()) {
			throw new AbortException("Les fonctionnalités DSQ ont été désactivées pour ce client");

		}
		if (!DSQPlugin.getDefault().isDsqEnabled()) {
			throw new AbortException("Les fonctionnalités DSQ ont été désactivées");
		}

	}


	/**
	 * Checks only the session-level switch, and warns in a dialog instead of throwing.
	 */
	public final boolean checkIfDsqFunctionnalitiesAreActive2() {
		boolean b = DSQPlugin.getDefault().isDsqEnabledForSession();
		if (!b) {
			MessageUtil.warningMsg(getShell(), "Les fonctionnalités DSQ ont été désactivées pour cette session");
		}
		return b;
	}


	//========================================================================================
	//									GETTERS signature
	//========================================================================================

	public final synchronized Alias getAlias(final IProgressMonitor monitor) throws AbortException, CancelException {
		return getAlias(monitor, false);
	}

	/**
	 * With forceNewAliasDialog true the input dialog opens even if an alias is already known; the
	 * change-alias choice in the signature getters relies on this.
	 */
	private synchronized final Alias getAlias(final IProgressMonitor monitor, boolean forceNewAliasDialog) throws AbortException, CancelException {
		checkIfDsqFunctionnalitiesAreActive();

		if (monitor!=null) monitor.subTask("Obtention de l'alias");

		final XSession session = Application.get().getGlobalInstances().getSession();
		if (session == null) {
			throw new AbortException("Aucune session active");
		}

		final Alias alias = new Alias();
		synchronized (aliasSynchronizationLock) { // ensure only 1 getAlias call is running at a time
			// The alias from the user's DSQ preferences wins; the session alias is only the
			// fallback.
			alias.alias	= session.getUser().getUserPreferences().getDsqPreferences().getDsqTokenAlias();
			if (StringUtils.isBlank(alias.alias)) {
				alias.alias = tempSessionAlias;
			}

			boolean askNewAliasDialog = forceNewAliasDialog;

			boolean canceled = false;
			while (true) {
				// The loop exits only through a return with a non-blank alias or through
				// CancelException; a forced first pass skips this exit once, because the flag is
				// cleared just below.
				if (!askNewAliasDialog && (!StringUtils.isBlank(alias.alias) || canceled)) {
					if (canceled) {
						throw new CancelException();
					}

					tempSessionAlias = alias.alias;
					// Records the alias for resetState, which later tries to delete it from the
					// Windows key store.
					usedAliases.add(alias.alias);
					return alias;
				}

				//showdialog window one parameter
				askNewAliasDialog = false;
				// The dialog is built on the UI thread, and syncExec blocks until it closes, so
				// alias.alias has its final value on the next check.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						AbstractSingleInputWindows fillInAliasWindow = new AbstractSingleInputWindows(getShell(), "...", "Veuillez saisir l'alias de votre clé") {
							private MyText text;

							@Override
							protected boolean btnPressed(int btnId) {
								// Only button 0 copies the typed text; other buttons leave the
								// previous alias, so cancelling a forced dialog keeps the old
								// alias, which is then returned.
								if (btnId == 0) {
									alias.alias = text.getText().trim();
								}
								return true;
							}

							@Override
							protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
								Composite composite = new Composite(parent, SWT.NONE);
								FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
								fillLayout.spacing = 5;
								composite.setLayout(fillLayout);
								composite.setLayoutData(UI.newFillFormData());

								text = new MyText(composite, SWT.BORDER);
								return new IControlWrapper(composite);
							}
						};

						fillInAliasWindow.open();
					}
				});
				// An empty or blank entry leads to a second dialog; retry loops back to the input,
				// while the other two choices set canceled so the next pass throws
				// CancelException.
				if (StringUtils.isBlank(alias.alias)) {
					// show retry / disable dsq
					MyMessageDialogBuilder b = new MyMessageDialogBuilder();
					b.useWarningBundle();
					b.setMessage("L'alias n'est pas configuré");
					b.setButtonLabels(new String[] { "Réessayer", "Désactiver pour cette session", "Annuler" });
					b.setDefaultButton(0);

					int r = b.buildAndOpen();
					if (r == 0) { // retry
					} else if (r == 1) { // disable & cancel
						DSQPlugin.getDefault().setDsqEnabledForSession(false);
						canceled = true;
					} else if (r == 2) { // cancel
						canceled = true;
					}
				}
			}
		}
	}

	/**
	 * Pre-signs one timestamped XML signature per hour for 16 consecutive hours, keyed by hour of
	 * day. Example: called at 14:37, the calendar starts at 14:00:00.000, and the keys run 14 to
	 * 23, then 0 to 5. Because 16 is under 24, no key wraps onto another.
	 */
	public final synchronized HashMap<Integer, XmlSignatureI> getXmlSignatureIForCache(final IProgressMonitor monitor, final Alias a, String password) throws CancelException, AbortException {
		HashMap<Integer, XmlSignatureI> map = new HashMap<>(16);
		Calendar c = DateUtil.newCalendar();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// note : changer la logique si horaire désynchro avec le ofys serveur.. (lors du set (hour) peut être prendre le soins de faire l'addition par heure au lieu de utiliser une validite statique de 1 heure)

		int i = 0;

		for (i = 0; i <= 15; i++) {
			if (i != 0) {
				c.add(Calendar.HOUR_OF_DAY, 1);
			}

			String token = TimestampSignatureIFactory.computeTimestamp(c.getTimeInMillis());
			// useCache is false, so each hour gets a fresh signature even if a cached one exists.
			XmlSignatureI signature = getXmlSignatureI(monitor, a, password, token, null, false);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			map.put(hour, signature);
			if (i == 0) {
				// The current-hour signature also seeds the per-alias cache, so a later
				// getSignatureI without a niu can reuse it for five minutes.
				signatureCache.put(a.alias, new SignatureData(signature));
			}
		}

		return map;
	}

	public final synchronized XmlSignatureI getSignatureI(final IProgressMonitor monitor, final Alias a, String password) throws CancelException, AbortException {
		return getXmlSignatureI(monitor, a, password, null, null, true) ;
	}

	public final synchronized XmlSignatureI getSignatureI(final IProgressMonitor monitor, final Alias a, String password, String niu) throws CancelException, AbortException {
		return getXmlSignatureI(monitor, a, password, null, niu, true) ;
	}

	public final synchronized XmlSignatureI getXmlSignatureI(final IProgressMonitor monitor, final Alias a, String password, String niu) throws CancelException, AbortException {
		return getXmlSignatureI(monitor, a, password, null, niu, true) ;
	}

	/**
	 * Serves from the matching cache when allowed; otherwise signs in a loop until it succeeds or
	 * the user cancels. A successful alias change in the loop replaces a, so the result is cached
	 * and remembered under the new alias.
	 */
	private synchronized final XmlSignatureI getXmlSignatureI(final IProgressMonitor monitor, Alias a, String password, String token, String niu, boolean useCache ) throws CancelException, AbortException {
		if (monitor!=null) monitor.subTask("Obtention de la signature");

		// The cache is skipped for a blank alias and when useCache is false, but expired entries
		// are evicted first on each lookup.
		if (a != null && StringUtils.isNotBlank(a.alias) && useCache) {
			if (niu != null) {
				cleanSignatureNiuCache();
				SignatureData signatureData = xmlSignatureNiuCache.get(Pair.newPair(a.alias, niu));
				if (signatureData != null && !signatureData.hasExpired()) {
					return (XmlSignatureI) signatureData.signature;
				}
			} else {
				cleanSignatureCache();
				SignatureData signatureData = signatureCache.get(a.alias);
				if (signatureData != null && !signatureData.hasExpired()) {
					return (XmlSignatureI) signatureData.signature;
				}
			}
		}

		boolean canceled = false;
		XmlSignatureI signature = null;
		do {
			try {
				xmlSignatureCore.initOnChange(a.alias, password);

				// The constructor follows which of token and niu are given; a token without a niu
				// passes an empty string as the second argument.
				if (token != null && niu != null) {
					signature = new XmlSignatureI(token, niu);
				} else if (token != null) {
					signature = new XmlSignatureI(token, "");
				} else if (niu != null) {
					signature = new XmlSignatureI(niu);
				} else {
					signature = new XmlSignatureI();
				}

				signature.sign(xmlSignatureCore);

			} catch (Exception e) {
				signature = null;
				String message = getExceptionMessage(e, a.alias);
				// A null exception, or one with no message and no SignatureException in its cause
				// chain, gives a blank message and ends the loop as a cancel without a dialog.
				if (StringUtils.isBlank(message)) {
					canceled = true;
				} else {
					MyMessageDialogBuilder b = new MyMessageDialogBuilder();
					b.useWarningBundle();
					b.setMessage(message);
					b.setButtonLabels(new String[] { "Réessayer", "Changer l'alias", "Désactiver pour cette session", "Annuler" });
					b.setDefaultButton(0);

					int r = b.buildAndOpen();
					if (r == 0) { // retry
					} else if (r == 1) { // change alias
						// Forces the alias input dialog; the loop then retries with the new alias
						// and the same password.
						a = getAlias(monitor, true);
					} else if (r == 2) { // disable & cancel
						DSQPlugin.getDefault().setDsqEnabledForSession(false);
						canceled = true;
					} else if (r == 3) { // cancel
						canceled = true;
					}
				}
			}
		} while (signature == null && !canceled);

		// Reaching this point means either a signature exists or canceled is set, since the loop
		// only exits on one of these.
		if (canceled) {
			throw new CancelException();
		}

		if (signature != null) {
			if(useCache) { // optionally use cache
				if (niu != null) {
					xmlSignatureNiuCache.put(Pair.newPair(a.alias, niu), new SignatureData(signature));
				} else {
					signatureCache.put(a.alias, new SignatureData(signature));
				}
			}

			tempSessionAlias = a.alias;
		}
		return signature;
	}


	/**
	 * PKCS7 counterpart of getXmlSignatureI. It consults the (alias, niu) cache only when a niu is
	 * given, and follows the same retry, change alias, disable or cancel dialog loop.
	 */
	public final synchronized Signature getPkcs7SignatureI(final IProgressMonitor monitor, Alias a, String password, String niu) throws CancelException, AbortException {
		if (monitor!=null) monitor.subTask("Obtention de la signature");

		if (a != null && StringUtils.isNotBlank(a.alias) && niu != null) {
			// use cache
			cleanSignatureNiuCache();
			SignatureData signatureData = pkcs7SignatureNiuCache.get(Pair.newPair(a.alias, niu));
			if (signatureData != null && !signatureData.hasExpired()) {
				return signatureData.signature;
			}
		}

		boolean canceled = false;
		Pkcs7Signature signature = null;
		do {
			try {
				signature = new Pkcs7SignatureI(niu);
				signature.sign(a.alias, password, forceResetCache);
				forceResetCache = false;
			} catch (Exception e) {
				signature = null;
				String message = getExceptionMessage(e, a.alias);
				if (StringUtils.isBlank(message)) {
					canceled = true;
				} else {
					MyMessageDialogBuilder b = new MyMessageDialogBuilder();
					b.useWarningBundle();
					b.setMessage(message);
					b.setButtonLabels(new String[] { "Réessayer", "Changer l'alias", "Désactiver pour cette session", "Annuler" });
					b.setDefaultButton(0);

					int r = b.buildAndOpen();
					if (r == 0) { // retry
					} else if (r == 1) { // change alias
						a = getAlias(monitor, true);
					} else if (r == 2) { // disable & cancel
						DSQPlugin.getDefault().setDsqEnabledForSession(false);
						canceled = true;
					} else if (r == 3) { // cancel
						canceled = true;
					}
				}
			}
		} while (signature == null && !canceled);

		if (canceled) {
			throw new CancelException();
		}

		if (signature != null) {
			pkcs7SignatureNiuCache.put(Pair.newPair(a.alias, niu), new SignatureData(signature));
			tempSessionAlias = a.alias;
		}
		return signature;
	}


	/**
	 * Signs a given hash as an XML S signature with no caching, using the same error dialog loop
	 * as the other getters.
	 */
	public final synchronized Signature getSignatureS(final IProgressMonitor monitor, Alias a, String password, String hash) throws CancelException, AbortException {
		if (monitor!=null) monitor.subTask("Obtention de la signature");

		// In debug mode, prints the calling chain to standard output to trace who requests hash
		// signatures.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			int cnt = 5;
			String type = "XML S avec hash";
			printStacktraceMethod(cnt, type);
		}

		boolean canceled = false;
		XmlSignature signature = null;
		do {
			try {
				xmlSignatureCore.initOnChange(a.alias, password);
				signature = new XmlSignatureS(hash);
				signature.sign(xmlSignatureCore);
				forceResetCache = false;
			} catch (Exception e) {
				signature = null;
				String message = getExceptionMessage(e, a.alias);
				if (StringUtils.isBlank(message)) {
					canceled = true;
				} else {
					MyMessageDialogBuilder b = new MyMessageDialogBuilder();
					b.useWarningBundle();
					b.setMessage(message);
					b.setButtonLabels(new String[] { "Réessayer", "Changer l'alias", "Désactiver pour cette session", "Annuler" });
					b.setDefaultButton(0);

					int r = b.buildAndOpen();
					if (r == 0) { // retry
					} else if (r == 1) { // change alias
						a = getAlias(monitor, true);
					} else if (r == 2) { // disable & cancel
						DSQPlugin.getDefault().setDsqEnabledForSession(false);
						canceled = true;
					} else if (r == 3) { // cancel
						canceled = true;
					}
				}
			}
		} while (signature == null && !canceled);

		if (canceled) {
			throw new CancelException();
		}

		if (signature != null) {
			tempSessionAlias = a.alias;
		}
		return signature;
	}



	/**
	 * Prints up to cnt callers. Index 0 of getStackTrace is normally getStackTrace itself and
	 * index 1 this method, so printing starts at index 2.
	 */
	private void printStacktraceMethod(int cnt, String type) {
		StackTraceElement stackTraceElements[] = Thread.currentThread().getStackTrace();
		// Caps cnt so that index i + 2 stays inside the array. Example: with 6 frames and cnt 5,
		// cnt becomes 4, which prints frames 2 to 5.
		cnt = (cnt + 2 >= stackTraceElements.length) ? stackTraceElements.length-2 : cnt;
		for (int i = 0; i < cnt; i++) {
			StackTraceElement stackTraceElement = stackTraceElements[i + 2];
			System.out.println(stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", ");
		}
		System.out.println(" ... :" + type);
	}


	/**
	 * Builds the text for the signing error dialog. A blank result is read by the callers as
	 * "cancel silently".
	 */
	public String getExceptionMessage(Throwable e, String alias) {
		if (e == null) {
			return "";
		}

		// A missing alias shows up as one of these exception types with one of two message
		// fragments; that case gets detailed help instead of the raw text.
		if (e instanceof java.security.KeyStoreException
				|| e instanceof java.lang.UnsupportedOperationException) {

			String message = e.getMessage();
			String trusted = "trusted certificate entries are not password-protected";
			String cannot = "cannot be found in keyStore";
			if (message != null && (message.contains(trusted)
					|| message.contains(cannot))) {
				return "L'alias " + alias + " n'a pu être trouvée dans le registre. "
								+ "\n" + "\n"
								+ "1. Assurez-vous d'avoir inserée votre clé sécurisée dans un port USB. "
								+ "\n" + "\n"
								+ "2. Essayez d'enlever et de réinsérer votre clé sécurisée. "
								+ "\n" + "\n"
								+ "3. Assurez-vous également que l'alias saisi dans votre fiche professionnelle correspond bien à l'alias de votre clé."
								+ "\n" + "\n"
								+ "\nIMPORTANT"
								+ "\n" + "\n" + "Chaque utilisateur d'une clé sécurisée doit utiliser une session Windows distincte."
								+ "\n" + "\n" + "Il n'est pas recommandé d'avoir plus d'une clé sécurisée à la fois connectée à l'ordinateur." ;
			}
		}

		// Otherwise the first SignatureException found in the cause chain supplies the message,
		// which is given before the outer exception's own message.
		SignatureException signatureException = getSignatureException(e);
		if (signatureException != null) {
			return signatureException.getLocalizedMessage();
		}

		return e.getMessage();
	}


	/**
	 * Returns quietly only when the status is OK; every other path throws. Specific child codes
	 * are checked first, then a read timeout found in the message, then DSQ_EXCEPTION, then two
	 * server error markers. Anything else becomes a plain Exception that carries the status
	 * message and cause.
	 */
	public void manageDsqStatus(MultiStatus multiStatus) throws StatusException, Exception {
		if (multiStatus.isOK()) return;

		IStatus status = multiStatus.getChildByCode("DSQ_CONSENT_RESUFED");
		if (status != null) {
			throw new StatusException(status);
		}
		status = multiStatus.getChildByCode("DSQ_CANDIDATE_ID_ERROR");
		if (status != null) {
			throw new StatusException(status);
		}
		status = multiStatus.getChildByCode("DSQ_SERVICE_UNAVAILABLE");
		if (status != null) {
			throw new StatusException(status);
		}
		status = multiStatus.getChildByCode("DSQ_ACCESS_DENIED") ;
		if (status != null) {
			throw new StatusException(status);
		}
		status = multiStatus.getChildByCode("DSQ_INVALID_SIGNATURE") ;
		if (status != null) {
			throw new StatusException(status);
		}

		// A read timeout is detected by text in the combined message and replaced with a
		// user-facing retry message under the DSQ_TIMEOUT code.
		String message = multiStatus.getMessage();
		if (message != null && message.contains("Caused by: java.net.SocketTimeoutException: Read timed out")) {
			message = "L'appel au DSQ a échoué car le serveur DSQ a mis trop de temps à répondre."
					+ "\nVeuillez refaire l'appel. Si le problème persiste, contactez LOGIMEDIX.";
			throw new StatusException(new Status("DSQ_TIMEOUT", IStatus.Severity.ERROR, message));
		}

		status = multiStatus.getChildByCode("DSQ_EXCEPTION");
		if (status != null) {
			throw new StatusException(status);
		}

		if (multiStatus.getMessage().contains("E - NOTFND")) {
			throw new StatusException(multiStatus);
		}
		if (multiStatus.getMessage().contains("E - VALIDAT")) {
			throw new StatusException(multiStatus);
		}
		throw new Exception(multiStatus.getMessage(), multiStatus.getException());
	}

	/**
	 * Modifie le message à afficher lorsqu'une exception soap read timeout est obtenue.
	 * @param message
	 * @return
	 */
	protected static String getReadTimeoutMessage(String message) {
		// Same detection and replacement text as in manageDsqStatus; any other message, including
		// null, is returned unchanged.
		if (message != null && message.contains("Caused by: java.net.SocketTimeoutException: Read timed out")) { // $NON-NLS-1$
			return "L'appel au DSQ a échoué car le serveur DSQ a mis trop de temps à répondre.\nVeuillez refaire l'appel. Si le problème persiste, contactez LOGIMEDIX."; //$NON-NLS-1$
		} else {
			return message;
		}
	}

	/**
	 * Walks getCause until null. Example: a RuntimeException caused by a SignatureException
	 * returns the inner SignatureException.
	 */
	private static SignatureException getSignatureException(Throwable e) {
		// parcourir la chaîne des causes
		while (e != null) {
			if (e instanceof SignatureException) {
				return (SignatureException) e;
			}
			e = e.getCause();
		}

		return null;
	}

	//========================================================================================
	//									GETTERS GESTION W0.
	//========================================================================================

	public Shell getShell() {
		// Falls back to the window's shell, which uses getWindow's workbench lookup when init was
		// not called.
		if (shell == null) {
			return getWindow().getShell();
		} else {
			return shell;
		}
	}

	/**
	 * Tries the window given to init, then the active workbench window, then the first open one,
	 * and returns null if there are none.
	 */
	protected IWorkbenchWindow getWindow() {
		IWorkbenchWindow currentWindow = window;
		if (currentWindow == null) {
			currentWindow = DSQPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		}
		if (currentWindow == null) {
			IWorkbenchWindow[] workbenchWindows = DSQPlugin.getDefault().getWorkbench().getWorkbenchWindows();
			if(workbenchWindows.length > 0) {
				currentWindow = workbenchWindows[0];
			}
		}
		return currentWindow;
	}

	/**
	 * Values that map to neither FEMININ nor MASCULIN give null.
	 */
	public static Gender getDsqGender(String gender) {
		XPerson.Gender g = XPerson.Gender.from(gender);
		if(g == XPerson.Gender.FEMININ) {
			return Gender.FEMALE;
		}

		if(g == XPerson.Gender.MASCULIN) {
			return Gender.MALE;
		}

		return null;
	}

	/**
	 * The reverse mapping gives INCONNU instead of null for any other value, including null.
	 */
	public static XPerson.Gender getInfodataGender(Gender g) {
		if(g == Gender.FEMALE) {
			return XPerson.Gender.FEMININ;
		}

		if(g == Gender.MALE) {
			return XPerson.Gender.MASCULIN;
		}

		return XPerson.Gender.INCONNU;
	}

	/**
	 * Removes expired entries through the iterator, which avoids a concurrent modification while
	 * traversing, from both niu caches, XML and PKCS7, at once.
	 */
	private static void cleanSignatureNiuCache() {
		Iterator<Map.Entry<Pair<String, String>, SignatureData>> iterator = xmlSignatureNiuCache.entrySet().iterator();
		while(iterator.hasNext()) {
			if(iterator.next().getValue().hasExpired()) {
				iterator.remove();
			}
		}

		iterator = pkcs7SignatureNiuCache.entrySet().iterator();
		while(iterator.hasNext()) {
			if(iterator.next().getValue().hasExpired()) {
				iterator.remove();
			}
		}
	}


	private static void cleanSignatureCache() {
		Iterator<Map.Entry<String, SignatureData>> iterator = signatureCache.entrySet().iterator();
		while(iterator.hasNext()) {
			if(iterator.next().getValue().hasExpired()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Turns a cancel request on the progress monitor into CancelException; a null monitor never
	 * cancels.
	 */
	public void checkIfActionWasCanceled(IProgressMonitor monitor) throws CancelException {
		if (monitor != null && monitor.isCanceled()) {
			throw new CancelException();
		}
	}

	/**
	 * Drops every cached signature and the session alias, and re-arms forceResetCache, so the next
	 * signing starts fresh and the next getAlias reads preferences or prompts again.
	 */
	public static void resetState() {
		forceResetCache = true;
		tempSessionAlias = null;
		signatureCache.clear();
		xmlSignatureNiuCache.clear();
		pkcs7SignatureNiuCache.clear();

		// Only on Windows, each used alias is deleted from the user's key store, which is opened
		// through the JDK's SunMSCAPI provider.
		if (LibPlugin.ON_WIN && !usedAliases.isEmpty()) {
			try {
				KeyStore keyStore = KeyStore.getInstance("Windows-MY", "SunMSCAPI");
				keyStore.load(null, null);
				for (Iterator<String> iterator = usedAliases.iterator(); iterator.hasNext();) {
					String alias = iterator.next();
					try {
						System.out.println("deleting " + alias); //$NON-NLS-1$
						keyStore.deleteEntry(alias);
					} catch (Exception e) {
						logger.log(Level.INFO, "Failed to remove alias " + alias + " from keyStore", e);
					}
					// The alias is removed from the set even when its deletion failed, so each
					// alias is attempted only once; if loading the store fails, the set is kept
					// for a later call.
					iterator.remove();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Failed to load the keyStore", e);
			}
		}
	}

}
