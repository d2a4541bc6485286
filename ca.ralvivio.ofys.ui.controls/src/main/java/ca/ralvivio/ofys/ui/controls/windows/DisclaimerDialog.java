/*
 * Shows a notice in a modal, resizable shell as read-only wrapping text, with Accept and Refuse
 * buttons. open() builds the controls, sizes the shell to 350 by 450, centres it and runs its own
 * event loop until the shell is disposed. Only Accept sets okPressed; Refuse just closes the
 * shell. The caller reads isOkPressed once open() returns. The white background colour is released
 * when the shell is disposed.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Fenetre permettant d'afficher en disclaimer (note) a l'utilisateur
 * 
 */
public class DisclaimerDialog {
	private Shell dialog;
	private Color white;
	/**
	 * Stays false unless Accept is pressed, so Refuse and closing through the title bar both read
	 * as refused.
	 */
	private boolean okPressed = false;

	/**
	 * Construit une nouvelle fentre
	 * 
	 * @param parent
	 */
	public DisclaimerDialog(Composite parent) {
		this.dialog = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.dialog.setText(Messages.getString("AVERTISSEMENT"));
		this.white = ResourceGetter.getColor(255, 255, 255);
		// Centres a 250 by 350 area on the display, e.g. (1920 - 250) / 2 = 835 across; open()
		// then resizes the shell and recentres it on the parent.
		this.dialog.setLocation(((parent.getDisplay().getBounds().width - 250) / 2), (parent.getDisplay().getBounds().height - 350) / 2);
		this.dialog.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				ResourceGetter.dispose(white);
			}
		});
	}

	/**
	 * Ouvre
	 */
	public void open(String disclaimer) {
		try {
			createDialog(dialog, disclaimer);
			this.dialog.setSize(350, 450);
			if (this.dialog.getParent() != null)
				UI.centerComposite(dialog, this.dialog.getParent());
			dialog.open();
			Display display = dialog.getDisplay();
			// Local event loop: open() does not return until the shell has been disposed.
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (RuntimeException e) {
			// Runtime errors are logged and open() returns, with okPressed left as it was.
			Log.severe("Erreur", e);
		}
	}

	/**
	 * Cree les controles a l'interieur
	 * 
	 * @param parent
	 * @param disclaimer
	 */
	private void createDialog(Composite parent, String disclaimer) {
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;

		parent.setLayout(layout);
		parent.setBackground(this.white);

		Button btnOk = new Button(parent, SWT.PUSH);
		btnOk.setText(Messages.getString("ACCEPTER"));
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				ok();
			}

		});

		Button btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText(Messages.getString("REFUSER"));
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				cancel();
			}
		});

		Text txtDisclaimer = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		txtDisclaimer.setBackground(this.white);
		txtDisclaimer.setEditable(false);
		txtDisclaimer.setText(disclaimer);

		FormData data = new FormData();
		data.bottom = new FormAttachment(100, -5);
		data.right = new FormAttachment(100, -5);
		data.width = 100;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100, -5);
		// Refuse sits in the bottom-right corner and Accept 5 px to its left, each 100 px wide;
		// the text fills the space above Accept.
		data.right = new FormAttachment(btnCancel, -5);
		data.width = 100;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(btnOk);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtDisclaimer.setLayoutData(data);
	}

	/**
	 * Valider
	 */
	protected void ok() {
		this.okPressed = true;
		this.dialog.close();
	}

	/**
	 * Annuler
	 */
	protected void cancel() {
		this.dialog.close();
	}

	/**
	 * @return the okPressed
	 */
	public boolean isOkPressed() {
		return okPressed;
	}
}
