/*
 * Modal disclaimer window that shows read-only, wrapped text on a white background with Accepter
 * and Refuser buttons. The constructor creates the shell and gets the white colour, which a
 * dispose listener releases once the shell is disposed. open builds the layout, centres the shell
 * on its parent and runs its own event loop until the shell is disposed, so it blocks the caller.
 * isOkPressed then tells whether Accepter closed it; Refuser and the close box both leave it
 * false, since only ok sets the flag.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.controls.Messages;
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

public class DisclaimerDialog {

	private final Shell dialog;
	/**
	 * The shell and the text share this colour, so nothing may use it after the shell is disposed.
	 */
	final Color white;
	private boolean okPressed = false;

	public DisclaimerDialog(Composite parent) {

		dialog = new Shell(parent.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		dialog.setText(Messages.getString("AVERTISSEMENT"));
		white = ResourceGetter.getColor(255, 255, 255);
		dialog.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				ResourceGetter.dispose(white);

			}
		});

	}

	/**
	 * A RuntimeException while building or running is logged and open returns, with okPressed
	 * false unless ok had already run.
	 */
	public void open(String disclaimer) {

		try {
			createDialog(dialog, disclaimer);
			dialog.setSize(350, 450);
			if (dialog.getParent() != null)
				UI.centerComposite(dialog, dialog.getParent());
			dialog.open();
			final Display display = dialog.getDisplay();
			// When no event is pending the thread sleeps until the next one; the loop ends once
			// close disposes the shell.
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}

		} catch (RuntimeException e) {
			Log.severe("Erreur", e);
		}

	}

	private void createDialog(Composite parent, String disclaimer) {

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);
		parent.setBackground(white);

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

		final Text txtDisclaimer = new Text(parent, SWT.MULTI | SWT.V_SCROLL
				| SWT.BORDER | SWT.WRAP);
		txtDisclaimer.setBackground(white);
		txtDisclaimer.setEditable(false);
		txtDisclaimer.setText(disclaimer);

		FormData data;

		data = new FormData();
		// Cancel sits 5 pixels in from the bottom-right corner and OK 5 pixels to its left, each
		// 100 pixels wide; the text fills everything from the top down to OK.
		data.bottom = new FormAttachment(100, -5);
		data.right = new FormAttachment(100, -5);
		data.width = 100;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100, -5);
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
	 * The flag is set before closing so it is already true when the loop in open ends.
	 */
	protected void ok() {
		okPressed = true;
		dialog.close();
	}

	protected void cancel() {
		dialog.close();
	}

	public boolean isOkPressed() {
		return okPressed;
	}
}
