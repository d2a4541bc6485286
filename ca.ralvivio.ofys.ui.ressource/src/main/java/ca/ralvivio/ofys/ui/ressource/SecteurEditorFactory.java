/*
 * Fetches every sector asynchronously for the current session. The callback wraps the list in an
 * XObjectContainer and EditorInput, then opens and activates SecteurEditor on the UI thread
 * through Display.syncExec. A connection failure shows a message, kills the callback and is
 * rethrown as ErrorWhileSearchingException. Any other exception is logged and swallowed.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.RessourceAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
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

public class SecteurEditorFactory {


	private static final Logger logger = Logger.getLogger(SecteurEditorFactory.class.getName());


	public static void openSecteurs() throws ErrorWhileSearchingException {
		JobCallback callback =null;
		try {
			callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {

				@SuppressWarnings("unchecked")
				@Override
				public void responseReceived(ReturnObject response) {
					List<XSecteur> lst = (List<XSecteur>)response.getObj();
					// Runs when the response arrives, so the editor opens only after the fetch
					// completes.
					SecteurEditorFactory.open(lst);

				}

				@Override
				public void exception(Exception e) {
					super.exception(e);
				}
			};

			RessourceAccessorClient.getInstance().getAllSecteur(Application.get().getGlobalInstances().getSession(), callback);


		}catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
			throw new ErrorWhileSearchingException(e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Erreur", e);
			if (callback != null && !callback.killed()) {
				callback.kill();
			}
		}
	}

	protected static void open(List<XSecteur> s) {
		XObjectContainer x = new XObjectContainer(s);
		open(new EditorInput(x));
	}

	protected static void open(final IEditorInput input) {
		// syncExec blocks the calling thread until the editor is opened on the display thread.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				try {
					IEditorPart editor = null;
					editor = BaseEditor.openEditor(input, SecteurEditor.class.getName());
					BaseEditor.setActiveEditor(editor);
				} catch (PartInitException e) {
					logger.log(Level.SEVERE, "Erreur", e);
					e.printStackTrace();
				}

			}
		});
	}

}
