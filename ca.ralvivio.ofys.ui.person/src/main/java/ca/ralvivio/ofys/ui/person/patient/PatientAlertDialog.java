/*
 * Shows an alert message in a small window with a checkbox to remove the alert and a Continuer
 * button, and reports whether the box was ticked. The constructor builds the shell and its
 * widgets. open then sizes, centers and shows the window and waits in UI.waitForWindowToClose. It
 * returns the checkbox state that a listener recorded while the window was up.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientAlertDialog
{

	private Shell dialog;
	private FormToolkit toolkit;

	private MyButton chkDelete;
	private MyLabel lblAlertMessage;
	private String alertMessage;
	/**
	 * Copy of the checkbox state, kept in a field because closing the shell disposes its widgets,
	 * so chkDelete cannot be read once open's wait ends.
	 */
	private boolean isCheck;

	public PatientAlertDialog(final Shell parent, final String message)
	{
		this.alertMessage = message;
		this.isCheck = false;
		createDialog(parent);
	}

	private void createDialog(final Shell parent)
	{
		// No modal style bit is set. CLOSE lets the user shut the window from the title bar, which
		// ends the wait with isCheck at its last toggled value.
		dialog = new Shell(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE);

		final Color white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.linkResourceWithWidgetLife(white, dialog);
		dialog.setBackground(white);
		final FormLayout formLayout = new FormLayout();
		formLayout.marginBottom = 5;
		formLayout.marginTop = 5;
		formLayout.marginLeft = 5;
		formLayout.marginRight = 5;
		formLayout.spacing = 5;
		dialog.setLayout(formLayout);
		toolkit = UI.createToolKit(dialog);
		createChilds(dialog);
	}

	private void createChilds(final Shell parent)
	{
		// SWT.WRAP together with the fixed 400-pixel width below makes long messages break onto
		// more lines instead of widening the window.
		lblAlertMessage = new MyLabel(parent, this.alertMessage, SWT.WRAP, toolkit);
		chkDelete = new MyButton(parent, "Retirer cette alerte.", SWT.CHECK, toolkit);
		final MyButton btnOki = new MyButton(parent, "Continuer", SWT.PUSH, toolkit);

		chkDelete.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				isCheck = chkDelete.getSelection();
			}
		});
		btnOki.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// Closing ends the wait in open; if the box was never ticked, open returns false.
				dialog.close();
			}
		});

		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		formData.width = 400;
		lblAlertMessage.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(lblAlertMessage.getControl(), 10);
		formData.left = new FormAttachment(0);
		chkDelete.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(chkDelete.getControl(), 10);
		// Attached at 100% on the right, so the button sits at the window's right edge below the
		// checkbox.
		formData.right = new FormAttachment(100);
		btnOki.setLayoutData(formData);
	}

	public boolean open()
	{
		// pack runs before centering so that the center is computed from the window's final size.
		dialog.pack();
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
		UI.waitForWindowToClose(dialog);
		return isCheck;
	}
}
