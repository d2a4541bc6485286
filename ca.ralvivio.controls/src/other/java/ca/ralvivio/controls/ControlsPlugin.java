/*
 * Eclipse UI plug-in activator that also keeps process-wide state in static fields: the shared
 * instance, user name, client code, version, OS flags and the current list of professionals. The
 * constructor stores the instance so static helpers reach it through getDefault, start creates the
 * dialog settings that getSettings returns, and stop saves them. Helpers resolve strings from a
 * resource bundle with the key as fallback, detect right-clicks, delete files while showing
 * optional message boxes on the UI thread, and open editors on the active page, reusing or closing
 * existing ones when many are open.
 */
package ca.ralvivio.controls;

import ca.ralvivio.dossier.lib.BaseEditor;
import ca.ralvivio.dossier.lib.Dialog;
import ca.ralvivio.dossier.lib.IBaseEditor;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.dossier.lib.Messages;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IProfessionnal;
import ca.ralvivio.ofys.ui.library.file.IDialogSettings3;
import ca.ralvivio.ofys.ui.library.file.MyDialogSettings;

import java.io.File;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ControlsPlugin extends AbstractUIPlugin {

	// The shared instance.
	public static ControlsPlugin plugin;

	// Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * Lowercased Eclipse platform OS string; only ON_LINUX uses it, while ON_MAC and ON_WIN test
	 * the os.name system property instead.
	 */
	public static final String OS = Platform.getOS().toLowerCase();
	public static String codeClient = "unknown clientcode";
	public static String userName = System.getProperty("user.name");
	/**
	 * Copied once at class load, so a later setUserName changes userName but leaves loggedUserName
	 * as it was.
	 */
	public static String loggedUserName = userName;

	public static String version = "unknown";

	private MyDialogSettings settings;

	protected static IStatusHandler statusHandler = new JustLogStatusHandler();

	/**
	 * Case-insensitive substring test, so any os.name containing "mac" makes this true.
	 */
	public static final boolean ON_MAC = System.getProperty("os.name").toLowerCase().indexOf("mac")>-1;
	public static final boolean ON_WIN = System.getProperty("os.name").toLowerCase().indexOf("win")>-1;
	public static final boolean ON_LINUX = (OS).indexOf("linux")>-1;
	public static final boolean ON_MAC_OR_LINUX = ON_MAC||ON_LINUX;

	/**
	 * Ends with a slash so callers can append a file name directly.
	 */
	public static final String MEDOFFICE_HOME =
		System.getProperty("user.home")+"/.medoffice/";

	// Professionnels traitants du dossier courant
	private static List<IProfessionnal> professionnals;

	/**
	 * The constructor. Create a plugin instance and load the resource bundle.
	 */
	public ControlsPlugin() {
		super();
		// Must run before any static helper that calls getDefault, such as getResourceString or
		// deleteFile, since they dereference this instance.
		plugin = this;

		try {
			resourceBundle = ResourceBundle.getBundle("ca.ralvivio.intro.IntroPluginResources");
		} catch (MissingResourceException e) {
			// A null bundle is tolerated: getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
	}

	public static ResourceBundle getImageResourceBundle(){
		// The bundle is looked up on every call and not cached here; a missing bundle throws
		// MissingResourceException to the caller.
		return ResourceBundle.getBundle("examples_images");
	}

	public static void setLstIProfTraitant(List<IProfessionnal> prof){
		professionnals = prof;
	}
	public static List<IProfessionnal> getLstIProfTraitant(){
		return professionnals;
	}
	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Settings exist only after start, so getSettings returns null before activation.
		settings = new MyDialogSettings(".settings", "", "root");
		System.out.println("ControlsPlugin started");
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Settings are written before the bundle is stopped by the superclass.
		settings.save();
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ControlsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = ControlsPlugin.getDefault().getResourceBundle();
		try {
			// With no bundle, or a key absent from it, the key itself comes back, e.g. "title"
			// yields "title".
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	public static IWorkbenchPage getActivePage(){
		IWorkbenchPage page = null;
		final IWorkbench win = PlatformUI.getWorkbench();
		// Each link of the chain is checked, so this returns null when there is no active window
		// or page instead of throwing.
		if (win!=null && win.getActiveWorkbenchWindow()!=null && win.getActiveWorkbenchWindow().getActivePage()!=null){
			page = win.getActiveWorkbenchWindow().getActivePage();
		}
		return page;
	}

	public static boolean rightClick(MouseEvent e){

		// Button 3 or a Ctrl+button-1 click count as right-clicks; the mask test also matches when
		// other modifiers such as Shift are held with Ctrl.
		if (e.button == 3
				|| (e.button == 1 && (e.stateMask & SWT.CTRL)==SWT.CTRL))
			return true;
		return false;
	}

	/**
	 * @return Returns the name.
	 */
	public final static String getUserName() {
		return userName;
	}
	/**
	 * @param userName1 The name to set.
	 */
	public final static void setUserName(final String userName1) {
		userName = userName1;
	}
	/**
	 * @return Returns the codeClient.
	 */
	public final static String getCodeClient() {
		return codeClient;
	}
	/**
	 * @param codeClient1 The codeClient to set.
	 */
	public final static void setCodeClient(final String codeClient1) {
		codeClient = codeClient1;
	}
	/**
	 * @return Returns the version.
	 */
	public final static String getVersion() {
		return version;
	}
	/**
	 * @param version1 The version to set.
	 */
	public final static void setVersion(final String version1) {
		version = version1;
	}

	public IDialogSettings3 getSettings(){
		return settings;
	}

	/**
	 * These labels are resolved once, at class initialisation, from the "LibPlugin." keys of
	 * Messages.
	 */
	private static final String AVERTISSEMENT = Messages.getString("LibPlugin.AVERTISSEMENT"); //$NON-NLS-1$
	private static final String UN_GRAND_NOMBRE_DEDITEURS_SONT_OUVERTS_ET_NON_SAUVEGARDES = Messages.getString("LibPlugin.UN_GRAND_NOMBRE_DEDITEURS_SONT_OUVERTS_ET_NON_SAUVEGARDES"); //$NON-NLS-1$
	private static final String DEMANDE_DEFFACEMENT_DE_ = Messages.getString("LibPlugin.DEMANDE_DEFFACEMENT_DE_"); //$NON-NLS-1$
	static final String LE_FICHIER_NEXISTE_PAS = Messages.getString("LibPlugin.LE_FICHIER_NEXISTE_PAS"); //$NON-NLS-1$
	static final String OK = Messages.getString("LibPlugin.OK"); //$NON-NLS-1$
	static final String VOUS_NAVEZ_PAS_LES_PRIVILEGES = Messages.getString("LibPlugin.VOUS_NAVEZ_PAS_LES_PRIVILEGES"); //$NON-NLS-1$
	static final String CAUSES_POSSIBLES_CE_FICHIER = Messages.getString("LibPlugin.CAUSES_POSSIBLES_CE_FICHIER"); //$NON-NLS-1$
	static final String LE_FICHIER_NA_PU_ETRE_EFFACE = Messages.getString("LibPlugin.LE_FICHIER_NA_PU_ETRE_EFFACE"); //$NON-NLS-1$
	static final String IL_SAGIT_POSSIBLEMENT_DUN_PROBLEME = Messages.getString("LibPlugin.IL_SAGIT_POSSIBLEMENT_DUN_PROBLEME"); //$NON-NLS-1$
	/**
	 *
	 * @param fileName
	 * @param showMsg
	 *                   1 = On affiche un message si le fichier n'existe pas
	 *                   2 = On affiche les messages d'erreurs d'effacement
	 *                   autre = On n'affiche rien
	 * @return true si le fichier a ete efface ou n'existait pas
	 */
	static public boolean deleteFile(final String fileName, final int showMsg){
		final File file = new File(fileName);
		final boolean fileExists = file.exists();
		// A mutable holder, because the anonymous Runnables can only capture final variables yet
		// must report the result.
		final Dialog.BooleanObjet isDeleted = new Dialog.BooleanObjet(false);
		final String titreMsg = DEMANDE_DEFFACEMENT_DE_+fileName+"'";


		// A missing file counts as deleted and the method returns true; only showMsg 1 shows a
		// notice.
		if (!fileExists){
			// syncExec blocks until the Runnable has run on the UI thread, so isDeleted is settled
			// before the return below.
			Display.getDefault().syncExec(new Runnable(){
				public void run(){
					final Shell shell = ControlsPlugin.getDefault().getShell();
					if (showMsg==1 && shell!=null && !shell.isDisposed()){
						final MsgBox msg = new MsgBox(shell,titreMsg,LE_FICHIER_NEXISTE_PAS,null);
						msg.setButtonLabels(new String []{OK});
						msg.open();
					}
				}
			});
			isDeleted.setValue(true);
		}

		else{
			Display.getDefault().syncExec(new Runnable(){
				public void run(){
					final Shell shell = ControlsPlugin.getDefault().getShell();
					// A read-only file is not deleted at all and the result stays false; the
					// message appears only for showMsg 2.
					final boolean canModify = file.canWrite();
					if (!canModify){
						if (showMsg==2 && shell!=null && !shell.isDisposed()){
							final MsgBox msg = new MsgBox(shell,titreMsg,VOUS_NAVEZ_PAS_LES_PRIVILEGES,CAUSES_POSSIBLES_CE_FICHIER);
							msg.setButtonLabels(new String []{OK});
							msg.open();
						}
					}
					else{
						// File.delete reports failure as false rather than throwing, which drives
						// the error message below.
						isDeleted.setValue(file.delete());

						//Est ce que le fichier existe encore?

						if (!isDeleted.booleanValue() && showMsg==2 && shell!=null && !shell.isDisposed()){
							final MsgBox msg = new MsgBox(shell,titreMsg,LE_FICHIER_NA_PU_ETRE_EFFACE,IL_SAGIT_POSSIBLEMENT_DUN_PROBLEME);
							msg.setButtonLabels(new String []{OK});
							msg.open();
						}
					}
				}
			});
		}
		// Example: a missing file with showMsg 0 returns true with no dialog; an existing writable
		// file returns whatever File.delete returned.
		return isDeleted.booleanValue();
	}

	/**
	 * Returns null when there is no active page, when input is null, or when an existing editor is
	 * reused; only a newly opened editor is returned.
	 */
	public IEditorPart openEditor(IEditorInput input,String editorId) throws PartInitException{
		final IWorkbenchPage page = ControlsPlugin.getActivePage();
		IEditorPart reusableEditorResultat = null;
		IEditorPart reusableEditorScan = null;

		if (page!=null)
		{
			// Pruning only starts once at least five editors are open.
			if (page.getEditorReferences()!=null && page.getEditorReferences().length >= 5){
				int i = 0;

				// References are re-read on each pass because closing changes the array; after a
				// close, i is not advanced since the next editor shifts into slot i. Example: with
				// 7 editors and clean ones at the front, closing stops as soon as 5 remain.
				while (page.getEditorReferences().length >= 6 && i<page.getEditorReferences().length){
					final IEditorPart editor = page.getEditorReferences()[i].getEditor(false);
					// getEditor(false) does not restore editors that were never instantiated;
					// these come back null and are skipped.
					if (editor == null){
						i++;
						continue;
					}
					// The scan stops at the first Resultat or Scan editor, which become reuse
					// candidates and are never closed here.
					if (editor.getClass().getName().equals("ca.ralvivio.dossier.encounter.ui.resultat.ResultatEditor")){
						reusableEditorResultat = editor;
						break;
					}

					else if (editor.getClass().getName().equals("ca.ralvivio.scan.ui.singleview.ScanSingleViewEditor")){
						reusableEditorScan = editor;
						break;
					}
					else{
						// Editors with unsaved changes are kept open and stepped over.
						if (editor.isDirty()==false){
							page.closeEditor(editor,true);
							continue;
						}
					}
					i++;
				}

				// The warning needs more than six editors left, so exactly six after pruning shows
				// nothing.
				if (reusableEditorResultat==null && page.getEditorReferences().length>6){
					final MessageBox msg = new MessageBox(this.getShell(), SWT.OK);
					msg.setText(AVERTISSEMENT);
					msg.setMessage(UN_GRAND_NOMBRE_DEDITEURS_SONT_OUVERTS_ET_NON_SAUVEGARDES);
					msg.open();
				}
			}

			// This search runs whatever the editor count, but only when the requested id is the
			// Resultat editor.
			if (reusableEditorResultat == null && editorId.equals("ca.ralvivio.dossier.encounter.ui.resultat.ResultatEditor")){
				for (int i=0;i<page.getEditorReferences().length;i++){
					final IEditorPart editor = page.getEditorReferences()[i].getEditor(false);
					if (editor != null && editor.getClass().getName().equals("ca.ralvivio.dossier.encounter.ui.resultat.ResultatEditor")){
						reusableEditorResultat = editor;
						break;
					}
				}
			}

			if (reusableEditorScan == null && editorId.equals("ca.ralvivio.scan.ui.singleview.ScanSingleViewEditor")){
				for (int i=0;i<page.getEditorReferences().length;i++){
					final IEditorPart editor = page.getEditorReferences()[i].getEditor(false);
					if (editor != null && editor.getClass().getName().equals("ca.ralvivio.scan.ui.singleview.ScanSingleViewEditor")){
						reusableEditorScan = editor;
						break;
					}
				}
			}

			// A null input opens nothing and returns null.
			if (input != null){

				//On doit verifier si on ne peut pas recycler un editorPart existant

				if (reusableEditorResultat != null){
					((BaseEditor)reusableEditorResultat).setEditorInput(input);
					// The found editor is given the new input in place and activated; a Resultat
					// candidate is tried before a Scan candidate.
					page.activate(reusableEditorResultat);
					return null;
				}
				else if (reusableEditorScan != null){
					((BaseEditor)reusableEditorScan).setEditorInput(input);
					page.activate(reusableEditorScan);
					return null;
				}
				else
					return page.openEditor(input,editorId);
			}
		}
		return null;
	}

	/**
	 * Reuses the first clean editor whose class name equals editorId, giving it the new input,
	 * activating and refreshing it; otherwise a new editor is opened.
	 */
	public IEditorPart openSameEditor(IEditorInput input,String editorId) throws PartInitException{
		IEditorPart editor = null;
		final IWorkbenchPage page = ControlsPlugin.getActivePage();
		if (page != null && page.getEditorReferences()!=null){
			try{
				for (int i=0;i<page.getEditorReferences().length;i++){
					final IEditorPart theEditor = page.getEditorReferences()[i].getEditor(false);
					if (theEditor != null && editorId.equals(theEditor.getClass().getName())
						&& theEditor.isDirty()==false){
							editor = theEditor;
							// editor is already assigned here, so if init or doRefresh throws,
							// this editor is still returned and no new one is opened.
							theEditor.init((IEditorSite)theEditor.getSite(), input);
							page.activate(theEditor);
							((IBaseEditor)theEditor).doRefresh(null);
							break;
						}
				}
			}
			catch(final Exception e){
				// The exception is only logged, not rethrown.
				LibPlugin.log("error", e); //$NON-NLS-1$
			}
		}

		if (editor == null && page!=null){
			editor = page.openEditor(input,editorId);
		}

		return editor;
	}

	/**
	 * Cached from the first call that finds an active window and never refreshed, which is why
	 * callers such as deleteFile test isDisposed.
	 */
	private Shell shell = null;
	public Shell getShell(){
		// Stays null, and returns null, while there is no active workbench window.
		if (shell == null && PlatformUI.getWorkbench().getActiveWorkbenchWindow()!=null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		return shell;
	}

}
