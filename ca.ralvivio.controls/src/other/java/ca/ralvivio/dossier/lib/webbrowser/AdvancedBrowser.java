/*
 * Shows HTML in an embedded browser inside a modal dialog with Ok and Annuler buttons. open()
 * builds the controls, then runs its own event loop, so it returns only once the dialog is
 * disposed. Any navigation away from the initial page replaces html with the target location and
 * counts as Ok. Once open returns, callers read isOkPressed() and getHtml(). Releasing Escape or
 * Enter in the browser, or the page closing its window, closes the dialog without setting
 * okPressed.
 */
package ca.ralvivio.dossier.lib.webbrowser;

import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AdvancedBrowser {
	private final Shell dialog;
	private boolean okPressed = false;
	/**
	 * At first this holds the HTML to display. After a navigation it holds the cleaned target
	 * location instead, which is what getHtml() then returns.
	 */
	String html = "";

	public AdvancedBrowser(Shell parent, String htmls) {
		this.dialog = new Shell(parent.getDisplay(), SWT.DIALOG_TRIM | SWT.RESIZE
				| SWT.APPLICATION_MODAL);
		this.dialog.setText("Mod\ufffdles posologiques");
		UI.centerComposite(this.dialog, parent);
		this.html = htmls;
	}

	public void open() {
		try {
			createDialog(this.dialog);
			this.dialog.setSize(770, 650);
			UI.centerComposite(this.dialog, this.dialog.getShell());
			this.dialog.open();
			Display display = this.dialog.getDisplay();
			// Blocks the caller until the shell is disposed. Each close path (onOk, onCancel, the
			// close-window listener) calls Shell.close(), which disposes the shell and ends this
			// loop.
			while (!this.dialog.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (RuntimeException re) {
			LibPlugin.log("Erreur", re);
		}
	}

	private void createDialog(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getShell().getDisplay());
		toolkit.setBackground(LibPlugin.white);
		parent.setBackground(LibPlugin.white);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);
		parent.setLayout(new FormLayout());
		Browser browser = new Browser(parent, SWT.BORDER);
		browser.addCloseWindowListener(new AdvancedCloseWindowListener());
		browser.addLocationListener(new AdvancedLocationListener());
		browser.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent arg0) {
			}

			@Override
			public void keyReleased(KeyEvent keyEvent) {
				// The check runs on key release, so a key held down closes nothing until it is let
				// go. Both keys cancel, leaving okPressed false.
				if (keyEvent.keyCode == SWT.ESC || keyEvent.keyCode == SWT.CR) {
					onCancel();
				}
			}
		}
		);
		MyButton btnOk = new MyButton(parent, "Ok", SWT.PUSH, toolkit);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onOk();
			}
		});
		MyButton btnCancel = new MyButton(parent, "Annuler", SWT.PUSH, toolkit);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				onCancel();
			}
		});
		// Cancel is pinned to the bottom-right corner, Ok sits 5 pixels to its left, and the
		// browser fills all the space above Cancel.
		FormData data = new FormData();
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnCancel.setLayoutData(data);
		data = new FormData();
		data.right = new FormAttachment(btnCancel.getControl(), -5);
		data.bottom = new FormAttachment(100);
		data.width = MyButton.STANDARD_BUTTON_WIDTH;
		btnOk.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(btnCancel.getControl());
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		browser.setLayoutData(data);
		// With a null html the browser stays empty.
		if (this.html != null) {
			browser.setText(this.html);
		}
	}

	void onOk() {
		try {
			// Pauses 200 ms before marking Ok and closing. An interrupt only cuts the pause short.
			Thread.sleep(200);
		} catch (InterruptedException ie) {
		}
		this.okPressed = true;
		this.dialog.close();
	}

	void onCancel() {
		this.dialog.close();
	}

	public boolean isOkPressed() {
		return this.okPressed;
	}

	/**
	 * Handles a window close started by the page itself, such as a script calling close. It closes
	 * the dialog as a cancel.
	 */
	class AdvancedCloseWindowListener implements CloseWindowListener {

		@Override
		public void close(WindowEvent arg0) {
			Browser browser = (Browser) arg0.widget;
			browser.getShell().close();
		}
	}

	class AdvancedLocationListener implements LocationListener {

		@Override
		public void changed(LocationEvent arg0) {
		}

		@Override
		public void changing(LocationEvent event) {
			AdvancedBrowser.this.html = event.location.replace("%20", " ")
					.replaceAll("file:///", "");
			// Any navigation other than the initial blank page is taken as a selection
			if (!AdvancedBrowser.this.html.equals("about:blank")) {
				onOk();
			}
		}
	}

	public final String getHtml() {
		return this.html;
	}

	public final void setHtml(String html) {
		this.html = html;
	}
}
