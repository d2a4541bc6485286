/*
 * Shows either HTML content or a web address in a borderless modal shell, with a browser above OK
 * and Cancel buttons. The constructors only create the shell and store the content. open() builds
 * the widgets, sizes and centres the shell, and, unless keepIt is set, blocks until the shell is
 * disposed. onOk and onCancel record okPressed, then either hide the shell (keepIt) or dispose it.
 * Callers read isOkPressed and getHtml afterwards. The browser exists only after open(), so show()
 * and setText need open() to have run first.
 */
package ca.ralvivio.ofys.ui.controls.webbrowser;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

/**
 * Fenêtre permettant d'afficher des formulaires posologiques
 * 
 */
public class AdvancedBrowser {
	/**
	 * Both labels are looked up once, when the class loads, through Messages.
	 */
	private static final String ANNULER = Messages.getString("ANNULER");
	private static final String OK = Messages.getString("OK");
	private final Shell dialog;

	private boolean okPressed = false;
	private String text = null;
	private String html = null;
	private String url = null;

	/**
	 * When true, OK and Cancel hide the shell instead of disposing it, and open() returns without
	 * waiting. No location listener is added, and the Cancel button is collapsed and hidden.
	 */
	private boolean keepIt = false;

	/**
	 * Constructeur
	 * 
	 * @param parent Controle parent affiche
	 * @param htmls Contenu HTML ou URL a afficher
	 * @param keepIt !!!Controle de la fenetre et du browser
	 */
	public AdvancedBrowser(Shell parent, String htmls, boolean keepIt) {
		// keepIt is assigned after the shell is built, which still works because it is first read
		// in open().
		this(parent, htmls);
		this.keepIt = keepIt;
	}

	/**
	 * Constructeur
	 * 
	 * @param parent Controle parent affiche
	 * @param htmls Contenu HTML ou URL a afficher
	 */
	public AdvancedBrowser(Shell parent, String htmls) {
		this.dialog = new Shell(parent, SWT.PRIMARY_MODAL | SWT.RESIZE | SWT.NO_TRIM);
		this.dialog.setText("Canevas posologiques");
		// Centres a 400 by 300 area on the display, e.g. (1920 - 400) / 2 = 760 and (1080 - 300) /
		// 2 = 390; open() later resizes the shell and recentres it on the parent.
		this.dialog.setLocation(((parent.getDisplay().getBounds().width - 400) / 2), (parent.getDisplay().getBounds().height - 300) / 2);

		text = htmls;
	}

	public boolean isDisposed() {
		if (dialog.isDisposed() && browser.isDisposed())
			return true;
		return false;
	}

	public void hide() {
		dialog.setVisible(false);
	}

	public void show() {
		// Relies on the browser created in createDialog, so open() must have been called before
		// show().
		browser.update();
		dialog.setVisible(true);
	}

	public void open() {
		try {
			createDialog(dialog);
			dialog.setSize(900, 800);
			UI.centerComposite(dialog, dialog.getParent());
			dialog.open();
			// With keepIt, control returns at once so the caller can hide and show the same window
			// later; otherwise this waits until onOk or onCancel disposes it.
			if (!keepIt)
				UI.waitForWindowToClose(dialog);
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Created in createDialog and null until open() runs.
	 */
	Browser browser = null;

	/**
	 * Cree la fenetre
	 * 
	 * @param parent
	 */
	private void createDialog(Composite parent) {
		final FormToolkit toolkit = UI.createToolKit(parent);

		browser = new Browser(parent, SWT.BORDER);

		// Without keepIt, a navigation away from the page shown ends the dialog through onOk.
		if (!keepIt)
			browser.addLocationListener(new AdvancedLocationListener());

		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				System.out.println("browser in AdvancedBrowser is disposed");
			}
		});

		browser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ESC || e.keyCode == SWT.CR) {
					onCancel();
				}
			}
		});

		MyButton btnOk = new MyButton(parent, OK, SWT.PUSH, toolkit);
		btnOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onOk();
			}
		});
		MyButton btnCancel = new MyButton(parent, ANNULER, SWT.PUSH, toolkit);
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				onCancel();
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
		// With keepIt, Cancel gets zero width and is hidden, and OK attaches to its left edge with
		// no gap, so OK sits alone in the bottom-right corner.
		data.width = keepIt ? 0 : MyButton.getStandardButtonWidth();
		btnCancel.setLayoutData(data);
		btnCancel.setVisible(!keepIt);

		data = new FormData();
		data.right = new FormAttachment(btnCancel.getControl(), keepIt ? 0 : -5);
		data.bottom = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		// The browser fills the area from the top down to the top of the button row.
		data.bottom = new FormAttachment(btnCancel.getControl());
		data.left = new FormAttachment(0, 0);
		data.right = new FormAttachment(100, 0);

		browser.setLayoutData(data);

		// The content given to the constructor can only be loaded now that the browser exists.
		setText(text);
	}

	/**
	 * valider
	 */
	void onOk() {
		try {
			// Waits 200 ms before recording the choice; an interrupt just ends the wait early.
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		okPressed = true;
		try {
			// Disposing the shell is what releases waitForWindowToClose in open(); hiding it keeps
			// both widgets reusable through show().
			if (keepIt)
				dialog.setVisible(false);
			else
				dialog.dispose();
		} catch (Exception e) {
		}
	}

	public void dispose() {
		if (browser != null && !browser.isDisposed())
			browser.dispose();
		if (dialog != null && !dialog.isDisposed())
			dialog.dispose();
	}

	/**
	 * cancel
	 */
	void onCancel() {
		okPressed = false;
		try {
			if (keepIt)
				dialog.setVisible(false);
			else
				dialog.dispose();
		} catch (Exception e) {
		}
	}

	/**
	 * @return the okPressed
	 */
	public boolean isOkPressed() {
		return okPressed;
	}

	/**
	 * @return the html
	 */
	final public String getHtml() {
		return html;
	}

	final public void setText(String html) {
		if (html != null) {
			if (html.toLowerCase().startsWith("http")) {
				this.url = html;
				this.html = null;
				browser.setText("");
				browser.setUrl(url);
			} else {
				this.html = html;
				this.url = null;
				browser.setUrl("about:blank");
				browser.setText(this.html);
			}
		}
	}

	/**
	 * @param html the html to set
	 */
	final public void setHtml(String html) {
		// Only changes the value getHtml returns; the browser's content is left untouched.
		this.html = html;
	}

	class AdvancedCloseWindowListener implements CloseWindowListener {
		/**
		 * Closes the whole shell that holds the browser raising the event.
		 */
		public void close(WindowEvent event) {
			Browser browser = (Browser) event.widget;
			Shell shell = browser.getShell();
			shell.close();
		}
	}

	private class AdvancedLocationListener implements LocationListener {
		public AdvancedLocationListener() {
		}

		public void changing(LocationEvent event) {
			html = event.location.replace("%20", " ").replaceAll("file:///", "");
			// about:blank and the address given to the dialog do not end it. Any other target does,
			// and getHtml() then returns it.
			if (!html.equals("about:blank") && !event.location.equals(url))
				onOk();
		}

		public void changed(LocationEvent event) {
		}
	}
}
