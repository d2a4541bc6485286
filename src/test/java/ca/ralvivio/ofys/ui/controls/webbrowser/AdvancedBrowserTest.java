package ca.ralvivio.ofys.ui.controls.webbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.BundleContext;

import com.sun.net.httpserver.HttpServer;

/**
 * An HTML template opens in the browser dialog: its page shows until the user picks a link, whose
 * address the dialog answers; a template that is an address shows that page the same way.
 */
public class AdvancedBrowserTest
{
	private HttpServer server;

	private Shell shell;

	/** The page's text when it showed, "" when it never did. */
	private String shown;

	@Before
	public void setUp() throws Exception
	{
		// no framework here: the fonts' Platform.inDebugMode() reads its properties (none set)
		final Field context = PlatformActivator.class.getDeclaredField("context");
		context.setAccessible(true);
		context.set(null, Proxy.newProxyInstance(BundleContext.class.getClassLoader(), new Class<?>[] { BundleContext.class }, (p, m, a) -> null));
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		this.server.createContext("/", x -> {
			final byte[] b = "<html><body>Canevas posologique <a id='l' href='/choix?1,2'>1 x 2</a></body></html>".getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		this.server.start();
		this.shell = new Shell(Display.getDefault());
	}

	@After
	public void tearDown()
	{
		this.shell.dispose();
		this.server.stop(0);
	}

	@Test
	public void htmlTemplateShowsUntilALinkIsPicked()
	{
		final AdvancedBrowser dialog = new AdvancedBrowser(this.shell, "<html><body>Canevas <a id='l' href='http://127.0.0.1/choix?3,4'>3 x 4</a></body></html>");
		assertEquals("http://127.0.0.1/choix?3,4", pick(dialog));
		assertTrue(this.shown, this.shown.contains("Canevas"));
	}

	@Test
	public void addressTemplateShowsItsPageUntilALinkIsPicked()
	{
		final String base = "http://127.0.0.1:" + this.server.getAddress().getPort();
		assertEquals(base + "/choix?1,2", pick(new AdvancedBrowser(this.shell, base + "/canevas.html")));
		assertTrue(this.shown, this.shown.contains("Canevas posologique"));
	}

	@Test
	public void keptWindowShowsTheAddressPage()
	{
		final AdvancedBrowser window = new AdvancedBrowser(this.shell, "http://127.0.0.1:" + this.server.getAddress().getPort() + "/canevas.html", true);
		window.open();
		waitForPage(window, false);
		while (this.shown == null)
		{
			if (!Display.getDefault().readAndDispatch())
			{
				Display.getDefault().sleep();
			}
		}
		assertTrue(this.shown, this.shown.contains("Canevas posologique"));
	}

	/** Opens the dialog, clicks the page's link once the page shows, and answers the chosen address. */
	private String pick(final AdvancedBrowser dialog)
	{
		waitForPage(dialog, true);
		dialog.open();
		return dialog.isOkPressed() ? dialog.getHtml() : null;
	}

	/** Sets shown once the page shows (then clicks its link if asked), or after 10 s; cancels the dialog then. */
	private void waitForPage(final AdvancedBrowser dialog, final boolean click)
	{
		final Display display = Display.getDefault();
		this.shown = null;
		display.timerExec(200, new Runnable()
		{
			private int tries = 50;

			@Override
			public void run()
			{
				if (dialog.browser == null || dialog.browser.isDisposed())
				{
					return;
				}
				final Object page = dialog.browser.isVisible() ? dialog.browser.evaluate("return document.getElementById('l') ? document.body.innerText : ''") : "";
				if (String.valueOf(page).contains("Canevas"))
				{
					AdvancedBrowserTest.this.shown = String.valueOf(page);
					if (click)
					{
						dialog.browser.execute("document.getElementById('l').click()");
					}
				}
				else if (--this.tries > 0)
				{
					display.timerExec(200, this);
				}
				else
				{
					AdvancedBrowserTest.this.shown = "";
					dialog.onCancel();
				}
			}
		});
	}
}
