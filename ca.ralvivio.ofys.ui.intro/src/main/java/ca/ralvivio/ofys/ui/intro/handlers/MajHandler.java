/*
 * Command handler that warns, in French, that the application will restart and update, then forces
 * the update through LauncherTool if the user agrees.
 */
package ca.ralvivio.ofys.ui.intro.handlers;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.intro.login.LauncherTool;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class MajHandler  extends AbstractHandler  {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		try {
			MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
			builder.useWarningBundle();
			builder.setMessage("L'application Ofys redémarrera et sera mise à jour à la dernière version disponible.\nSi d'autres applications Ofys sont présentement en fonction, veuillez les fermer avant de continuer."); //$NON-NLS-1$
			builder.setButtonLabels("Continuer", "Annuler"); //$NON-NLS-1$ //$NON-NLS-2$
			// Annuler, at index 1, is the default button. Only a result of 0, from Continuer,
			// starts the update; any other result changes nothing.
			builder.setDefaultButton(1);
			builder.setTitle("Mise à jour"); //$NON-NLS-1$
			int r = builder.buildAndOpen();
			if (r == 0) {
				LauncherTool update = new LauncherTool();
				update.forceUpdate();
			}
		} catch (Exception e) {
			MessageUtil.show(shell, e);
		}
		return null;
	}
	
}
