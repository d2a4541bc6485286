/*
 * Multi-page editor for preferences. It adds pages according to the user's rights and fetches the
 * preferences container from the server. It also pushes saved preferences back into the session.
 * initDataOverride sends the request, and the callback queues initializeCompleteDataObject on the
 * SWT display thread, which then enables the container's listeners. After a save, the session's
 * client preferences and the user's preferences are replaced with the container's.
 */
package ca.ralvivio.ofys.ui.preferences;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PreferencesAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPreferencesContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ICancelablePart;
import ca.ralvivio.ofys.ui.controls.ISaveablePart;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class PreferencesMultiEditor extends BaseMultiEditor implements ISaveablePart, ICancelablePart {
	private static final Logger logger = Logger.getLogger(PreferencesMultiEditor.class.getName());

	/**
	 * Index given to setPageText and setPageImage for the page just added. It must be incremented
	 * after each addPage so titles and images stay aligned with the page order.
	 */
	private int iNextPage = 0 ;
	
	private MainPreferencesEditor mainPreferencesEditor ;
	/**
	 * Stays null unless the user has the import or the export right.
	 */
	private ImportExportPreferencesEditor importExportPreferencesEditor ;

	public PreferencesMultiEditor() {

	}

	public XPreferencesContainer getPreferencesContainer() {
		return (XPreferencesContainer)((EditorInput)getEditorInput()).getCompleteDataObject();
	}
	
	@Override
	public void createMyPages() throws PartInitException {
	
		boolean userIsAdminOrInfodata = false ;
		// With no session, or without PREFERENCES_GLOBAL, no page is added at all.
		if(Application.get().getGlobalInstances().getSession() != null && Application.get().getGlobalInstances().hasRight(XRight.PREFERENCES_GLOBAL)){
			userIsAdminOrInfodata = true ;
		}
		
		if(userIsAdminOrInfodata){
		
			this.mainPreferencesEditor = new MainPreferencesEditor(this);
			addPage(mainPreferencesEditor, getEditorInput());
			setPageText(iNextPage, Messages.getString("GLOBALE"));
			setPageImage(iNextPage, ResourceGetter.getImage("images/pen.gif"));
			iNextPage++;
			
			// Checked only inside the global-right branch. A user with only an import or export
			// right gets no pages.
			if(Application.get().getGlobalInstances().hasRight(XRight.IMPORT_PATIENT) || Application.get().getGlobalInstances().hasRight(XRight.EXPORT_PATIENT)){
				this.importExportPreferencesEditor = new ImportExportPreferencesEditor(this);
				addPage(importExportPreferencesEditor, getEditorInput());
				setPageText(iNextPage, Messages.getString("GmfPreferencesEditor.IMPORTATION/EXPORTATION"));
				setPageImage(iNextPage, ResourceGetter.getImage("images/pen.gif"));
				iNextPage++;
			}
		}
		
	}


	@Override
	public void setToolBarStatus() {
		
	}
	
	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return PreferencesAccessorClient.getInstance();
	}

	@Override
	public void initDataOverride() {
		// Mettre a jour le objet
		if(((EditorInput) getEditorInput()).getDataObject() instanceof XPreferencesContainer){
			JobCallback callBack =  new JobCallback(DefaultStatusHandler.getInstance()) {

				public void responseReceived(ReturnObject response) {
					
					// asyncExec queues initialization on the display thread, and responseReceived
					// returns without waiting for it.
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							initializeCompleteDataObject((EditableDataObject) response.getObj());
						}
					});

					
				}
			};
			try {
				// Requests the container by this editor's unique key for the current session; the
				// answer arrives through callBack.
				PreferencesAccessorClient.getInstance().getPreferencesContainer(getUniqueKey(),
						Application.get().getGlobalInstances().getSession(), callBack);
			} catch (CannotConnectToServerException e1) {
				MessageUtil.cannotConnectToServerExceptionMsg();
				// On any failure, the callback is killed so it handles no later response. A
				// connection failure shows a message, and any other error is logged at SEVERE.
				callBack.kill();
			}catch (Exception e1) {
				callBack.kill();
				logger.log(Level.SEVERE, "Erreur", e1);
			}
		}
	}

	@Override
	public boolean isDataDirty() {
		// Dirty state comes entirely from the container's own flag.
		return getPreferencesContainer().isDirty();
	}


	/**
	 * On force l'icone de la tete de page a mettre l'icone standart
	 */
	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/Heart-icon32.png");
	}

	@Override
	public String getEditorTitle() {
		// Debug mode shows the base class title; otherwise the localized PREFERENCES string is
		// shown.
		if( Application.get().getGlobalInstances().inDebugMode())
			return super.getEditorTitle();
		else
			return Messages.getString("PREFERENCES");
	}

	
	@Override
	public void saved() {
		// The base save handling runs first. Then the session receives the container's client and
		// user preferences, so session-based reads such as the record-number length see the saved
		// values.
		super.saved();
		Application.get().getGlobalInstances().getSession().setClientPreferences(getPreferencesContainer().getClientPreferences());
		Application.get().getGlobalInstances().getSession().getUser().setUserPreferences(getPreferencesContainer().getUserPreferences());
	}

	@Override
	public void initializeCompleteDataObject(EditableDataObject completeDataObject) {
		super.initializeCompleteDataObject(completeDataObject);
		// Listeners are enabled only after base initialization, and a null object is skipped.
		if(completeDataObject != null){
			completeDataObject.setListenerEnabled(true);
		}
	}

	
}
