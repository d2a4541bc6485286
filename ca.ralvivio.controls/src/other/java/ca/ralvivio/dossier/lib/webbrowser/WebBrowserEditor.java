/*
 * Shows HTML produced by the editor input, which must implement IHtmlRenderer, in a browser that
 * fills the editor area. createMyControl() must run before load(), because load() drives the
 * browser it creates. load() asks the input for HTML, passing the note when one was given, and
 * then either navigates to a file or renders the text directly. A file shown this way is deleted
 * when the browser is disposed. Saving, cancelling, logging and printing do nothing here.
 */
package ca.ralvivio.dossier.lib.webbrowser;

import ca.ralvivio.dossier.lib.BaseSubEditor;
import ca.ralvivio.dossier.lib.IHtmlRenderer;
import ca.ralvivio.dossier.lib.IPrintable;
import ca.ralvivio.dossier.lib.LibPlugin;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class WebBrowserEditor extends BaseSubEditor implements IPrintable {
	public Browser brwEncounter;
	public String html = "";
	protected int style;
	protected FocusListener focusListener;
	/**
	 * When non-null, the note is passed to the renderer along with style.
	 */
	protected Object note = null;

	@Override
	public boolean validControls() {
		// Always reports the controls as not valid.
		return false;
	}

	public WebBrowserEditor(int style) {
		this.style = style;
	}

	public WebBrowserEditor(int style, Object note) {
		this.style = style;
		this.note = note;
	}

	@Override
	public void createMyControl(Composite parent) {
		this.canScroll = false;
		setPartName("Browser");
		parent.setLayout(new FormLayout());
		this.brwEncounter = new Browser(parent, SWT.NONE);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.bottom = new FormAttachment(100, -1);
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);
		this.brwEncounter.setLayoutData(data);
	}

	@Override
	protected void dirtyChanged(boolean dirty) {
	}

	/**
	 * Holds only one listener; a later call replaces the earlier one. It is notified at the end of
	 * each load().
	 */
	public void addFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}

	@Override
	public boolean doSave() {
		return false;
	}

	@Override
	public void doCancel() {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void load() {
		if (this.note != null)
			this.html = (((IHtmlRenderer) getEditorInput()).getHtml(style,
					note));
		else
			this.html = ((IHtmlRenderer) getEditorInput()).getHtml(style);
		final String htmlText = this.html;
		// A result such as "ON_MAC:report.html" becomes MEDOFFICE_HOME + "report.html". The text
		// after the first colon is taken as a file name under that directory.
		if (htmlText.startsWith("ON_MAC")) {
			this.brwEncounter.setUrl(LibPlugin.MEDOFFICE_HOME
					+ htmlText.substring(htmlText.indexOf(":") + 1));
			this.brwEncounter.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent arg0) {
					new File(LibPlugin.MEDOFFICE_HOME
							+ htmlText.substring(htmlText.indexOf(":") + 1))
							.delete();
				}
			});
		} else if (htmlText.endsWith("html")) {
			this.brwEncounter.setUrl(htmlText);
			this.brwEncounter.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent arg0) {
					new File(htmlText).delete();
				}
			});
		} else {
			// Anything else is rendered as literal HTML markup.
			this.brwEncounter.setText(htmlText);
		}
		if (this.focusListener != null) {
			// The listener is called with a null event, so it must not read the event.
			this.focusListener.focusGained(null);
		}
	}

	public String getHtml() {
		return this.html;
	}

	@Override
	public void doLog(String msg) {
	}

	@Override
	public void print() {
	}

	@Override
	public void quickPrint() {
	}
}
