/*
 * Stand-in for the outside Chromium-based browser program ("ofys-chrome", cefsimple) that the
 * program downloads and launches for its web dashboard (CefHandler, DashboardPlugin): a small SWT
 * window with a Browser (WebKitGTK here) that shows the page of the --url= it is given, the address
 * on top. The other arguments (--enable-media-stream, --lang=xx) are accepted and not used.
 * Built by the build into target/product/browser/ and installed by start.sh where CefHandler looks
 * for the program.
 */
package ca.ralvivio.ofys.stubbrowser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class Main
{
	private Main()
	{
	}

	public static void main(final String[] args)
	{
		String url = "about:blank";
		for (final String a : args)
		{
			if (a.startsWith("--url="))
			{
				url = a.substring("--url=".length());
			}
		}
		System.out.println("ofys-browser: " + url);
		final Display display = new Display();
		final Shell shell = new Shell(display);
		shell.setText("Ofys - " + url);
		shell.setLayout(new GridLayout(1, false));
		final Text address = new Text(shell, SWT.BORDER | SWT.READ_ONLY);
		address.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		address.setText(url);
		final Browser browser = new Browser(shell, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		browser.addLocationListener(org.eclipse.swt.browser.LocationListener.changedAdapter(e -> {
			if (e.top)
			{
				address.setText(e.location);
				shell.setText("Ofys - " + e.location);
			}
		}));
		browser.setUrl(url);
		shell.setSize(1200, 850);
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
	}
}
