/*
 * Static helpers that show JFace information, warning and yes/no dialogs. Each call runs through
 * Display.getDefault().syncExec, so it may be made from any thread and blocks until the user
 * closes the dialog. The two-argument forms take their title from Messages.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.controls.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Classe utilitaire de boites de dialogues toutes simples..
 *
 */
public final class Dialog {

	/**
	 * Mutable boolean holder that lets the yes/no answer leave the anonymous Runnable, which can
	 * only capture final locals.
	 */
	public static class BooleanObjet {
		private boolean value = false;

		public BooleanObjet(boolean b) {
			this.value = b;
		}

		public boolean booleanValue() {
			return this.value;
		}

		public boolean isValue() {
			return this.value;
		}

		public void setValue(boolean value) {
			this.value = value;
		}

	}

	private Dialog() {
		// classe utilitaire
	}

	public static void infoAlert(final Shell shell, final String titre, final String sMsg) {
		Display.getDefault().syncExec(new Runnable() {
			/** {@inheritDoc} */
			@Override
			public void run() {
				MessageDialog.openInformation(shell, titre, sMsg);
			}
		});
	}
	
	public static void infoAlert(Shell shell, String sMsg) {
		infoAlert(shell, Messages.getString("INFORMATION"), sMsg);
	}
	
	public static void warningAlert(final Shell shell, final String titre,
			final String sMsg) {
		Display.getDefault().syncExec(new Runnable() {
			/** {@inheritDoc} */
			@Override
			public void run() {
				MessageDialog.openWarning(shell, titre, sMsg);
			}
		});
	}
	

	public static void warningAlert(Shell shell, String sMsg) {
		warningAlert(shell, Messages.getString("ATTENTION"), sMsg);
	}
	
	/**
	 * Returns true when the user answers yes, and false for no or when the dialog is dismissed.
	 */
	public static boolean onAlert(final Shell shell, final String titre, final String sMsg) {
		final BooleanObjet rep = new BooleanObjet(false);
		Display.getDefault().syncExec(new Runnable() {
			/** {@inheritDoc} */
			@Override
			public void run() {
				rep.setValue(MessageDialog.openQuestion(shell, titre, sMsg));
			}
		});
		
		// syncExec has already returned here, so rep holds the answer.
		return rep.booleanValue();
	}

	public static boolean onAlert(Shell shell, String sMsg) {
		return onAlert(shell, Messages.getString("QUESTION"), sMsg);
	}
	
}
