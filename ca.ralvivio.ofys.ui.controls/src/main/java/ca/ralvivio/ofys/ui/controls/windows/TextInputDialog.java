/*
 * Lets the user edit one piece of text. Configure it with setParent, setTitle and setText, then
 * call open, which builds a fresh shell and centers it on its parent. Unless waitForWindowToClose
 * is false, open then waits in UI.waitForWindowToClose. OK or Ctrl/Cmd+Enter copies the edited
 * text back and sets ok, while Cancel leaves ok false and text unchanged, so callers check isOk
 * before using getText.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class TextInputDialog {
	private static final String ANNULER = Messages.getString("ANNULER", new String[]{}); 
	private static final String OK      = Messages.getString("OK", new String[]{});

	private String text;
	private String title;
	private boolean ok;
	private Shell dialog;
	/**
	 * When false, open returns right after showing the dialog, and the result has to be read
	 * later.
	 */
	private boolean waitForWindowToClose = true;
	private Shell parent;
	
	public void open() {
		createDialog();
		dialog.pack();
		
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
		
		if (waitForWindowToClose)
			UI.waitForWindowToClose(dialog);
	}

	private void createDialog() {
		// Each open starts from a new shell with ok reset, disposing any earlier shell.
		if (dialog != null && !dialog.isDisposed())
			dialog.dispose();
		
		ok = false;
		dialog = new Shell(parent, SWT.BORDER | SWT.CLOSE | SWT.TITLE);
		dialog.setText(StringUtils.defaultString(getTitle()));

		Color white = ResourceGetter.getColor(255, 255, 255);
		ResourceGetter.linkResourceWithWidgetLife(white, dialog);
		dialog.setBackground(white);
		
		FormToolkit toolkit = UI.createToolKit(dialog);
		
		final TemplateAssistText assistText = new TemplateAssistText(dialog, SWT.WRAP, toolkit);
		assistText.setText(getText());
		assistText.setType(XCompletionProposalType.OTHER);
		ControlDecorator.decorateWithEditProposal(assistText, SWT.LEFT | SWT.TOP);
		assistText.getControl().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Ctrl+Enter, as tested by UI.CTRL, commits the edit; doit = false keeps the Enter
				// from inserting a line break.
				if (UI.CTRL(e) && e.keyCode == SWT.CR) {
					e.doit = false;
					
					text = assistText.getText();
					ok = true;
					close();
				}
			}
		});
		
		// The button label shows the platform's shortcut. This local String shadows the ok field,
		// which is why the button listeners write TextInputDialog.this.ok.
		String ok = OK + " ";
		if (LibPlugin.ON_MAC)
			ok += "(Cmd+Retour)";
		else
			ok += "(Ctrl+Retour)";
		MyButton btnOk = new MyButton(dialog, ok, SWT.PUSH, toolkit);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				text = assistText.getText();
				TextInputDialog.this.ok = true;
				close();
			}
		});
		
		MyButton btnCancel = new MyButton(dialog, ANNULER, SWT.PUSH, toolkit);
		// Cancel does not copy the edited text, so getText still returns the value set before
		// open.
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TextInputDialog.this.ok = false;
				close();
			}
		});

		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.spacing = 5;
		dialog.setLayout(layout);
		
		// The text area is fixed at 500x50. Cancel sits at the right edge below it and OK sits 5
		// px to Cancel's left, both 150 wide.
		FormData data = new FormData();
		data.top    = new FormAttachment(0);
		data.left   = new FormAttachment(0);
		data.width  = 500;
		data.height = 50;
		assistText.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top   = new FormAttachment(assistText.getControl(), 5);
		data.right = new FormAttachment(100, -5);
		data.width  = 150;
		btnCancel.setLayoutData(data);

		data = new FormData();
		data.top   = new FormAttachment(assistText.getControl(), 5);
		data.right = new FormAttachment(btnCancel.getControl(), -5);
		data.width  = 150;
		btnOk.setLayoutData(data);
	}
	
	/**
	 * Sets dialog to null after disposing it, so repeat calls and the next createDialog find no
	 * shell.
	 */
	public void close() {
		if (dialog != null && !dialog.isDisposed()) {
			dialog.dispose();
			dialog = null;
		}
	}
	
	
	public final boolean isOk() {
		return ok;
	}

	public String getText() {
		return this.text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isWaitForWindowToClose() {
		return waitForWindowToClose;
	}

	public void setWaitForWindowToClose(boolean waitForWindowToClose) {
		this.waitForWindowToClose = waitForWindowToClose;
	}

	public Shell getParent() {
		return parent;
	}

	public void setParent(Shell parent) {
		this.parent = parent;
	}
}
