/*
 * Runs the embedded Jetty server that serves the application's browser pages, and builds the URLs
 * and in-memory resources those pages load. startJetty must run first, because it fills the static
 * server, handler and connector fields that nearly every other method reads. Requests go through
 * one handler chain: ApssResourceHandler, the classpath handler, JettySonar, the in-memory store,
 * then a servlet context holding static files, a reverse proxy, a WebSocket endpoint and a CORS
 * filter. The resource factories store content under a "/temp/" key in the in-memory handler. They
 * pair PDF or image bytes with a viewer page built from a cached HTML template.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.IWebResource;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.browser.sonar.JettySonar;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.file.FileUtil;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.DatagramSocket;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlets.CrossOriginFilter;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.BundleContext;

/**
 * Static-only utility: the private constructor blocks instances, and all state lives in static
 * fields shared by every caller.
 */
public final class HtmlBrowserTools {
    
    private static final Logger logger = Logger.getLogger(HtmlBrowserTools.class.getName());
    
    /**
     * These bounds apply only to the random second port. nextInt(65535 - 10000) yields 0..55534,
     * so the port drawn is 10000..65534, never 65535.
     */
    private static final int MIN_PORT_NUMBER = 10000;
    private static final int MAX_PORT_NUMBER = 65535;

    /**
     * Assigned by startJetty and null before it runs, so the resource factories below throw a
     * NullPointerException if they are called first.
     */
    private static Server server;
    private static ClasspathResourceHandler classpathHandler;
    private static JettySonar dispatchHandler;
    private static InMemoryResourceHandler inMemoryResourceHandler;
    private static ApssResourceHandler apssResourceHandler;    
    private static JettyConnector connector0;
    private static JettyConnector connectorApss;
    
    /**
     * Notified after every startJetty attempt and on stopJetty. getJettylisteners hands out this
     * same list, so callers add to it directly, and no lock guards it.
     */
    private static final List<IJettyListener> jettyListeners = new ArrayList<>();
    
    /**
     * Synchronized on the class, like startJetty, so a caller blocks until startup has finished
     * assigning the handler.
     */
    public static synchronized ClasspathResourceHandler getClasspathHandler() {
    	return classpathHandler;
    }
    
    /**
     * The order of steps matters. Connectors are created first because their ports feed the CORS
     * origin list, handlers are collected before server.setHandler, and listeners hear
     * jettyStarted at the end whether startup worked or not.
     */
    public static synchronized void startJetty(BundleContext bundleContext) {
    	
    	// Removes old tools folders from OFYS_HOME before that folder becomes the resource base;
    	// failures are only logged.
    	saveFilesToTools();
    	        
        
		ServerConnector serverConnector0 = null;
		ServerConnector serverConnectorApss = null;

		try {
			
			server = new Server();
			// -1 removes Jetty's limit on form content size, so large POST bodies are accepted.
			server.setAttribute("org.eclipse.jetty.server.Request.maxFormContentSize", -1);
			
			serverConnector0 = new ServerConnector(server);
			// Outside debug mode the connector binds to loopback only. In debug mode the host
			// stays unset, so Jetty listens on all interfaces.
			if (!Platform.inDebugMode()) {
				serverConnector0.setHost("127.0.0.1");
			}
			// The port is the first one from 18203 upward that binds for both TCP and UDP. The
			// connector is not open yet, so getPort on the next line returns this configured
			// value.
			serverConnector0.setPort(getPortNumber());
			// 180000 ms, i.e. 3 minutes of idle time before a connection is closed.
			serverConnector0.setIdleTimeout(180000L);
			connector0 = new JettyConnector("127.0.0.1", serverConnector0.getPort(), false);

			serverConnectorApss = new ServerConnector(server);
			// A random port in 10000..65534 that passes the same TCP/UDP bind probe.
			serverConnectorApss.setPort(getRandomAvailablePortNumber());
			serverConnectorApss.setIdleTimeout(180000L);
			if (!Platform.inDebugMode()) {
				serverConnectorApss.setHost("127.0.0.1");
			}
			connectorApss = new JettyConnector("127.0.0.1", serverConnectorApss.getPort(), false);

			
			// SESSIONS turns on HTTP session support for the servlets added below.
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			
	        DefaultServlet defaultServlet = new DefaultServlet();
	        ServletHolder holder = new ServletHolder(defaultServlet);
	        // disable file mapped buffers...
	        // to be able to delete files
	        holder.setInitParameter("useFileMappedBuffer", "false");
	        // Static files come from OFYS_HOME, the same folder saveFilesToTools cleans.
	        context.setResourceBase(LibPlugin.OFYS_HOME);
			// install servlet to serve files
			context.addServlet(holder, "/");
			
			// With trustAll false, the outbound TLS connections opened by the proxy check server
			// certificates.
			SslContextFactory sslContextFactory = new SslContextFactory();
			sslContextFactory.setTrustAll(false);
			// ceci active la vérification de nom d'hôte
			sslContextFactory.setEndpointIdentificationAlgorithm("HTTPS");
			HttpClient httpClient = new HttpClient(sslContextFactory);
			
			// Limiter les buffers
			httpClient.setRequestBufferSize(8192);
			httpClient.setResponseBufferSize(8192);
			
			// Both values are in milliseconds: 10 s to connect and 15 s idle.
			httpClient.setConnectTimeout(10000);
			httpClient.setIdleTimeout(15000);
			
			// optionnel - demarrage immédiat
			try {
				// A failure here is only logged, and the proxy servlet below still receives this
				// client.
				httpClient.start();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to start HttpClient", e);
			}
					
			ServletHolder proxyServletHolder = new ServletHolder(new CleanHeaderProxyServlet(httpClient));
			
			// DIAGNOSTIC : Vérifier l'URL Sofiapay configurée
			String sofiapayUrl = Application.get().getGlobalInstances().getSofiapayConnectionInfo().getServerAddress();

			// A null target, or one on port 18203 of this machine, would send proxied requests
			// back into this same server, because connector0's scan starts at 18203. In that case
			// a remote target is chosen instead.
			if (sofiapayUrl == null || sofiapayUrl.contains("127.0.0.1:18203") || sofiapayUrl.contains("localhost:18203")) {
				// URL invalide ou pointant vers le serveur local - utiliser le serveur distant par défaut
				logger.log(Level.SEVERE, "ERREUR CRITIQUE: L'URL Sofiapay pointe vers le serveur local: " + sofiapayUrl);
				logger.log(Level.SEVERE, "Le proxy ne peut pas pointer vers lui-même!");
				
				// Déterminer le serveur distant d'après l'adresse du serveur de gabarits
				String url = Application.get().getGlobalInstances().getTemplateConnectionInfo().getServerAddress();
				// The remote target is picked by substring matches on the template server address,
				// and the first matching branch wins. An address that matches neither branch gets
				// the same target as the second branch.
				if (url.contains("test.acme-health.example") || url.contains("203.0.113.10")) {
					sofiapayUrl = "https://test.acme-health.example/sofiapay";
				} else if (url.contains("pro.acme-health.example") || url.contains("acme-health.example")) {
					sofiapayUrl = "https://pro.acme-health.example/sofiapay";
				} else {
					sofiapayUrl = "https://pro.acme-health.example/sofiapay"; // Valeur par défaut
				}
			}
			
			// The target and the /sofiapay prefix are passed to the proxy servlet as init
			// parameters, and it rewrites request paths against them.
			proxyServletHolder.setInitParameter("proxyTo", sofiapayUrl + "/");
			
			proxyServletHolder.setInitParameter("prefix", "/sofiapay");
			
			context.addServlet(proxyServletHolder, "/sofiapay/*");

			// CORS filter
			FilterHolder cors = new FilterHolder(CrossOriginFilter.class);
			// Autoriser uniquement les origines locales du serveur
			String localOrigins = "http://127.0.0.1:" + connector0.port + ",http://localhost:" + connector0.port
					+ ",http://127.0.0.1:" + connectorApss.port + ",http://localhost:" + connectorApss.port;
			cors.setInitParameter("allowedOrigins", localOrigins);
			cors.setInitParameter("Access-Control-Allow-Origin", localOrigins);
			// Cross-origin requests may use only GET, POST and HEAD, and only the four listed
			// request headers.
			cors.setInitParameter("allowedMethods", "GET,POST,HEAD");
			cors.setInitParameter("allowedHeaders", "X-Requested-With,Content-Type,Accept,Origin");
			// Applied to REQUEST dispatch only, so forwards and includes inside the server skip
			// this filter.
			context.addFilter(cors, "/*", EnumSet.of(DispatcherType.REQUEST));
			
			Bundle middleBundle = Platform.getBundle("ca.ralvivio.ofys.data.middle.dataobjects_client");
			if (middleBundle.getState() != Bundle.ACTIVE) {
				middleBundle.start();
			}
			
			
			// In debug mode the dev-mode handler replaces the normal one when its own check says
			// so. Only the normal branch registers the webjar path.
			if (Platform.inDebugMode() && ClasspathDevModeResourceHandler.shouldTakeOverTheApplication()) {
				
				classpathHandler = new ClasspathDevModeResourceHandler();
				
			} else {
			
				classpathHandler = new ClasspathResourceHandler();
				// pdf.js for the PDF viewer pages (templates/viewer*.html): the webjar org.webjars.npm:pdfjs-dist is on the
				// class path of the bundle that holds this class; started, so that it has a context.
				Bundle coreBundle = FrameworkUtil.getBundle(HtmlBrowserTools.class);
				if (coreBundle.getState() != Bundle.ACTIVE) {
					coreBundle.start();
				}
				// Requests matching this pattern are resolved through the class loader of the
				// bundle that holds this class.
				classpathHandler.addClassLoader("/META-INF/resources/webjars/*", coreBundle.getBundleContext());
			}
	
			// The classpath and dispatch handlers are attached to the server before they join the
			// handler list.
			classpathHandler.setServer(server);
			
			classpathHandler.addClassLoader("/tools/*", middleBundle.getBundleContext());
					
			dispatchHandler = new JettySonar();
			dispatchHandler.setServer(server);
			
			
			// Answers the WebSocket handshake at /lidiws; "lidiws" is also the holder's name.
			BrowserWebSocketServlet wsDispatchHandler = new BrowserWebSocketServlet();
			ServletHolder dispatchServletHolder = new ServletHolder("lidiws", wsDispatchHandler);
			
			// serves web socket handshake
			context.addServlet(dispatchServletHolder, "/lidiws");
			
			inMemoryResourceHandler = new InMemoryResourceHandler();
			// max-age=0 makes browsers revalidate in-memory resources on every load instead of
			// reusing a cached copy.
			inMemoryResourceHandler.setCacheControl("max-age=0,public");
			
			// Receives the primary connector, not the random-port one.
			apssResourceHandler = new ApssResourceHandler(serverConnector0);
			
			// HandlerList tries each handler in turn until one marks the request handled, so this
			// order sets priority. ApssResourceHandler goes first, the servlet context near the
			// end, and DefaultHandler is the last fallback.
			HandlerList handlerList = new HandlerList();
			handlerList.addHandler(apssResourceHandler);
			handlerList.addHandler(classpathHandler);
			handlerList.addHandler(dispatchHandler);
			handlerList.addHandler(inMemoryResourceHandler);
			handlerList.addHandler(context);
			
			// Both connectors feed the same handler chain.
			server.setConnectors(new Connector[]{serverConnector0, serverConnectorApss});
			
			handlerList.addHandler(new DefaultHandler());
			
			server.setHandler(handlerList);

			try {

				// Graceful stop waits at most 5 ms.
				server.setStopTimeout(5);

				server.start();

				while (server.isStarting()) {

					logger.log(Level.INFO, "starting jetty");

				}

				// Only connector0's port is reported; the random port does not appear in the log.
				logger.log(Level.INFO, "Jetty is " + (server.isStarted() ? "STARTED on PORT " + serverConnector0.getPort() + " with base root " + LibPlugin.OFYS_HOME : "NOT started"));

			} catch (Exception e) {

				// A start failure is only logged and the server field stays set. A later stopJetty
				// then sees isStarted false and does nothing.
				logger.log(Level.SEVERE, "Unable to start Jetty ", e);
			}
			
		} catch (Exception e) {
			
			// Reached when building the server throws. The created objects are destroyed, but the
			// static fields keep their references.
			logger.log(Level.SEVERE, "Failed to start jetty server", e);
			if (server != null) {
				server.destroy();
			}
			if (serverConnector0 != null) {
				serverConnector0.destroy();
			}
			if (serverConnectorApss != null) {
				serverConnectorApss.destroy();
			}			
		}
		
		// Each listener runs in its own try block, so one that throws is logged and the rest are
		// still called.
		for (IJettyListener listener : jettyListeners) {
			try {
				listener.jettyStarted();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error while notifying jetty listener " + listener, e);
			}
		}
    }

    /**
     * With a client id, it waits up to 50 × 100 ms = 5 s for that client's socket to appear in
     * BrowserSockets, sends once, and drops the message if the socket never appears. With a null
     * id it broadcasts to every registered socket at once, without waiting.
     */
    public static void sendMessageToWebClient(String clientUid, String message){
    	
    	if (clientUid != null){
            BrowserSockets ss = null;
            int i = 0;
    		while (i < 50 && (ss = BrowserSockets.getInstances().get(clientUid)) == null){
    			
    			try {
					Thread.sleep(100l);
					i++;
				} catch (InterruptedException e) {}
    		}
    		if (ss != null){
    			ss.sendMessage(message);
    		}	    		
    	
    	} else if (!BrowserSockets.getInstances().isEmpty()){
    		
    		for (BrowserSockets socket : BrowserSockets.getInstances().values()) {

    			socket.sendMessage(message);    			
			}
    	}
    }
    
    /**
     * Does nothing unless the server reports started. The in-memory store is disposed only when
     * stop returns normally, because an exception skips that line. Listeners get jettyStopped in
     * both cases.
     */
    public static void stopJetty() {

		if (server != null && server.isStarted()) {

			try {

				server.stop();
				inMemoryResourceHandler.dispose();

			} catch (Exception e) {

				logger.log(Level.INFO, "Erreur pour server.stop() de Jetty ", e);
			}
			
			for (IJettyListener listener : jettyListeners) {
				try {
					listener.jettyStopped();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error while notifying jetty listener " + listener, e);
				}
			}

		}
			
	}
    
    /**
     * Scans upward from 18203 and returns the first port that binds for both TCP and UDP. If 18203
     * is busy and 18204 is free, it returns 18204.
     */
    private static int getDebugPortNumber() {
    	
    	int p = 18203;
    	while (!portCanConnect(p)) {
    		p++;
		}
    	return p;
    	
    }
    
    /**
     * Used in every mode: the primary port always comes from the scan starting at 18203.
     */
    private static int getPortNumber() {
    	return getDebugPortNumber();
    }
    
    /**
     * 
     * Choisit un port disponible au hasard entre 10000 et 65534
     * 
     */
    private static int getRandomAvailablePortNumber() {

	    // p is redrawn until the probe passes, so the same busy port can be drawn more than once.
	    Random r = new Random();
	    int p;
        p = r.nextInt(MAX_PORT_NUMBER - MIN_PORT_NUMBER) + MIN_PORT_NUMBER;
        while (!available(p)) {
            p = r.nextInt(MAX_PORT_NUMBER - MIN_PORT_NUMBER) + MIN_PORT_NUMBER;
        }
        
        return p;		        
    }
    
    /**
     * Ports outside 10000..65535 return false without probing, so 8080, for example, always fails
     * here.
     */
    public static boolean available(int port) {
        if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
            return false;
        }
        
        return portCanConnect(port);
      
    }
    
    /**
     * Binds a TCP server socket and then a UDP socket on the port; any IOException means false.
     * Both sockets are closed in finally, so the port is released before the connector binds it.
     */
    private static boolean portCanConnect(int port) { 
    	ServerSocket ss = null; 
    	DatagramSocket ds = null; 
    	try { 
    		ss = new ServerSocket(port); 
        	ss.setReuseAddress(true); 
    		ds = new DatagramSocket(port); 
        	ds.setReuseAddress(true); 
    	} catch (IOException e) { 
    		return false; 
    	} finally { 
    		if (ds != null) { 
    			ds.close(); 
    		} 
    		if (ss != null) { 
    			try { 
    				ss.close(); 
    			} catch (IOException e) { 
    				/* should not be thrown */ 
    			} 
    		} 
    	} 

    	return true; 
    } 


    /**
     * Localized label, read once when the class loads, that fills the __AJOUTER__ placeholders in
     * templates.
     */
    private static final String AJOUTER = Messages.getString("AJOUTER");
    
    /**
     * Template paths inside this bundle, read through getHtmlTemplate. The pdf2 paths are picked
     * when the newer PDF viewer is requested.
     */
    public static final String VIEWER_HTML = "templates/viewer.html";
    public static final String VIEWER2_HTML = "templates/pdf2/viewer.html";
    public static final String VIEWER_HTML_DEBUG = "templates/viewer-debug.html";
    public static final String VIEWER_HTML_NO_PRINT = "templates/viewer-noprint.html";
    public static final String VIEWER2_HTML_NO_PRINT = "templates/pdf2/viewer-noprint.html";
    public static final String VIEWER_HTML_NO_PRINT_DEBUG = "templates/viewer-noprint-debug.html";    
    public static final String VIEWER_IMAGE_HTML = "templates/viewer_image.html";
    
    /**
     * Processed templates keyed like the delegate keys in getHtmlTemplate. Written only outside
     * debug mode, so template edits show up while debugging. It is a plain HashMap with no
     * locking.
     */
    private static Map<String, String> originalHtmlTemplates = new HashMap<String, String>();
    
    private HtmlBrowserTools() {
    }

    /**
     * Fills __MESSAGE__ in the error template and registers the page as error-<millis>.html on
     * connector0's URL.
     */
    public static HtmlResource newErrorTemplateResource(String message, String hostAddr) {
        final String htmlTemplate = getHtmlTemplate("templates/error.html");
        final String htmlTemplate2 = htmlTemplate.replace("__MESSAGE__", message);
        final String fileName = "error-" + System.currentTimeMillis() + ".html";
        
        return newHtmlResource(fileName, hostAddr, htmlTemplate2);
    }
    
    public static HtmlResource newErrorTemplateResource(Exception e, String hostAddr) {
    	return newErrorTemplateResource(connector0, hostAddr, e);
    }
    
    public static HtmlResource newErrorTemplateResource(JettyConnector connector, String hostAddr, Exception e) {
        // The class name and message are joined with <br> tags. An IOException with message "disk
        // full" gives "<br><br>java.io.IOException<br>disk full".
        final String message = "<br><br>" + e.getClass().getName() + "<br>" + e.getMessage();
        return newErrorTemplateResource(message, hostAddr);
    }
    
    public static String getJettyUrl(String hostAddr) {
    	return getJettyUrl(connector0, hostAddr);
    }
    
    /**
     * La première connexion
     */
    public static URL getJettyURL() {
    	// Builds the URL from connector0's recorded protocol, host and port with an empty path.
    	// Any exception, including one from a null connector0 before startup, is rethrown as a
    	// RuntimeException.
    	try {
    		String protocol = connector0.ssl ? "https" : "http";
    		String host = connector0.host;
    		int port = connector0.port;
    		URL url = new URL(protocol, host, port, "");
    		return url;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }
  
    public static String getJettyUrl(JettyConnector connector, String hostAddr) {
        return (connector.ssl ? "https://" : "http://" )+
                (hostAddr == null ? connector.host + ":" + connector.port : hostAddr);
    }

    /**
     * Reads templates from this plugin's own bundle.
     */
    public static String getHtmlTemplate(final String filename, final String... addItemName) {

    	final Bundle bundle = Activator.getDefault().getBundle();
    	return getHtmlTemplate(bundle, filename, addItemName);
    	
    }
    
    public static HtmlResource newHtmlResource(final Object resource, String hostAddr) {
    	return newHtmlResource(connector0, hostAddr, resource);
    }
    
    /**
     * Names the resource htmlResource<millis>, so each call normally gets a fresh key.
     */
    private static HtmlResource newHtmlResource(JettyConnector connector, String hostAddr, final Object resource) {
        return newHtmlResource(connector, "htmlResource" + System.currentTimeMillis(), hostAddr, resource);
    }
    
    public static HtmlResource newHtmlResource(String resourceName, String hostAddr, final Object resource) {
        return newHtmlResource(connector0, resourceName, hostAddr, resource);
    }
    
    /**
     * No absolute URL is built: the HtmlResource gets the "/temp/..." suffix as its URL, so pages
     * load it relative to whatever host served them. Unlike the hosted variants, the raw
     * resourceName is kept as the name.
     */
    public static HtmlResource newHtmlResourceNoHost(String resourceName, final Object resource) {
        String urlSuffix = getUrlSuffix(resourceName);
        // Adds every time, passing true for the flag that the hosted variants call withH2Cache.
        inMemoryResourceHandler.addResource(urlSuffix, resource, true);
        return new HtmlResource(inMemoryResourceHandler, resourceName, urlSuffix);
    }
    
    public static HtmlResource getOrCreateHtmlResource(String resourceName, String hostAddr, final Object resource, boolean withH2Cache) {
        return getOrCreateHtmlResource(connector0, resourceName, hostAddr, resource, withH2Cache);
    } 
    
    public static HtmlResource getOrCreateHtmlResource(String resourceName, String hostAddr, final Object resource) {
        return getOrCreateHtmlResource(connector0, resourceName, hostAddr, resource, true);
    }
    
    /**
     * The HtmlResource is built first and the content is stored only when the key is new. An
     * existing entry keeps its old content, and the resource argument is then ignored.
     */
    public static HtmlResource getOrCreateHtmlResourceNoHost(String resourceName, final Object resource) {
        String urlSuffix = getUrlSuffix(resourceName);
        HtmlResource r = new HtmlResource(inMemoryResourceHandler, resourceName, urlSuffix);
        if (!inMemoryResourceHandler.hasResource(urlSuffix)) {
            inMemoryResourceHandler.addResource(urlSuffix, resource, true);
        }
        return r;
    }

    private static boolean hasHtmlResource(String resourceName) {
        String urlSuffix = getUrlSuffix(resourceName);
        return inMemoryResourceHandler.hasResource(urlSuffix);
    }
    
    public static HtmlResource getHtmlResource(String resourceName, String hostAddr) {
   	 	return getHtmlResource(connector0, resourceName, hostAddr);
    } 
    
    /**
     * Returns null when nothing is stored under the key; it never creates an entry.
     */
    private static HtmlResource getHtmlResource(JettyConnector connector, String resourceName, String hostAddr) {
        String urlSuffix = getUrlSuffix(resourceName);
        if (!inMemoryResourceHandler.hasResource(urlSuffix)) {
            return null;
        }
        return new HtmlResource(inMemoryResourceHandler, urlSuffix, getJettyUrlResource(connector, urlSuffix, hostAddr));
    }
    
    /**
     * Same get-or-create rule as above: the first caller's content wins for a given key.
     */
    private static HtmlResource getOrCreateHtmlResource(JettyConnector connector, String resourceName, String hostAddr, final Object resource, boolean withH2Cache) {
    	String urlSuffix = getUrlSuffix(resourceName);
        HtmlResource r = new HtmlResource(inMemoryResourceHandler, urlSuffix, getJettyUrlResource(connector, urlSuffix, hostAddr));
        if (!inMemoryResourceHandler.hasResource(urlSuffix)) {
            inMemoryResourceHandler.addResource(urlSuffix, resource, withH2Cache);
        }
        return r;
    }

	/**
	 * si le nom ne commence pas par "/temp/", ceci ajoute le préfixe "/temp/"
	 * 
	 * - "/temp/" car c'est la convension utilisé pour recupérer le contenu
	 */
	private static String getUrlSuffix(String resourceName) {
        final String urlSuffix;
        // Every key in the in-memory store starts with /temp/. "a.pdf" becomes "/temp/a.pdf",
        // "pdf/a.pdf" becomes "/temp/pdf/a.pdf", and "/temp/pdf/a.pdf" is kept as is.
        if (resourceName.startsWith("/temp/")) {
            urlSuffix = resourceName;
        } else {
            urlSuffix = "/temp/" + resourceName;
        }
		return urlSuffix;
	}
    
    public static HtmlResource newHtmlResource(JettyConnector connector, String resourceName, String hostAddr, final Object resource) {
        String urlSuffix = getUrlSuffix(resourceName);
        inMemoryResourceHandler.addResource(urlSuffix, resource, true);
        return new HtmlResource(inMemoryResourceHandler, urlSuffix, getJettyUrlResource(connector, urlSuffix, hostAddr));
    }
    
    public static String getJettyUrlResource(String resourceName, String hostAddr) {
    	return getJettyUrlResource(connector0, resourceName, hostAddr);
    }
    
    /**
     * The name gets the /temp/ prefix if needed, so "a.pdf" and "/temp/a.pdf" give the same URL.
     */
    public static String getJettyUrlResource(JettyConnector connector, String resourceName, String hostAddr) {
        String urlSuffix = getUrlSuffix(resourceName);
        return getJettyUrl(connector, hostAddr) + urlSuffix;
    }
    
    /**
     * A suffix that ends with "/" but does not start with one gets a slash inserted: "docs/" gives
     * base + "/docs/". Any other suffix is appended unchanged, so "docs" gives base + "docs" with
     * no separator.
     */
    public static String  getUrl(String urlSuffix, String hostAddr) {
    	if (urlSuffix.endsWith("/") && !urlSuffix.startsWith("/")) {
    		
    		return getJettyUrl(hostAddr) + "/" + urlSuffix;
    		
    	}
        return getJettyUrl(hostAddr) + urlSuffix;
    }

    /**
     * The on-disk folder OFYS_HOME/temp/pdf, matching the /temp/pdf/ URL prefix below.
     */
    private static File getHtmlPdfFolder() {

        final File temp = new File(LibPlugin.OFYS_HOME_FILE, "temp");
        final File pdfFolder = new File(temp, "pdf");
        
        return pdfFolder;
    }
    private static String getHtmlPdfUrl() {
        return "/temp/pdf/";
    }
    /**
     * A random UUID name means each call gets a new key. The null hostAddr gives a URL with
     * connector0's host and port.
     */
    public static IWebResource newHtmlPdfResource(final byte[] pdf) throws IOException {
        String resourceName = newUUID()+ ".pdf";
        return newHtmlPdfResource(resourceName, null, pdf);
    }

	public static IWebResource newHtmlPdfViewerResource(final byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
        String resourceName = newUUID()+ ".pdf";
		return newHtmlPdfViewerResource(resourceName, pdf, allowPrinting, recentViewer);
	}

    private static String newUUID() {
        return UUID.randomUUID().toString();
    }
    
    /**
     * The file is copied into the temp PDF folder only if no file of that name is there yet, so an
     * older copy with the same name is kept. The stored PDF resource is the original File, not the
     * copy.
     */
    public static HtmlResource newHtmlPdfViewerResource(final File pdfFile, String hostAddr) throws IOException {
        File pdfFile2 = new File(getHtmlPdfFolder(), pdfFile.getName());
        if (!pdfFile2.exists()) {
            FileUtil.copyFile(pdfFile, pdfFile2);
        }
        HtmlResource pdfFileResource = newHtmlResource(getHtmlPdfUrl() +  pdfFile2.getName(), hostAddr, pdfFile);
        boolean recentViewer = (Boolean) Application.get().getPreferencesPluginController().getUserProp("user_settings_UseNewPDFViewer");
        String viewerHtml = getViewerHtml(false, recentViewer);
        // PDF_URL_TO_LOAD is blanked, and PDF_FILE_URL is set to <name>.html under /temp/, which
        // is the viewer page's own URL. The PDF resource is then attached as the viewer's child.
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_URL_TO_LOAD", "");
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_FILE_URL", getJettyUrlResource(pdfFile2.getName(), hostAddr) + ".html");
        HtmlMultiResource htmlResource = newHtmlResource(pdfFile2.getName() + ".html", hostAddr, viewerHtml).toHtmlMultiResource();
        htmlResource.addChildren(pdfFileResource);
        return htmlResource;        
    }

    /**
     * Same as the previous method, but without a host, and the viewer choice comes from the caller
     * instead of user settings.
     */
    public static HtmlResource newHtmlPdfViewerResource(final File pdfFile, final boolean recentViewer) throws IOException {
        File pdfFile2 = new File(getHtmlPdfFolder(), pdfFile.getName());
        if (!pdfFile2.exists()) {
            FileUtil.copyFile(pdfFile, pdfFile2);
        }
        HtmlResource pdfFileResource = newHtmlResourceNoHost(getHtmlPdfUrl() + pdfFile2.getName(), pdfFile);
        String viewerHtml = getViewerHtml(false, recentViewer);
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_URL_TO_LOAD", "");
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_FILE_URL", pdfFileResource.getUrl()+ ".html");
        HtmlMultiResource htmlResource = newHtmlResourceNoHost(pdfFile2.getName() + ".html", viewerHtml).toHtmlMultiResource();
        htmlResource.addChildren(pdfFileResource);
        return htmlResource;        
    }

    /**
     * True only when both the PDF at /temp/pdf/<name> and its viewer at /temp/<name>.html are
     * stored.
     */
    public static boolean hasHtmlPdfViewerResource(String resourceName, String hostAddr) {
        if (hasHtmlResource(getHtmlPdfUrl() + resourceName) &&
                hasHtmlResource(resourceName + ".html")) {
            return true;
        }
        return false;
    }
    /**
     * Rebuilds the pair from existing entries without creating any; returns null if either half is
     * missing.
     */
    public static HtmlPdfViewerResource getHtmlPdfViewerResource(String resourceName, String hostAddr) {
        HtmlResource pdfFileResource = getHtmlResource(getHtmlPdfUrl() + resourceName, hostAddr);
        if (pdfFileResource != null) {
        	HtmlResource htmlResource = getHtmlResource(resourceName + ".html", hostAddr);
        	if (htmlResource != null) {
	            HtmlPdfViewerResource pdfViewerResource = new HtmlPdfViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
	            pdfViewerResource.setFileResource(pdfFileResource);
	            pdfViewerResource.setViewerResource(htmlResource);
	            return pdfViewerResource;
        	}
        }
        return null;
    }
    
    /**
     * Get-or-create for both halves. The viewer HTML is rebuilt on each call, but an existing
     * viewer entry keeps its first content, so a new allowPrinting or recentViewer value does not
     * change it.
     */
    public static HtmlPdfViewerResource getOrCreateHtmlPdfViewerResource(String resourceName, String hostAddr, final byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
        
        HtmlResource pdfFileResource = getOrCreateHtmlResource(getHtmlPdfUrl() + resourceName, hostAddr, pdf);
        String viewerHtml = getViewerHtml(allowPrinting, recentViewer);
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_URL_TO_LOAD", pdfFileResource.getUrl());
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_FILE_URL", getJettyUrlResource(resourceName, hostAddr) + ".html");
        HtmlResource htmlResource = getOrCreateHtmlResource(resourceName + ".html", hostAddr, viewerHtml);
        HtmlPdfViewerResource pdfViewerResource = new HtmlPdfViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        pdfViewerResource.setFileResource(pdfFileResource);
        pdfViewerResource.setViewerResource(htmlResource);
        return pdfViewerResource;        
    }

    public static HtmlPdfViewerResource getOrCreateHtmlPdfViewerResource(String resourceName, final byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
        
        // The key "pdf/<name>" becomes /temp/pdf/<name>, the same key getHtmlPdfUrl gives. The
        // PDF's URL is absolute on connector0, while the viewer page below has no host.
        HtmlResource pdfFileResource = getOrCreateHtmlResource("pdf/" + resourceName, (String)null, pdf, true);
        String viewerHtml = getViewerHtml(allowPrinting, recentViewer);
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_URL_TO_LOAD", pdfFileResource.getUrl());
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_FILE_URL", pdfFileResource.getUrl() + ".html");
        HtmlResource htmlResource = getOrCreateHtmlResourceNoHost(resourceName + ".html", viewerHtml);
        HtmlPdfViewerResource pdfViewerResource = new HtmlPdfViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        pdfViewerResource.setFileResource(pdfFileResource);
        pdfViewerResource.setViewerResource(htmlResource);
        return pdfViewerResource;        
    }

    public static HtmlPdfViewerResource newHtmlPdfViewerResource(String resourceName, String hostAddr, final byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
        
        HtmlResource pdfFileResource = newHtmlResource(getHtmlPdfUrl() + resourceName, hostAddr, pdf);
        String viewerHtml = getViewerHtml(allowPrinting, recentViewer);
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_URL_TO_LOAD", pdfFileResource.getUrl());
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_FILE_URL", getJettyUrlResource(resourceName, hostAddr) + ".html");
        HtmlResource htmlResource = newHtmlResource(resourceName + ".html", hostAddr, viewerHtml);
        HtmlPdfViewerResource pdfViewerResource = new HtmlPdfViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        pdfViewerResource.setFileResource(pdfFileResource);
        pdfViewerResource.setViewerResource(htmlResource);
        return pdfViewerResource;        
    }
    
    /**
     * The version without a host: both URLs are /temp/ paths, and PDF_FILE_URL gets the PDF path
     * plus .html.
     */
    public static HtmlPdfViewerResource newHtmlPdfViewerResource(String resourceName, final byte[] pdf, boolean allowPrinting, boolean recentViewer) throws IOException {
        
        HtmlResource pdfFileResource = newHtmlResourceNoHost(getHtmlPdfUrl() + resourceName, pdf);
        String viewerHtml = getViewerHtml(allowPrinting, recentViewer);
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_URL_TO_LOAD", pdfFileResource.getUrl());
        viewerHtml = StringUtils.replace(viewerHtml, "PDF_FILE_URL", pdfFileResource.getUrl() + ".html");
        HtmlResource htmlResource = newHtmlResourceNoHost(resourceName + ".html", viewerHtml);
        HtmlPdfViewerResource pdfViewerResource = new HtmlPdfViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        pdfViewerResource.setFileResource(pdfFileResource);
        pdfViewerResource.setViewerResource(htmlResource);
        return pdfViewerResource;        
    }
    
    /**
     * Looks up only the PDF at /temp/pdf/<name> and creates it only if it is absent.
     */
    public static HtmlResource getOrCreateHtmlPdfResource(String resourceName, String hostAddr, final byte[] pdf) throws IOException {
    	HtmlResource res = getHtmlPdfResource(resourceName, hostAddr);
    	if (res == null) {
    		res = newHtmlPdfResource(resourceName, hostAddr, pdf);
    	}
        return res;        
    }
    public static HtmlResource getHtmlPdfResource(String resourceName, String hostAddr) {
        return getHtmlResource(getHtmlPdfUrl() + resourceName, hostAddr);
    }

    public static HtmlResource newHtmlPdfResource(String resourceName, String hostAddr, final byte[] pdf) throws IOException {
        
        return newHtmlResource(getHtmlPdfUrl() + resourceName, hostAddr, pdf);        
    }

    /**
     * Picks one of four templates: printing allowed or not, times old or newer viewer. The debug
     * constants are not among the choices here.
     */
    private static String getViewerHtml(boolean allowPrinting, boolean recentViewer) {
        String viewer;
        if (allowPrinting) {
            viewer = recentViewer ? VIEWER2_HTML : VIEWER_HTML;
        } else {
            viewer = recentViewer ? VIEWER2_HTML_NO_PRINT : VIEWER_HTML_NO_PRINT;
        }
        String viewerHtml = getHtmlTemplate(viewer);
        return viewerHtml;
    }

    public static HtmlImageViewerResource getOrCreateImageViewerResource(String resourceName, byte[] data) throws IOException {
        // The image is stored again on every call, while the viewer page is created only if
        // missing. Its IMG_URL_TO_LOAD therefore keeps the URL set on the first call.
        HtmlResource fileResource = newHtmlResourceNoHost(resourceName, data);
        String viewerHtml = getHtmlTemplate(VIEWER_IMAGE_HTML);
        viewerHtml = StringUtils.replace(viewerHtml, "IMG_URL_TO_LOAD", fileResource.getUrl());
        HtmlResource htmlResource = getOrCreateHtmlResourceNoHost(resourceName + ".html", viewerHtml);
        HtmlImageViewerResource imageViewerResource = new HtmlImageViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        imageViewerResource.setFileResource(fileResource);
        imageViewerResource.setViewerResource(htmlResource);
        return imageViewerResource;        
    }

    public static HtmlImageViewerResource getOrCreateImageViewerResource(String resourceName, String hostAddr, byte[] data) throws IOException {
        HtmlResource fileResource = getOrCreateHtmlResource(resourceName, hostAddr, data);
        String viewerHtml = getHtmlTemplate(VIEWER_IMAGE_HTML);
        viewerHtml = StringUtils.replace(viewerHtml, "IMG_URL_TO_LOAD", fileResource.getUrl());
        HtmlResource htmlResource = getOrCreateHtmlResource(resourceName + ".html", hostAddr, viewerHtml);
        HtmlImageViewerResource imageViewerResource = new HtmlImageViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        imageViewerResource.setFileResource(fileResource);
        imageViewerResource.setViewerResource(htmlResource);
        return imageViewerResource;        
    }
    
    /**
     * If the image key is absent, the HtmlResource object built here is stored as that key's
     * content. The method returns null unless resourceName.html is stored.
     */
    public static HtmlImageViewerResource getImageViewerResourceNoHost(String resourceName) {
        String urlSuffix = getUrlSuffix(resourceName);
        HtmlResource fileResource = new HtmlResource(inMemoryResourceHandler, resourceName, urlSuffix);
        if (!inMemoryResourceHandler.hasResource(urlSuffix)) {
            inMemoryResourceHandler.addResource(urlSuffix, fileResource, true);
        }
        if (fileResource != null) {
        	HtmlResource htmlResource = getHtmlResource(resourceName + ".html", null);
        	if (htmlResource != null) {
	            HtmlImageViewerResource imageViewerResource = new HtmlImageViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
	            imageViewerResource.setFileResource(fileResource);
	            imageViewerResource.setViewerResource(htmlResource);
	            return imageViewerResource;
        	}
        }
        return null;
    }
    
    /**
     * Returns null unless both the image and its .html viewer are stored.
     */
    public static HtmlImageViewerResource getImageViewerResource(String resourceName, String hostAddr) {
        HtmlResource fileResource = getHtmlResource(resourceName, hostAddr);
        if (fileResource != null) {
        	HtmlResource htmlResource = getHtmlResource(resourceName + ".html", hostAddr);
        	if (htmlResource != null) {
	            HtmlImageViewerResource imageViewerResource = new HtmlImageViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
	            imageViewerResource.setFileResource(fileResource);
	            imageViewerResource.setViewerResource(htmlResource);
	            return imageViewerResource;
        	}
        }
        return null;
    }
    
    
    /**
     * Checks both keys; image keys are /temp/<name>, not under /temp/pdf/.
     */
    public static boolean hasHtmlImageViewerResource(String resourceName) {
        if (hasHtmlResource(resourceName) &&
                hasHtmlResource(resourceName + ".html")) {
            return true;
        }
        return false;
    }
    
    public static HtmlImageViewerResource newHtmlImageViewerResourceNoHost(String resourceName, byte[] data) throws IOException {
        HtmlResource fileResource = newHtmlResourceNoHost(resourceName, data);
        String viewerHtml = getHtmlTemplate(VIEWER_IMAGE_HTML);
        viewerHtml = StringUtils.replace(viewerHtml, "IMG_URL_TO_LOAD", fileResource.getUrl());
        HtmlResource htmlResource = newHtmlResourceNoHost(resourceName + ".html", viewerHtml);
        HtmlImageViewerResource imageViewerResource = new HtmlImageViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        imageViewerResource.setFileResource(fileResource);
        imageViewerResource.setViewerResource(htmlResource);
        return imageViewerResource;        
    }

    public static HtmlImageViewerResource newHtmlImageViewerResource(String resourceName, String hostAddr, byte[] data) throws IOException {
        // Always stores both halves with absolute connector0 URLs; the version above stores them
        // with bare /temp/ paths.
        HtmlResource fileResource = newHtmlResource(resourceName, hostAddr, data);
        String viewerHtml = getHtmlTemplate(VIEWER_IMAGE_HTML);
        viewerHtml = StringUtils.replace(viewerHtml, "IMG_URL_TO_LOAD", fileResource.getUrl());
        HtmlResource htmlResource = newHtmlResource(resourceName + ".html", hostAddr, viewerHtml);
        HtmlImageViewerResource imageViewerResource = new HtmlImageViewerResource(inMemoryResourceHandler, htmlResource.getName(), htmlResource.getUrl());
        imageViewerResource.setFileResource(fileResource);
        imageViewerResource.setViewerResource(htmlResource);
        return imageViewerResource;        
    }
    
    /**
     * The result comes from the application's resource delegate. Its loader runs only when the
     * delegate has no entry, and outside debug mode it first tries originalHtmlTemplates. Returns
     * null if the delegate throws.
     */
    public static String getHtmlTemplate(final Bundle bundle, final String filename, final String... addItemName) {
    	
    	final String key;
    	if (addItemName != null && addItemName.length > 0) {
    		// ("t.html", "A", "B") gives the key "t.html&[A, B]", so each distinct item list is
    		// cached on its own.
    		key = filename + "&" + Arrays.toString(addItemName);
    	} else {
    		key = filename;
    	}
    	try {
            final byte[] data = Application.get().getResourceDelegate().get(key, () -> {
                String html = null;
                if(!Platform.inDebugMode()){
            		html = originalHtmlTemplates.get(key);
                }
                if (html == null) {
                    final StringWriter writer = new StringWriter();
                    InputStream is = null;
                    try {
                        // The bundle entry is resolved to a file URL, extracted first if the
                        // bundle is packed, and read as UTF-8. On failure the error is logged and
                        // html holds whatever was read before it.
                        URL url = bundle.getEntry(filename);
                        URL resolvedFileURL = FileLocator.toFileURL(url);
                        // We need to use the 3-arg constructor of URI in order to properly escape file system chars
                        URI resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);
                        File file = new File(resolvedURI);
                        is = new FileInputStream(file);
                        IOUtils.copy(is, writer, "UTF-8");
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Error loading resource " + filename, e);
                    } finally {
                        IOUtils.closeQuietly(is);
                    }
                    html = writer.toString();
    				if (addItemName != null && addItemName.length > 0) {
    					for (final String item : addItemName) {

    						// Each item fills the next __AJOUTER__ in turn. Items A and B give
    						// "<label> A" and "<label> B", and an empty item gives just the label
    						// once trimmed.
    						final String nameToAdd = " " + item;
    						// remplacer __AJOUTER__ par AJOUTER suivi du nom
    						html = StringUtils.replaceOnce(html, "__AJOUTER__", (AJOUTER + nameToAdd).trim());

    					}
    				}
    				// Any placeholders left after the items get the bare label.
    				html = StringUtils.replace(html, "__AJOUTER__", AJOUTER);
    				if(!Platform.inDebugMode()){
    					originalHtmlTemplates.put(key, html);
                    }
                }
                // Stored as UTF-8 bytes, and the same charset decodes them just below.
                return html.getBytes(StandardCharsets.UTF_8);
            });
        	return new String(data, StandardCharsets.UTF_8);
    	} catch (Exception e) {
    		logger.log(Level.SEVERE, "Failed to getHtmlTemplate " + key, e);
    	}
    	return null;
    }

    public static String escapeSS(String base, String stringCollapse) {
        // Escapes text for a quoted script string. Backslashes go first so the ones added next are
        // not doubled, then the quote, then CRLF, CR and LF each become the two characters \n, so
        // one CRLF gives one \n. a"b<CRLF>c gives a\"b\nc.
        String res = base.replace("\\", "\\\\")
                        .replace(stringCollapse, "\\" + stringCollapse)
                        .replace("\r\n", "\\n")
                        .replace("\r", "\\n")
                        .replace("\n", "\\n");
        
        return res;
    }
    
    public static String escapeSS(String base) {
        return escapeSS(base, "\"");
    }
    
    public static String replaceString(String base, String pattern, String newString) {
        // Replaces only the first match, unlike String.replace, and returns base unchanged when
        // there is none. ("aXbX", "X", "Y") gives "aYbX".
        final int index = base.indexOf(pattern);
        if (index != -1) {
            String s = base.substring(0, index);
            s += newString;
            s += base.substring(index + pattern.length());
            
            return s;
        }
        
        return base;
    }
    
    public static String formatHtmlString(final String txt) {
        // Any kind of line break becomes <br/>. Each pair of spaces becomes a space plus &#160;,
        // so four spaces give " &#160; &#160;" and keep their width.
        String ret = txt.replace("\r\n", "<br/>").replace("\r", "<br/>").replace("\n", "<br/>");
        ret = ret.replace("  ", " &#160;");
        return ret;
    }
    
    /**
     * Supprime les anciens dossiers tools.
     */
    private static boolean saveFilesToTools() {
    	
        // The false return is reached only if deleteToolsFolders throws, and it catches all
        // Exceptions itself. startJetty ignores the result.
        try {
            deleteToolsFolders();
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "failed to deploy or update tools folder", e);
        }
        return false;
    }
    
    /**
     * Deletes every entry in OFYS_HOME named "tools" or starting with "tools_". A failure on one
     * entry is logged and the rest are still tried. If listFiles returns null, the loop throws
     * into the outer catch.
     */
    private static void deleteToolsFolders() {
        try {
            final File rootFolder = new File(LibPlugin.OFYS_HOME);
            File[] files = rootFolder.listFiles(new FilenameFilter() {
                
                @Override
                public boolean accept(File dir, String name) {
                    if (dir.isDirectory() && (name.startsWith("tools_") || name.equals("tools"))) {
                        return true;
                    }
                    return false;
                }
            });
      
            for (File file : files) {
                try {
                        // effacer dossier tools...
                        FileUtils.deleteDirectory(file);
                } catch (Exception e) {
                    
                    logger.log(Level.WARNING, "Failed to delete old tools folder " + file.getName(), e);
                }
                
            }
          
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error while clean old tools folders ", e);
        }        
    	
    }
    
    /**
     * Divide String at the first <br />
     * Made to be used in dialogs displaying popup messages, which size depends on content
     * 
     * @param s
     * @return String[2] with 
     * 				String[0]: first line (to be displayed as window title)
     * 				String[1]: the remaining message, could be null (message to be displayed)
     */
    public static String[] divideStringAtFirstNewline(String s)
    {
    	// Only the exact text "<br />" with one space splits; "<br/>" or "<br>" leave the whole
    	// string in the first slot. "Title<br />Body" gives ["Title", "Body"], and "Title<br />"
    	// gives ["Title", ""].
    	final int i = s.indexOf("<br />");
        String[] ret;
        
        ret = new String[2];
    	if (i == -1)
    	{
    		ret[0]= new String(s);
    		ret[1]= null;
    	}
    	else
    	{
    		ret[0] = s.substring(0,i);
    		ret[1] = s.substring(i + ("<br />").length());
    	}
    	return ret;
    }
    
    /**
     * Reads a class-path resource, relative to this class's package unless it starts with "/", as
     * UTF-8. If it is missing and url is not null, it fetches url + file. If both fail, the file
     * argument itself is returned, not null.
     */
    public static String getStringFromFile(String file, String url)
    {
    	String s = file;
    	InputStream is = null;
    	try
    	{
    		is = HtmlBrowserTools.class.getResourceAsStream(file);
    		if (is == null)
    			throw new IOException("Resource not found: " + file);
    		s = IOUtils.toString(is, "UTF-8");
    	}
    	catch(IOException e)
    	{
    		if (url != null)
    		{
	    		InputStream in = null;
	    		try
	    		{
	    			in = new URL(url + file).openStream();
	    		}
	    		catch (MalformedURLException e1)
	    		{
	    			logger.log(Level.WARNING, "bad url exception loading file:"+file+", url:"+url, e1);
	    		}
	    		catch (IOException e1)
	    		{
	    			logger.log(Level.WARNING, "oi exception loading file:"+file+", url:"+url, e1);
	    		}
	    		if (in != null)
	    		{
		    		try
		    		{
						s = IOUtils.toString(in, "UTF-8");
					}
		    		catch (IOException e1)
		    		{
		    			logger.log(Level.WARNING, "oi exception loading file:"+file+", url:"+url, e1);
					}
		    		finally
		    		{
		    			IOUtils.closeQuietly(in);
		    		}
	    		}
    		}
    	}
    	finally
    	{
    		IOUtils.closeQuietly(is);
    	}
    	return s;
	}    

    /**
     * Stamps printedBy in 10-point Helvetica, centered near the bottom of every page. Any
     * exception returns the input bytes unchanged.
     */
    public static byte[] addPrintedByToPdf(byte[] pdf, String printedBy) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            PdfReader reader = new PdfReader(pdf);
            PdfStamper stamper = new PdfStamper(reader, output);
            int p = 1;
            while (p <= reader.getNumberOfPages()) {
                final PdfContentByte overContent = stamper.getOverContent(p);
                final BaseFont font = BaseFont.createFont("Helvetica", "Cp1252", false);
                overContent.setFontAndSize(font, 10);
                overContent.beginText();
                // x is half the page width; y is the bottom border width plus 5 points, e.g. 5 on
                // a page with no border.
                final float x =  overContent.getPdfDocument().getPageSize().getWidth() / 2;
                final float y =  overContent.getPdfDocument().getPageSize().getBorderWidthBottom() + 5;
                overContent.showTextAligned(PdfContentByte.ALIGN_CENTER, printedBy, x, y, 0);
                overContent.endText();
                overContent.stroke();
                p++;
            }
            // close writes the stamped PDF into output, so the bytes are complete only after this
            // call.
            stamper.close();
        } catch (Exception e) {
            return pdf;
        }
        return output.toByteArray();
    }

    /**
     * Null until startJetty runs.
     */
    public static JettyConnector getConnector0() {
        return connector0;
    }

    public static JettyConnector getConnectorApss() {
        return connectorApss;
    }
    
    /**
     * Callbacks for server start and stop, registered through the list getJettylisteners returns.
     */
    public static interface IJettyListener {
    	void jettyStarted();
    	void jettyStopped();
    }
    
    public static List<IJettyListener> getJettylisteners() {
    	return jettyListeners;
    }
}
