/*
 * Editor that hosts an SWT browser showing the local dashboard.html page and gives that page two
 * JavaScript-callable functions. One answers true to any call. The other opens a URL, or a block
 * of HTML content wrapped in a generated local page, in the desktop browser, with SWT's
 * Program.launch as the fallback. The editor holds no editable data and no accessor, so its dirty
 * checks and data hooks are empty or return constant values.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.browser.BrowserComposite;
import ca.ralvivio.ofys.ui.controls.webbrowser.AdvancedBrowser;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class DashboardEditor extends BaseEditor {

	private BrowserComposite browser;
	boolean isMacBigSurPlus = false;


	/**
	 * Sets isMacBigSurPlus by comparing os.version with "10.15" as strings, and compareTo must be
	 * at least 1. For example, "11.2" qualifies because its second character '1' exceeds '0' by 1,
	 * while "10.15" itself gives 0 and does not.
	 */
	public DashboardEditor() {
		String osName = System.getProperty("os.name");
		String osVersion = System.getProperty("os.version");

		if (osName.startsWith("Mac") && osVersion.compareTo("10.15") >= 1) {
			isMacBigSurPlus = true;
		}

	}

	/**
	 * advancedBrowser is disposed only when it is set and not already disposed, before the base
	 * editor is disposed.
	 */
	public void dispose() {
		if (advancedBrowser != null && !advancedBrowser.isDisposed()) {
			advancedBrowser.dispose();
		}
		super.dispose();
	}

	@Override
	public boolean isDataDirty() {
		return false;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public String getEditorTitle() {
		return Messages.getString("DASHBOARD");
	}

	@Override
	public void initDataOverride() {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (input instanceof EditorInput) {
			EditorInput editorInput = (EditorInput)input;
			if (editorInput.getDataObject() == null) {
				input = new EditorInput(new DashboardData());
			}
		}
		super.init(site, input);
	}

	@Override
	public void createPartControl(Composite parent) {
		browser = new BrowserComposite(parent, SWT.NONE);
		browser.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				System.out.println("browser disposed");
			}
		});
		// Both JavaScript functions are bound to the inner browser before the URL is set, so the
		// page can call them from its first load; the page must use these exact names, including
		// the spelling openExternalBroswer.
		new EmbededBrowser(browser, "EmbededBrowser");

		new OpenExternalBrowser(browser, "openExternalBroswer");
		browser.setUrl(HtmlBrowserTools.getUrl("/dashboard/resources/dashboard.html", null));


		/**
		 * Defines a fill layout that stacks all children ontop of each other filling all available space.
		 */
		parent.setLayout(
				new FillLayout());
	}

	@Override
	public void createMyControl(Composite parent) {
	}



	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return null;
	}

	@Override
	public void showDataObject() {
	}  

	@Override
	public void setFocus() {
		// browser exists only after createPartControl has run.
		browser.setFocus();
	}

	@Override
	public void setToolBarStatus() {
	}

	@Override
	public Image getEditorTitleImage() {
		return null;
	}

	public class EmbededBrowser extends BrowserFunction {
		/**
		 * Answers true to any call, whatever its arguments.
		 */
		public EmbededBrowser(BrowserComposite browser, String name) {
			super(browser.getInnerBrowser(), name);
		}

		public Object function (Object[] arguments) {
			return true;
		}
	}

	protected AdvancedBrowser advancedBrowser = null;

	public class OpenExternalBrowser extends BrowserFunction {
		public OpenExternalBrowser(BrowserComposite browser, String name) {
			super(browser.getInnerBrowser(), name);
		}

		/**
		 * Acts only on exactly one argument, which must be a String. Text starting with "http",
		 * which includes https, is opened as a URL in the desktop browser; anything else is
		 * treated as HTML content. Returns true in every case, including when nothing was opened.
		 */
		public Object function (Object[] arguments) {
			if (arguments != null && arguments.length == 1) {
				String s = (String)arguments[0];
				if (s.startsWith("http")) {
					// URL externe!
					try {
						Desktop.getDesktop().browse(new URI(s));
					} catch (IOException | URISyntaxException | UnsupportedOperationException e) {
						// When java.awt.Desktop cannot browse or the URL is malformed, SWT's
						// Program.launch hands the string to the OS.
						Program.launch(s);
					}
				} else {
					// wrap the content in a temporary html page and open it
					String htmlPage = "html" + System.currentTimeMillis();

					// The content is stored as an HTML resource named after the current time in
					// milliseconds, which gives a new name for each call unless two calls share a
					// millisecond; its URL is then opened the same way.
					HtmlResource htmlResource = HtmlBrowserTools.getOrCreateHtmlResource(htmlPage, null, s, false);
					String url = htmlResource.getUrl();

					try {
						Desktop.getDesktop().browse(new URI(url));
					} catch (IOException | URISyntaxException | UnsupportedOperationException e) {
						Program.launch(url);
					}
				}

			}
			return true;
		}

		private boolean openModuleConnectAndCloseIt(String s) {
			if (s.startsWith("http") && s.contains("module/connect/index")) {
				TimerTask tt = new TimerTask() {
					public void run() {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								advancedBrowser.hide();
							}
						});									
					}
				};
				Timer timer = new Timer();
				timer.schedule(tt, 500);
				return false;
			}
			return true;
		}


	}

}
