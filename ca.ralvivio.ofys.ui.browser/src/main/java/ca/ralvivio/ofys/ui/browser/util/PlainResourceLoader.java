/*
 * Resolves template paths to Jetty Resource objects through the OSGi bundle of a component loader
 * that callers set first. getResource asks that bundle for a URL, and newResource wraps it by
 * scheme: file URLs become FileResource, jar URLs become BadResource with a message, and other
 * schemes become URLResource2. Without a loader, getResource returns null.
 */
package ca.ralvivio.ofys.ui.browser.util;

import ca.ralvivio.ofys.ui.browser.ClasspathResourceHandler;
import ca.ralvivio.ofys.ui.browser.resource.BadResource;
import ca.ralvivio.ofys.ui.browser.resource.URLResource2;
import ca.ralvivio.ofys.ui.browser.sonar.ComponentLoader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.resource.FileResource;
import org.eclipse.jetty.util.resource.Resource;
import org.osgi.framework.BundleContext;

public class PlainResourceLoader {

    /**
     * The logger is named after ClasspathResourceHandler, so these records appear under that
     * class's logger name.
     */
    private final static Logger logger = Logger.getLogger(ClasspathResourceHandler.class.getName());
    private ComponentLoader cloader;

    /**
     * Package-private, so only code in this package can create instances, and each one starts with
     * no component loader.
     */
    PlainResourceLoader() {

    }

    public ComponentLoader getCloader() {
        return cloader;
    }

    public void setCloader(ComponentLoader cloader) {
        this.cloader = cloader;
    }

    /**
     * Looks the path up only through the component loader's bundle. Returns null when no loader is
     * set or the bundle has no entry for the path.
     */
    public Resource getResource(String path) throws MalformedURLException {
        URL url;
        if (cloader != null) {
            BundleContext loader = cloader.getCtx();
            url = loader.getBundle().getResource(path);

            if (url != null) {
                path = URIUtil.canonicalPath(path);
                // Resources found through the bundle always ask for caching.
                return newResource(url, true);
            }
        }
        return null;

    }

    private static Resource newResource(URL url, boolean useCaches) {

        if (url == null) {
            return null;
        }

        String url_string = url.toExternalForm();
        // The "jar:file:" test must come before the plain "jar:" test, because every jar:file: URL
        // also starts with "jar:" and would otherwise get the less specific message.
        if (url_string.startsWith("file:")) {
            try {
                return new FileResource(url);
            } catch (Exception e) {
                logger.log(Level.SEVERE, new StringBuilder().append("Error loading resource with url ").append(url).toString(), e);
                // A failed FileResource construction returns a BadResource holding the exception
                // text instead of null.
                return new BadResource(url, e.toString());
            }
        } else if (url_string.startsWith("jar:file:")) {

            logger.severe(new StringBuilder().append("unsupported resource type jar:file with url ").append(url).toString());
            return new BadResource(url, "unsupported resource type jar:file");
        } else if (url_string.startsWith("jar:")) {

            logger.severe(new StringBuilder().append("unsupported resource type jar: with url ").append(url).toString());
            return new BadResource(url, "unsupported resource type jar:");
        }
        // Any other scheme, such as the bundle's own URLs, becomes a URLResource2 that honours
        // useCaches.
        return new URLResource2(url, null, useCaches);
    }

    public String getResourceLoaderRoot() {
        // Throws NullPointerException when no loader has been set.
        return cloader.getComponentPath();
    }

}
