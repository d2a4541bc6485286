/*
 * Serves Jetty resources out of OSGi bundles instead of a base directory. addClassLoader maps path
 * specs to bundle contexts. getResource matches the request path against those specs, asks the
 * matched bundle for the path and wraps the resulting URL according to its scheme. It returns null
 * when no spec or bundle entry matches.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.ui.browser.resource.BadResource;
import ca.ralvivio.ofys.ui.browser.resource.URLResource2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.http.PathMap;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.resource.FileResource;
import org.eclipse.jetty.util.resource.Resource;
import org.osgi.framework.BundleContext;

public class ClasspathResourceHandler extends ResourceHandler {
    private static final Logger logger = Logger.getLogger(ClasspathResourceHandler.class.getName());

    private PathMap<Object> pathMap;

    /**
     * Add a bundle context to search for resources
     * 
     * @param pathSpec
     *            The matching pathSpec (must start with "/").
     * @param bundleContext
     *            the bundle context whose bundle is used to search for resources.
     */
    public void addClassLoader(String pathSpec, BundleContext bundleContext) {
        if (bundleContext == null)
            throw new NullPointerException("classLoader");

        // A null bundle context is rejected first. A spec must then be non-null, non-empty and
        // start with "/".
        if (pathSpec == null || pathSpec.length() == 0 || !pathSpec.startsWith("/"))
            throw new IllegalArgumentException("pattern");

        if (pathMap == null)
            pathMap = new PathMap<Object>(true);

        // Registering the same spec again replaces its bundle context.
        pathMap.put(pathSpec, bundleContext);
    }

    @Override
    public Resource getResource(String pathInContext) throws MalformedURLException {
        if (pathMap != null) {
            PathMap.MappedEntry<Object> entry = pathMap.getMatch(pathInContext);
            if (entry != null) {
                BundleContext bc = (BundleContext) entry.getValue();
                String pathSpec = entry.getKey();
                String pathInfo = PathMap.pathMatch(pathSpec, pathInContext);
                String extra = PathMap.pathInfo(pathSpec, pathInContext);
                String path = pathInfo + extra;
                URL url = bc.getBundle().getResource(path);
                // Bundle.getResource gives null when the bundle has no such entry, and the handler
                // then returns null.
                if (url != null) {
                    String cpath = URIUtil.canonicalPath(pathInContext);
                    return newResource(url, true);
                }
            }
        }
        return null;
    }

    private static Resource newResource(URL url, boolean useCache) {
        if (url == null)
            return null;
        String urlString = url.toExternalForm();
        // "jar:file:" has to be tested before "jar:", because it also starts with "jar:". Both jar
        // forms are refused with a BadResource, and any other scheme becomes a cached
        // URLResource2.
        if (urlString.startsWith("file:"))
            try {
                FileResource fileResource = new FileResource(url);
                return fileResource;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error loading resource with url " + url, e);
                return new BadResource(url, e.toString());
            }
        else if (urlString.startsWith("jar:file:")) {
            logger.severe("unsupported resource type jar:file with url " + url);
            return new BadResource(url, "unsupported resource type jar:file");
        } else if (urlString.startsWith("jar:")) {
            logger.severe("unsupported resource type jar: with url " + url);
            return new BadResource(url, "unsupported resource type jar:");
        }

        return new URLResource2(url, null, useCache);
    }
}
