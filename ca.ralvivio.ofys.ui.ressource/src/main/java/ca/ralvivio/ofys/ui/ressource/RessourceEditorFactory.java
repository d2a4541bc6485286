/*
 * Opens the resource editor for a resource. An unsaved resource with no id opens as given. A saved
 * one is fetched in full from the server by id, and the response callback opens it. Both paths
 * reach open(IEditorInput), which runs the opening on the SWT display thread.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceCriteria;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

public class RessourceEditorFactory {
	private static final Logger logger = Logger.getLogger(RessourceEditorFactory.class.getName());

	public static void openRessource(final XRessource x) throws ErrorWhileSearchingException {
		if (x == null)
		{
			throw new NullPointerException("id ressource null");
		}
		if (x.id == null)
		{
			// Nouvelle ressource, pas encore sauvegardée
			open(x); //C'est l'editeur qui va finir le travail
		}
		else
		{
			// On a l'id, on va chercher la ressource complète
			{
				// Only the id is set on the criteria used for the lookup.
				final XRessourceCriteria container = new XRessourceCriteria();
				container.id = x.id;
				
				JobCallback callback = null;
				try {
					callback = new JobCallback(Messages.getString("RECHERCHE"),
							DefaultStatusHandler.getInstance()) {
						@SuppressWarnings("unchecked")
						public void responseReceived(ReturnObject response) {
							List<XRessource> lst
								= (List<XRessource> ) response.getObj();
							// The editor opens only when exactly one resource comes back. An
							// empty, missing or multi-item result opens nothing and reports
							// nothing.
							if (lst != null && lst.size() == 1)
							{
								RessourceEditorFactory.open(lst.get(0));
							}
						}
						
						@Override
						public void exception(Exception e) {
							super.exception(e);
						}
					};
					RessourceAccessorClient.getInstance().getRessourceByCriteria(container, Application.get().getGlobalInstances().getSession(), callback);
				} catch (CannotConnectToServerException e) {
					// With no server connection the user is told, a live callback is killed, and
					// the caller gets an ErrorWhileSearchingException.
					MessageUtil.cannotConnectToServerExceptionMsg();
					// callback is still null when the failure came from building it.
					if (callback != null)
					{
						if (!callback.killed())
						{
							callback.kill();
						}
					}
					throw new ErrorWhileSearchingException(e);
				} catch (final Exception e) {
					logger.log(Level.SEVERE, "Erreur", e);
					if (callback != null)
					{
						if (!callback.killed())
						{
							callback.kill();
						}
					}
				}
			}
		}
	}


	protected static void open(XRessource ress) {
		if (ress == null)
		{
			throw new NullPointerException("ressource");
		}
		open(new EditorInput(ress));
	}

	protected static void open(final IEditorInput input) {
		// syncExec runs the opening on the display thread and blocks the caller until it ends, so
		// this can be reached from the server response callback.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					IEditorPart editor = null;
					editor = BaseEditor.openEditor(input, RessourceEditor.class.getName());
					BaseEditor.setActiveEditor(editor);
				} catch (PartInitException e) {
					// An editor that fails to initialize is only logged and printed; nothing is
					// thrown to the caller.
					logger.log(Level.SEVERE, "Erreur", e);
					e.printStackTrace();
				}
			}
		});
	}
}
