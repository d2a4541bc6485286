/*
 * Shows a specific error message for DSQ read timeouts and hands every other status to the default
 * handler.
 */
package ca.ralvivio.ofys.ui.dsq;

import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;

import org.eclipse.swt.widgets.Shell;

public class DsqStatusHandler implements IStatusHandler {
	private final Shell shell;

	public DsqStatusHandler(Shell shell) {
		this.shell = shell;
	}

	@Override
	public State handle(IStatus status) {
		if (!status.isOkToProceed()) {
			String message = status.getMessage();
			// Only a status that is not ok and whose message contains the socket read-timeout text
			// is handled here; the user is told the server answered too slowly and asked to retry,
			// and HANDLED is returned.
			if ((message != null) && message.contains("Caused by: java.net.SocketTimeoutException: Read timed out")) {
				message = "L'appel au DSQ a échoué car le serveur DSQ a mis trop de temps à répondre.\n"
						+ "Veuillez refaire l'appel. Si le problème persiste, contactez LOGIDEV.";
				MessageUtil.errorMsg(this.shell, message);
				return IStatusHandler.State.HANDLED;
			}
		}

		// Statuses that are ok, and failures without the timeout text, go to DefaultStatusHandler.
		return DefaultStatusHandler.getInstance().handle(status);
	}
}
