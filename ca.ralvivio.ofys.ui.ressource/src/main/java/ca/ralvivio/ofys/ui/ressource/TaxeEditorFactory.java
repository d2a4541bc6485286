/*
 * Opens the tax editor after loading all tax definitions from the server. The response callback
 * wraps the returned list in an XObjectContainer and opens the editor for it on the SWT display
 * thread.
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
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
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

public class TaxeEditorFactory {
	private static final Logger logger = Logger.getLogger(TaxeEditorFactory.class.getName());

	/**
	 * Charge toutes les taxes puis ouvre l'éditeur.
	 * @throws ErrorWhileSearchingException 
	 */
	public static void openTaxeDef() throws ErrorWhileSearchingException {
		JobCallback callback = null;
		try {
			callback = new JobCallback(Messages.getString("RECHERCHE"),
					DefaultStatusHandler.getInstance()) {
				@SuppressWarnings("unchecked")
				public void responseReceived(ReturnObject response) {
					List<XTaxeDef> lst
						= (List<XTaxeDef> ) response.getObj();
					
					// The list is opened as received, so an empty result still opens the editor
					// with no taxes.
					TaxeEditorFactory.open(lst);
				}
				
				@Override
				public void exception(Exception e) {
					super.exception(e);
				}
			};
			RessourceAccessorClient.getInstance().getAllTaxes(Application.get().getGlobalInstances().getSession(), callback);
		} catch (CannotConnectToServerException e) {
			// With no server connection the user is told, a live callback is killed, and the
			// failure is rethrown as ErrorWhileSearchingException.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null)
			{
				if (!callback.killed())
				{
					callback.kill();
				}
			}
			throw new ErrorWhileSearchingException(e);
		} catch (final Exception e) {
			// Other failures are logged and swallowed after a live callback is killed, so no
			// editor opens.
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
	

	/**
	 * All definitions go into one container, which becomes the editor's input object.
	 */
	protected static void open(List<XTaxeDef> s) {
		XObjectContainer x = new XObjectContainer(s);
		
		open(new EditorInput(x));
	}

	protected static void open(final IEditorInput input) {
		// syncExec runs the opening on the display thread and makes the caller wait until it has
		// finished.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try {
					IEditorPart editor = null;
					editor = BaseEditor.openEditor(input, TaxeEditor.class.getName());
					BaseEditor.setActiveEditor(editor);
				} catch (PartInitException e) {
					// A failure to open is logged and printed, not passed back to the caller.
					logger.log(Level.SEVERE, "Erreur", e);
					e.printStackTrace();
				}
			}
		});
	}
}
