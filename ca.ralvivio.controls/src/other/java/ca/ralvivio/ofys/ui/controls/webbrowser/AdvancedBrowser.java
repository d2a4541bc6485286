/*
 * Shows an HTML string in a modal, resizable browser dialog with OK and Cancel buttons and reports
 * how it was closed. open builds the widgets, sizes and centres the shell on its parent, then
 * blocks in UI.waitForWindowToClose until the shell is gone. Any navigation to a location other
 * than about:blank stores that location in html and acts as OK, so once open returns a caller
 * reads isOkPressed and getHtml to learn which link was followed. Escape or Enter in the browser
 * acts as Cancel.
 */
package ca.ralvivio.ofys.ui.controls.webbrowser;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AdvancedBrowser {

	private static final String ANNULER = Messages.getString("ANNULER");
	private static final String OK = Messages.getString("OK");
	private final Shell dialog;
	/**
	 * Only onOk sets this to true and onCancel resets it, so closing the shell from its title bar
	 * leaves the last value in place.
	 */
	private boolean okPressed = false;
	/**
	 * Starts as the HTML given to the constructor and is overwritten with the target location when
	 * the page navigates.
	 */
	String html = "";

	public AdvancedBrowser(Shell parent, String htmls) {
		this.dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.dialog.setText("Mod\ufffdles posologiques");
		this.html = htmls;
	}

	/**
	 * A RuntimeException while building or waiting ends open quietly and leaves okPressed as it
	 * was.
	 */
	public void open() {
		try {
			createDialog(this.dialog);			
			this.dialog.setSize(770, 650);
			UI.centerComposite(this.dialog, this.dialog.getParent());
			this.dialog.open();

			UI.waitForWindowToClose(this.dialog);
		} catch (RuntimeException e) {
		}
	}

	private void createDialog(Composite parent) {
		final FormToolkit toolkit = UI.createToolKit(parent);
		Browser browser = new Browser(parent, 2048);
		browser.addLocationListener(new AdvancedLocationListener());
		
		browser.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Both keys take the cancel path, so Enter does not confirm.
				if ((e.keyCode == SWT.ESC) || (e.keyCode == SWT.CR)) AdvancedBrowser.this.onCancel();
			}
			
		});
		
		MyButton btnOk = new MyButton(parent, OK, SWT.PUSH, toolkit);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AdvancedBrowser.this.onOk();
			}
		});

		MyButton btnCancel = new MyButton(parent, ANNULER, SWT.PUSH, toolkit);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				AdvancedBrowser.this.onCancel();
			}
		});

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);

		parent.setLayout(new FormLayout());

		FormData data = new FormData();
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		btnCancel.setLayoutData(data);

		data = new FormData();
		// OK sits 5 pixels left of Cancel, both on the bottom edge, and the browser fills
		// everything above Cancel.
		data.right = new FormAttachment(btnCancel.getControl(), -5);
		data.bottom = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(btnCancel.getControl());
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		browser.setLayoutData(data);
		
		// With a null html the browser stays empty.
		if (this.html != null)
			browser.setText(this.html);
	}

	/**
	 * Disposing the shell is what lets the wait in open return; the flag is set first so it is
	 * already true when the caller checks it.
	 */
	void onOk() {
		 try{
			 Thread.sleep(200);
		 }
		 catch(InterruptedException e){
		 }
		this.okPressed = true;
		try {
			this.dialog.dispose();
		} catch (Exception e) {
		 
		}
	}

	void onCancel() {
		this.okPressed = false;
		try {
			this.dialog.dispose();
		} catch (Exception e) {
		}
	}

	public boolean isOkPressed() {
		return this.okPressed;
	}

	public final String getHtml() {
		return this.html;
	}

	public final void setHtml(String html) {
		this.html = html;
	}
	
	class AdvancedCloseWindowListener implements CloseWindowListener {
		public void close(WindowEvent event) {
			// Closes the shell that holds the browser which raised the event.
			Browser browser = (Browser)event.widget;
			Shell shell = browser.getShell();
			shell.close();
		}
	}
	
	private class AdvancedLocationListener implements LocationListener {
		public void changing(LocationEvent event) {
			AdvancedBrowser.this.html = event.location.replace("%20", " ").replaceAll("file:///", "");
			if (!AdvancedBrowser.this.html.equals("about:blank")) {
				AdvancedBrowser.this.onOk();
			}
		}

		public void changed(LocationEvent event) {

		}
	}

}
