/*
 * Bundle life cycle for the browser plug-in. On start it builds three anonymous adapters and
 * registers the web application with Application: web-socket sends go to SonarWS, PDF and image
 * viewer resources go to HtmlBrowserTools, and the public URL comes from the Jetty server. It then
 * starts Sonar. Stop runs in reverse order: Sonar first, then Jetty, then the platform, and
 * finally the shared instance is cleared. Jetty is never started in start itself; only
 * restartJetty calls startJetty, using this bundle's own context.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.convert.IConvertProcessor;
import ca.ralvivio.ofys.client.gson.GsonDelegate;
import ca.ralvivio.ofys.client.web.core.IServerRequestHandler;
import ca.ralvivio.ofys.client.web.core.IWebApplication;
import ca.ralvivio.ofys.client.web.core.IWebResource;
import ca.ralvivio.ofys.client.web.core.IWebResourcesDelegate;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.IWebSocketDelegate;
import ca.ralvivio.ofys.client.web.core.IWebSocketFilter;
import ca.ralvivio.ofys.client.web.core.WebSocketResponse;
import ca.ralvivio.ofys.ui.browser.sonar.SonarDispatcher;
import ca.ralvivio.ofys.ui.browser.sonar.SonarWS;
import ca.ralvivio.util1.ProviderR;

import java.io.IOException;
import java.net.URL;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.browser"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	public Activator() {
	}

	public void stopJetty() {
		HtmlBrowserTools.stopJetty();
	}
	
	/**
	 * Stops before starting, so a server that is already running is shut down before a new one is
	 * launched with this bundle's context.
	 */
	public void restartJetty() {
		HtmlBrowserTools.stopJetty();
		HtmlBrowserTools.startJetty(getBundle().getBundleContext());
	}
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned before the adapters are built because webApp.restart reaches this instance
		// through getDefault rather than through a captured reference.
		plugin = this;

		// Every send is handed to SonarWS with the caller's filter unchanged.
		final IWebSocketDelegate webSocketDelegate = new IWebSocketDelegate() {

			@Override
			public void send(IWebSocketFilter filter, ProviderR<String> msgDelegate) {
				SonarWS.send(filter, msgDelegate);
			}

			@Override
			public void send(IWebSocketFilter filter, String msg) {
				SonarWS.send(filter, msg);
			}

			@Override
			public void send(IWebSocketFilter filter, WebSocketResponse wsResponse) {
				// A WebSocketResponse is not sent as it is; it is wrapped in a GsonDelegate and
				// then goes through the same SonarWS call as a message provider.
				SonarWS.send(filter, new GsonDelegate(wsResponse));
			}

			@Override
			public IWebSocketChannel get(IWebSocketFilter filter) {
				return SonarWS.get(filter);
			}
			
		};
		
		// Each method forwards to the HtmlBrowserTools call of the same name. Several calls pass
		// null for the extra argument that HtmlBrowserTools takes.
		final IWebResourcesDelegate webResourcesDelegate = new IWebResourcesDelegate() {

			@Override
			public IWebResource newHtmlPdfViewerResource(String resourceName, byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
				return HtmlBrowserTools.newHtmlPdfViewerResource(resourceName, pdf, allowPrinting, recentViewer);
			}
			
			@Override
			public boolean hasHtmlPdfViewerResource(String resourceName) {
				return HtmlBrowserTools.hasHtmlPdfViewerResource(resourceName, null);
			}
			
			@Override
			public boolean hasHtmlImageViewerResource(String resourceName) {
				return HtmlBrowserTools.hasHtmlImageViewerResource(resourceName);
			}
			
			@Override
			public IWebResource getOrCreateImageViewerResource(String resourceName, byte[] data) throws IOException {
				return HtmlBrowserTools.getOrCreateImageViewerResource(resourceName, data);
			}
			
			@Override
			public IWebResource getOrCreateHtmlPdfViewerResource(String resourceName, byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
				return HtmlBrowserTools.getOrCreateHtmlPdfViewerResource(resourceName, pdf, allowPrinting, recentViewer);
			}
			
			@Override
			public IWebResource getOrCreateHtmlPdfResource(String resourceName, byte[] pdf) throws IOException {
				return HtmlBrowserTools.getOrCreateHtmlPdfResource(resourceName, null, pdf);
			}
			
			@Override
			public IWebResource getImageViewerResource(String resourceName) {
				return HtmlBrowserTools.getImageViewerResource(resourceName, null);
			}

			@Override
			public IWebResource getHtmlPdfViewerResource(String resourceName) {
				return HtmlBrowserTools.getHtmlPdfViewerResource(resourceName, null);
			}

			@Override
			public IWebResource getHtmlPdfResource(String resourceName) {
				return HtmlBrowserTools.getHtmlPdfResource(resourceName, null);
			}

			@Override
			public IWebResource newHtmlPdfResource(String resourceName, byte[] pdf) throws IOException {
				return HtmlBrowserTools.newHtmlPdfResource(resourceName, null, pdf);
			}

			@Override
			public IWebResource newHtmlPdfViewerResource(byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
				return HtmlBrowserTools.newHtmlPdfViewerResource(pdf, allowPrinting, recentViewer);
			}

			@Override
			public IWebResource newHtmlPdfResource(byte[] pdf) throws IOException {
				return HtmlBrowserTools.newHtmlPdfResource(pdf);
			}
			
		};
		
		final IWebApplication webApp = new IWebApplication() {

			@Override
			public URL getPublicURL() {
				return HtmlBrowserTools.getJettyURL();
			}

			@Override
			public IWebSocketDelegate getWebSocketDelegate() {
				return webSocketDelegate;
			}

			@Override
			public IConvertProcessor getConvertProcessor() {
				// Looked up on every call rather than captured, so it follows whatever convert
				// processor Application holds at that moment.
				return Application.get().getConvertProcessor();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void restart() {
				Activator.getDefault().restartJetty();
			}

			@Override
			public IWebResourcesDelegate getWebResourcesDelegate() {
				return webResourcesDelegate;
			}

			@Override
			public IServerRequestHandler getServerRequestHandler() {
				// This application offers no request handler, so any caller that asks for one gets
				// an exception.
				throw new UnsupportedOperationException();
			}
		};
		// Registered before Sonar starts, so the web application is already in place when Sonar
		// begins.
		Application.get().setWebApplication(webApp);
		
		SonarDispatcher.startSonar();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Sonar is stopped before Jetty, and both are stopped before the platform stop runs.
		SonarDispatcher.getInstance().stopSonar();
		HtmlBrowserTools.stopJetty();
		super.stop(context);
		// Cleared last; after this, getDefault returns null, and a restart through the registered
		// web application would fail.
		plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
}
