package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public final class Dialog {

	/**
	 * Mutable holder so the anonymous Runnable can hand back a result through a final local.
	 */
	public static class BooleanObjet {
		private boolean value = false;

		public BooleanObjet(boolean initial) {
			value = initial;
		}

		public boolean booleanValue() {
			return value;
		}

		public boolean isValue() {
			return value;
		}

		public void setValue(boolean value) {
			this.value = value;
		}
	}

	private Dialog() {
	}

	/**
	 * Afficher un message d'alerte
	 * 
	 * @param shell
	 *            Fenêtre
	 * @param titre
	 *            Titre du message d'alerte
	 * @param sMsg
	 *            Message
	 */
	public static void infoAlert(final Shell shell, final String titre, final String sMsg) {
		// syncExec runs the dialog on the UI thread and waits for it, so this works from any
		// thread and returns only after the dialog closes.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openInformation(shell, titre, sMsg);
			}
		});
	}

	/**
	 * Afficher un message d'alerte
	 * 
	 * @param shell
	 *            Fenêtre
	 * @param sMsg
	 *            Message
	 */
	public static void infoAlert(final Shell shell, final String sMsg) {
		Dialog.infoAlert(shell, Messages.getString("INFORMATION"), sMsg);
	}

	/**
	 * Afficher un message d'alerte
	 * 
	 * @param shell
	 *            Fenêtre
	 * @param titre
	 *            Titre du message d'alerte
	 * @param sMsg
	 *            Message
	 */
	public static void warningAlert(final Shell shell, final String titre, final String sMsg) {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(shell, titre, sMsg);
			}
		});
	}

	/**
	 * Afficher un message d'alerte
	 * 
	 * @param shell
	 *            Fenêtre
	 * @param sMsg
	 *            Message
	 */
	public static void warningAlert(final Shell shell, final String sMsg) {
		Dialog.warningAlert(shell, Messages.getString("ATTENTION"), sMsg);
	}

	/**
	 * Afficher un message d'alerte demandant une validation (OUI, NON) (BOUTONS PEUVENT ETRE
	 * COMPRIS)
	 * 
	 * @param shell
	 *            Fenêtre
	 * @param titre
	 *            Titre du message d'alerte
	 * @param sMsg
	 *            Message
	 */
	public static boolean onAlert(final Shell shell, final String titre, final String sMsg) {
		// Starts false, so false is returned unless the question sets a value.
		final BooleanObjet rep = new BooleanObjet(false);
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// openQuestion returns true only for the affirmative button.
				rep.setValue(MessageDialog.openQuestion(shell, titre, sMsg));
			}
		});
		return rep.booleanValue();
	}

	/**
	 * Afficher un message d'alerte demandant une validation (OUI, NON) (BOUTONS PEUVENT ETRE
	 * COMPRIS)
	 * 
	 * @param shell
	 *            Fenêtre
	 * @param sMsg
	 *            Message
	 */
	public static boolean onAlert(Shell shell, String sMsg) {
		return Dialog.onAlert(shell, Messages.getString("QUESTION"), sMsg);
	}
}
