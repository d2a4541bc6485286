/*
 * Hosts an SWT Browser inside a composite and loads all content by URL. HTML strings and
 * exceptions are turned into HtmlResource objects through HtmlBrowserTools, with the Jetty
 * connector for error pages. Each resource is added to a resource list, and the browser is pointed
 * at its URL. The list is disposed with the composite, so resources pile up until then unless
 * setAndReplaceHtml clears them. The InUIThread variants run directly when called on the UI thread
 * and otherwise block in syncExec. Font size is applied by running a script in the loaded page.
 */
package ca.ralvivio.ofys.ui.controls.browser;

import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.HtmlResource;
import ca.ralvivio.ofys.ui.browser.HtmlResourceList;
import ca.ralvivio.ofys.ui.browser.JettyConnector;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * <p>
 * Simplify the display of a html resource in a browser composite widget.
 * </p>
 *
 * <p>
 * After each page load, it checks the document mode of the browser and logs
 * when it is below 10.
 * </p>
 *
 */
public class BrowserComposite extends FontAwareComposite
{
	private final static Logger logger = Logger.getLogger(BrowserComposite.class.getName());

	private Browser browser;
	/**
	 * Holds every resource shown since the last clear; init's dispose listener disposes it along
	 * with the composite.
	 */
	private HtmlResourceList htmlResourceList;
	/**
	 * When null, each setHtml(String) call gets a fresh name built from the current time.
	 */
	private String htmlResourceName;
	private JettyConnector jettyConnector;
	/**
	 * Base pixel size used by refreshFont; it is public and static, so changing it affects every
	 * instance.
	 */
	public static int fontSize = UI.OS_MAC ? 11 : 15;


	public BrowserComposite(Composite parent, int browserControlStyle)
	{
		super(parent, SWT.NONE);
		jettyConnector = HtmlBrowserTools.getConnector0();
		htmlResourceList = new HtmlResourceList();
		setLayout(new FillLayout());
		// In this form the browser fills the composite directly and takes the caller's style.
		browser = new Browser(this, browserControlStyle);
		// init must come after the browser exists, since it adds a progress listener to it.
		init();
	}


	public BrowserComposite(Composite parent, FormToolkit toolkit)
	{
		super(parent, SWT.NONE);
		jettyConnector = HtmlBrowserTools.getConnector0();
		htmlResourceList = new HtmlResourceList();
		setLayout(new FormLayout());
		// Here the browser sits in a bordered toolkit container, stretched to all four edges by
		// the form attachments, always with SWT.NONE.
		Composite browserContainer = toolkit.createComposite(this, SWT.BORDER);
		browserContainer.setLayout(new FillLayout());
		browser = new Browser(browserContainer, SWT.NONE);
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		browserContainer.setLayoutData(data);
		init();
	}


	/**
	 * Return the current {@link JettyConnector}.
	 *
	 * @return current {@link JettyConnector}
	 */
	public JettyConnector getJettyConnector()
	{
		return (jettyConnector);
	}


	/**
	 * Allow to set a new {@link JettyConnector}.
	 *
	 * @param jettyConnector
	 */
	public void setJettyConnector(final JettyConnector jettyConnector)
	{
		if (jettyConnector == null)
		{
			// Null is refused at once with a NullPointerException naming the parameter.
			throw new NullPointerException("jettyConnector");
		}
		this.jettyConnector = jettyConnector;
	}


	protected void init()
	{
		addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				htmlResourceList.dispose();
			}
		});

		browser.addProgressListener(new ProgressAdapter()
		{

			@Override
			public void completed(ProgressEvent event)
			{
				Object obj = null;
				try
				{
					// documentMode is an Internet Explorer property
					obj = browser.evaluate("return document.documentMode");
					logger.log(Level.INFO, "DOCUMENT MODE: " + obj);

					// A result that is not a Double makes the cast throw, and the catch then logs
					// the value and its class; 9.0 logs the invalid-mode message, while 11.0 logs
					// only the mode.
					Double dc = (Double) obj;
					if (dc!=null && dc<10)
					{
						final String s = "Ce poste est dans un mode document invalide: " + dc;
						logger.log(Level.INFO, s);
					}

				}
				catch (Exception e)
				{
					logger.log(Level.WARNING, "Validation du mode de document a échoué : " + obj + "/" + (obj == null ? null : obj.getClass().getName()));
				}
			}
		});
	}


	/**
	 * Do the following:
	 *
	 *  1. Clean up the HTML resource list
	 *  2. Add a resource reference in the {@link HtmlResourceList}
	 *  3. Update the browser html
	 *
	 * @param htmlResource
	 */
	public void setAndReplaceHtml(final HtmlResource htmlResource)
	{
		// Clearing first leaves only the new resource in the list.
		htmlResourceList.clear();
		htmlResourceList.add(htmlResource);
		// The URL is loaded even if the resource equals one already listed.
		setUrl(htmlResource.getUrl());
	}


	/**
	 * <p>
	 * Set the html page using a {@link HtmlResource}.
	 * </p>
	 *
	 * @param htmlResource
	 */
	public void setHtml(final HtmlResource htmlResource)
	{
		htmlResourceList.add(htmlResource);
		setUrl(htmlResource.getUrl());
	}


	public void setUrl(final String url)
	{
		browser.setUrl(url);
	}


	/**
	 * Off the UI thread this blocks the caller until the error page has been set.
	 */
	public void setHtmlInUIThread(final Exception e)
	{
		if (UI.isCurrentThreadIsUIThread())
		{
			setHtml(e);
		}
		else
		{
			getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					setHtml(e);
				}
			});
		}
	}


	public void setHtml(final Exception e)
	{
		// The error page is built with the current connector and added like any other resource.
		setHtml(HtmlBrowserTools.newErrorTemplateResource(jettyConnector, null, e));
	}


	public void setHtmlInUIThread(final String html)
	{
		if (UI.isCurrentThreadIsUIThread())
		{
			setHtml(html);
		}
		else
		{
			getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					setHtml(html);
				}
			});
		}
	}


	public void setHtml(String html)
	{
		HtmlResource resource = null;
		try
		{
			// Null becomes an empty page rather than an error.
			html = html == null ? "" : html;
			resource = HtmlBrowserTools.newHtmlResource(getResourceName(), null, html);
		}
		catch (Exception e)
		{
			BrowserComposite.logger.log(Level.SEVERE, "Failed to set html in browser", e);
			// The return still lets the finally block run, so this error resource is what gets
			// listed and loaded.
			resource = HtmlBrowserTools.newErrorTemplateResource(e, null);
			return;
		}
		finally
		{
			// Runs on both paths, after success or after the catch.
			htmlResourceList.add(resource);
			browser.setUrl(resource.getUrl());
		}
	}


	protected String getResourceName()
	{
		if (htmlResourceName != null)
		{
			return htmlResourceName;
		}
		// Example: at 12345 ms the name is "html12345", so two calls in the same millisecond share
		// a name.
		return "html" + System.currentTimeMillis();
	}


	public Browser getInnerBrowser()
	{
		return browser;
	}


	@Override
	public boolean setFocus()
	{
		if (browser != null)
		{
			return browser.setFocus();
		}
		else
		{
			return false;
		}
	}


	public Control getControl()
	{
		return this;
	}


	@Override
	public void refreshFont()
	{
		if (browser != null)
		{
			// Example: with fontSize 15 and an increment of 2, the page body is set to 17px; it
			// only acts on a loaded document.
			browser.evaluate("document.body.style.fontSize='" + (fontSize + ResourceGetter.getFontSizeIncrement()) + "px';");
		}
	}


	public String getHtmlResourceName()
	{
		return htmlResourceName;
	}


	public void setHtmlResourceName(final String htmlResourceName)
	{
		this.htmlResourceName = htmlResourceName;
	}


	public void addProgressListener(final ProgressListener listener)
	{
		browser.addProgressListener(listener);
	}


	public boolean execute(final String script)
	{
		return browser.execute(script);
	}


	/**
	 * Script failures reach the caller as SWTException.
	 */
	public Object evaluate(final String script) throws SWTException
	{
		return browser.evaluate(script);
	}

	public static int getFontSize() {
		return fontSize;
	}
}
