/*
 * Runs an embedded Jetty server and gives the rest of the application helpers for it. The server
 * serves files from the OFYS home folder, bundle resources under /tools, sonar requests and a
 * websocket endpoint, and websocket clients are reached by their uid. startJetty reads the sharing
 * settings, picks a port, clears old tools folders, then builds a handler list that Jetty tries in
 * order until one marks the request handled. The server, its handlers and the port live in static
 * fields, so getUrl, getJettyPort and stopJetty only make sense after startJetty has run. The
 * class also has string, template and PDF helpers that do not depend on the server.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.dossier.database.ConnectionFactory;
import ca.ralvivio.ofys.SyraGlobalSettings;
import ca.ralvivio.ofys.ui.browser.sonar.JettySonar;
import ca.ralvivio.ofys.ui.library.LibPlugin;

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
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.handler.DefaultHandler;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public final class HtmlBrowserTools {
    private static final Logger logger = Logger.getLogger(HtmlBrowserTools.class.getName());

    private static final int MIN_PORT_NUMBER = 10000;
    private static final int MAX_PORT_NUMBER = 65535;

    /**
     * HOST is both the address put in URLs by getHost and the only bind address when connections
     * are not shared.
     */
    private static String HOST = "127.0.0.1";
    /**
     * Holds the port chosen by the last startJetty call, whether fixed from settings or picked at
     * random. It stays 0 until then.
     */
    private static int randomPort;
    private static Server server;
    private static SyraSocketServlet syraSocketServlet;
    private static ClasspathResourceHandler classpathHandler;
    private static JettySonar dispatchHandler;

    public static final String VIEWER_HTML = "templates/viewer.html";
    public static final String VIEWER_HTML_NO_PRINT = "templates/viewer-noprint.html";
    public static final String VIEWER_IMAGE_HTML = "templates/viewer_image.html";

    public static int getJettyPort() {
        return randomPort;
    }

    public static String getHost() {
        return "http://" + HOST + ":" + getJettyPort();
    }

    public static String getUrl(String path) {
        return getHost() + path;
    }

    public static synchronized ClasspathResourceHandler getClasspathHandler() {
        return classpathHandler;
    }

    public static synchronized void startJetty(BundleContext bundleContext) {
        final SyraGlobalSettings settings = SyraGlobalSettings.getInstance(ConnectionFactory.connectionLabel);
        final boolean shareConn = settings.getBoolean("share_shareConn");
        final boolean staticPort = settings.getBoolean("share_staticPort");
        final boolean needsPswd = settings.getBoolean("share_needsPswd");
        String port = settings.get("share_port");
        // In debug mode the port is forced to 8203 and saved, but the overload only uses it when
        // share_staticPort is also true.
        if (Platform.inDebugMode()) {
            port = "8203";
            settings.set("share_port", port);
        }

        final String pswd = settings.get("share_motDePasse");
        startJetty(bundleContext, shareConn, staticPort, port, needsPswd, pswd);
    }

    public static synchronized void startJetty(BundleContext bundleContext, boolean shareConn, boolean staticPort, String port, boolean needsPswd, String motDePasse) {
        // Runs before the server is built because its result decides, further down, whether the
        // real handlers or the error handler are installed.
        boolean toolsOk = saveFilesToTools();
        // create server and connector
        if (staticPort && port != null && NumberUtils.isNumber(port)) {
            // A fixed port is used only when staticPort is set and the text is numeric, so "8203"
            // gives 8203. With null or "abc", a random free port is chosen instead.
            randomPort = Integer.parseInt(port);
        } else {
            randomPort = getRandomAvailablePortNumber();
        }

        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setPort(randomPort);
        // With no host set, Jetty binds every interface, which is what sharing relies on. Without
        // sharing, only loopback clients can connect.
        if (!shareConn) {
            connector.setHost(HOST); // Accessible localhost seulement
        }

        // Timeout seulement après 3 minutes d'inactivité (3*60*1000 ms)
        connector.setIdleTimeout(60 * 3 * 1000);

        // create servlet context handler for writing files and template parts
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);

        DefaultServlet defaultServlet = new DefaultServlet();
        ServletHolder holder = new ServletHolder(defaultServlet);
        // Files are served without memory-mapped buffers, directory listings are refused, and
        // max-age=0 makes browsers revalidate every file on each request.
        holder.setInitParameter("useFileMappedBuffer", "false");
        holder.setInitParameter("dirAllowed", "false");
        holder.setInitParameter("cacheControl", "max-age=0, public");
        context.setResourceBase(LibPlugin.OFYS_HOME);
        context.addServlet(holder, "/");

        // create handler for tools folder
        classpathHandler = new ClasspathResourceHandler();
        classpathHandler.setServer(server);
        classpathHandler.addClassLoader("/tools/*", bundleContext);

        // create handler to dispatch ajax requests
        dispatchHandler = new JettySonar();
        dispatchHandler.setServer(server);

        HandlerList handlerList = new HandlerList();
        // Added first so it runs before any handler that serves content. It exists only when
        // sharing and a password are both enabled.
        if (shareConn && needsPswd) {
            // Partage avec mot de passe: hors du poste local, chaque requête (fichiers, websocket) doit le donner (HTTP Basic)
            AbstractHandler passwordHandler = new AbstractHandler() {
                @Override
                public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                    String given = null;
                    String auth = request.getHeader("Authorization");
                    if (auth != null && auth.startsWith("Basic ")) {
                        try {
                            String decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                            // Only the text after the first colon is compared, so a user part
                            // decoding to "user:secret" gives "secret" and any user name is
                            // accepted. With no colon, indexOf returns -1 and the whole decoded
                            // text is kept.
                            given = decoded.substring(decoded.indexOf(':') + 1);
                        } catch (IllegalArgumentException e) {
                            // A header that is not valid Base64 counts the same as no password.
                            given = null;
                        }
                    }
                    // Loopback clients always pass. A remote client with a missing or wrong
                    // password gets 401 with a Basic challenge, and setHandled stops the handlers
                    // after this one.
                    if (!InetAddress.getByName(request.getRemoteAddr()).isLoopbackAddress() && (given == null || !given.equals(motDePasse))) {
                        response.setHeader("WWW-Authenticate", "Basic realm=\"Ofys\"");
                        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                        baseRequest.setHandled(true);
                    }
                }
            };
            passwordHandler.setServer(server);
            handlerList.addHandler(passwordHandler);
        }
        // On success the order is classpath resources, then sonar dispatch, then the file context.
        // Otherwise a single handler answers every request with 500 and a message.
        if (toolsOk) {
            handlerList.addHandler(classpathHandler);
            handlerList.addHandler(dispatchHandler);
            handlerList.addHandler(context);
        } else {
            AbstractHandler handler = new AbstractHandler() {
                @Override
                public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Le serveur local n'a pu démarrer correctement." + "\n"
                            + "Fermez tous les applications Ofys et redémarrer Ofys." + "\n" + "Si le problème persiste, contactez INFO-DATA.");
                }
            };
            handler.setServer(server);
            handlerList.addHandler(handler);
        }

        server.setConnectors(new Connector[] { connector });

        // Placed last so it only sees requests that no earlier handler marked as handled.
        handlerList.addHandler(new DefaultHandler()); // Peut-etre inutile. Doit etre le dernier dans server.setHandler
        server.setHandler(handlerList); // Un HandlerCollection regroupe l'ensemble des handlers:
                                        // context, dispatch, resource, defaut

        // add websocket servlet
        syraSocketServlet = new SyraSocketServlet();
        ServletHolder wsHolder = new ServletHolder("syrawebsocket", syraSocketServlet);
        context.addServlet(wsHolder, "/syrawebsocket");

        try {
            // Jetty counts the stop timeout in milliseconds, so stop waits at most 5 ms for a
            // graceful shutdown.
            server.setStopTimeout(5);
            server.start();
            while (server.isStarting()) {
                logger.log(Level.INFO, "starting jetty");
            }
            // A failed start is logged and not rethrown, so callers get no signal beyond the
            // server's own state.
            logger.log(Level.INFO, "Jetty is " + (server.isStarted() ? "STARTED on PORT " + randomPort + " with base root " + LibPlugin.OFYS_HOME : "NOT started"));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Unable to start Jetty ", e);
        }
    }

    /**
     * Does nothing when the uid is null or no SyraSocket is registered under it.
     */
    public static void saveFileLinkedToSyraSocket(String clientUid, String fileName, String data) {
        if (clientUid != null) {
            SyraSocket ss = SyraSocket.getInstances().get(clientUid);
            if (ss != null)
                ss.addFileLinkToSession(fileName, data);
        }
    }

    public static void deleteFileLinkedToSyraSocket(String clientUid, String fileName) {
        if (clientUid != null) {
            SyraSocket ss = SyraSocket.getInstances().get(clientUid);
            if (ss != null)
                ss.deleteFileLinkedToSession(fileName);
        }
    }

    /**
     * A socket may register shortly after the page opens, so the lookup is retried up to 10 times
     * 500 ms apart, about 5 s in all. A null uid instead broadcasts to every socket.
     */
    public static boolean sendMessageToWebClient(String clientUid, String message) {
        boolean ok = false;
        if (clientUid != null) {
            SyraSocket ss = null;
            // une tentative interrompue n'est pas comptée
            for (int i = 0; i < 10;) {
                ss = SyraSocket.getInstances().get(clientUid);
                if (ss != null) {
                    break;
                } else {
                    System.out.println("SyraSocket.getInstances().get(clientUid)) == null:" + i);
                    try {
                        Thread.sleep(500);
                        i++;
                    } catch (InterruptedException e) {
                    }
                }
            }
            if (ss != null) {
                ss.sendMessage(message);
                ok = true;
            } else {
                ok = false;
                System.out.println("syraSocket is null for uid " + clientUid);
            }
        } else {
            if (!SyraSocket.getInstances().isEmpty()) {
                for (SyraSocket socket : SyraSocket.getInstances().values()) {
                    socket.sendMessage(message);
                }
            }
            // Broadcasting reports success even when no socket was registered.
            ok = true;
        }

        return ok;

    }

    /**
     * Reads server directly, so it must only run after startJetty. The first exception skips the
     * remaining stop and destroy steps and is logged at INFO level.
     */
    public static void stopJetty() {
        if (server.isStarted()) {
            try {
                server.stop();
                dispatchHandler.stop();
                classpathHandler.stop();
                server.destroy();
                dispatchHandler.destroy();
                classpathHandler.destroy();
                syraSocketServlet.destroy();
            } catch (Exception e) {
                logger.log(Level.INFO, "Erreur pour server.stop() de Jetty ", e);
            }
        }
    }

    private static int getRandomAvailablePortNumber() {
        Random random = new Random();
        // nextInt(55535) gives 0..55534, so ports fall in 10000..65534. The loop keeps trying with
        // no limit until a port is free.
        int port = random.nextInt(MAX_PORT_NUMBER - MIN_PORT_NUMBER) + MIN_PORT_NUMBER;

        while (!available(port)) {
            port = random.nextInt(MAX_PORT_NUMBER - MIN_PORT_NUMBER) + MIN_PORT_NUMBER;
        }

        return port;
    }

    /**
     * A port counts as available only if it lies in 10000..65535 inclusive and both a TCP and a
     * UDP socket can bind to it.
     */
    public static boolean available(int port) {

        if (port < MIN_PORT_NUMBER || port > MAX_PORT_NUMBER) {
            return false;
        }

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
            // Both probe sockets are closed before returning, so the port is released for Jetty to
            // bind.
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

    private static Map<String, String> originalHtmlTemplates = new HashMap<String, String>();

    private HtmlBrowserTools() {
    }

    public static String getHtmlTemplate(String filename, String... addItemName) {
        return getHtmlTemplate(Activator.getDefault().getBundle(), filename, addItemName);
    }

    /**
     * Resolves the bundle entry to a file URL, then reads it as UTF-8. Any failure is logged, and
     * the result is whatever was read, "" if nothing was.
     */
    public static String getHtmlTemplate(Bundle bundle, String filename, String... addItemName) {
        String html = null;

        if (html == null) {
            StringWriter writer = new StringWriter();
            InputStream is = null;
            try {
                URL url = bundle.getEntry(filename);
                // FileLocator.toFileURL extracts the entry to a real file when the bundle is
                // packed, so the File constructor below gets a file path.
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
        }

        return html;
    }

    public static String escapeSS(String base) {
        return escapeSS(base, "\"");
    }

    public static String escapeSS(String base, String stringCollapse) {
        // Backslashes are escaped first so the backslashes added later are not doubled. "\r\n" is
        // replaced before "\r" and "\n" so it becomes one "\n". For example, a"b followed by a
        // newline becomes a\"b\n.
        return base.replace("\\", "\\\\").replace(stringCollapse, "\\" + stringCollapse).replace("\r\n", "\\n").replace("\r", "\\n").replace("\n", "\\n");
    }

    /**
     * Replaces only the first occurrence: ("a-b-c", "-", "+") gives "a+b-c". An empty pattern
     * matches at index 0, so newString is prepended.
     */
    public static String replaceString(String base, String pattern, String newString) {
        String s;

        // Get the text up until the pattern string.
        int i = base.indexOf(pattern);

        if (i != -1) {
            s = base.substring(0, i);
            // Insert the replacement string.
            s += newString;
            // Append the remainder of the base string.
            s += base.substring(i + pattern.length());

            return s;
        }

        return base;
    }

    public static String formatHtmlString(String txt) {
        // Each line ending becomes "<br/>", with CRLF handled first so it counts once. Pairs of
        // spaces become " &#160;" so runs keep their width, for example three spaces become "
        // &#160; ".
        return txt.replace("\r\n", "<br/>").replace("\r", "<br/>").replace("\n", "<br/>").replace("  ", " &#160;");
    }

    private static boolean saveFilesToTools() {
        try {
            deleteToolsFolders();
            return true;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "failed to deploy or update tools folder", e);
        }

        return false;
    }

    /**
     * Deletes every entry of OFYS_HOME named "tools" or starting with "tools_". A folder that
     * fails to delete is logged and skipped. If the folder cannot be listed, listFiles returns
     * null and the loop's exception is caught by the outer handler.
     */
    private static void deleteToolsFolders() {
        try {
            File rootFolder = new File(LibPlugin.OFYS_HOME);
            File[] toolsFolders = rootFolder.listFiles(new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    if (dir.isDirectory() && (name.startsWith("tools_") || name.equals("tools"))) {
                        return true;
                    }

                    return false;
                }
            });

            for (File file : toolsFolders) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to delete old tools folder " + file.getName(), e);
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error while clean old tools folders ", e);
        }
    }

    public static String[] divideStringAtFirstNewline(String s) {
        // Splits at the first "<br />", with its space, which is 6 characters. "a<br />b<br />c"
        // gives ["a", "b<br />c"], and text without the marker gives [s, null].
        int i = s.indexOf("<br />");
        String ret[] = new String[2];

        if (i == -1) {
            ret[0] = new String(s);
            ret[1] = null;
        } else {
            ret[0] = s.substring(0, i);
            ret[1] = s.substring(i + 6);
        }

        return ret;
    }

    /**
     * Tries a class resource first, resolved against this class's package unless file starts with
     * "/". Then it tries url + file. If both fail, the file name itself is returned.
     */
    public static String getStringFromFile(String file, String url) {
        String content = file;
        InputStream is = null;

        try {
            is = HtmlBrowserTools.class.getResourceAsStream(file);
            if (is == null) {
                throw new IOException("Resource not found: " + file);
            }
            content = IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            // sinon, essayer de charger le fichier depuis l'url fournie
            if (url != null) {
                InputStream in = null;

                try {
                    in = new URL(url + file).openStream();
                } catch (MalformedURLException e1) {
                    logger.log(Level.WARNING, "bad url exception loading file:" + file + ", url:" + url, e1);
                } catch (IOException e1) {
                    logger.log(Level.WARNING, "oi exception loading file:" + file + ", url:" + url, e1);
                }

                if (in != null) {
                    try {
                        content = IOUtils.toString(in, "UTF-8");
                    } catch (IOException e1) {
                        logger.log(Level.WARNING, "oi exception loading file:" + file + ", url:" + url, e1);
                    } finally {
                        IOUtils.closeQuietly(in);
                    }
                }
            }
        } finally {
            IOUtils.closeQuietly(is);
        }

        return content;
    }

    /**
     * Writes printedBy centered near the bottom of every page, in 10-point Helvetica. Pages are
     * numbered from 1, and any failure returns the input array unchanged.
     */
    public static byte[] addPrintedByToPdf(byte[] pdf, String printedBy) {
        PdfReader reader;
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            reader = new PdfReader(pdf);

            PdfStamper stamper = new PdfStamper(reader, output);

            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                PdfContentByte overContent = stamper.getOverContent(p);

                BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, "Cp1252", false);
                overContent.setFontAndSize(font, 10);

                overContent.beginText();

                float x = overContent.getPdfDocument().getPageSize().getWidth() / 2;
                // The position comes from the page size of the content's document: half its width
                // across, and 5 units above its bottom border width.
                float y = overContent.getPdfDocument().getPageSize().getBorderWidthBottom() + 5;

                overContent.showTextAligned(PdfContentByte.ALIGN_CENTER, printedBy, x, y, 0);
                overContent.endText();
                overContent.stroke();
            }

            // Closing the stamper writes the stamped PDF into output, so it must happen before
            // toByteArray.
            stamper.close();
        } catch (Exception e) {
            // return original pdf if exception
            return pdf;
        }

        return output.toByteArray();
    }
}
