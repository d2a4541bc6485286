/*
 * Lets Jetty's ResourceHandler serve files out of OSGi bundles. Callers register URL patterns with
 * addClassLoader, each tied to a BundleContext. getResource finds the best-matching pattern for a
 * request path, asks that bundle for the entry, and passes the returned URL to newResource, which
 * picks a Resource type by URL scheme. A path with no match, or whose bundle lacks the entry,
 * yields null.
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

/**
 * Maps URL patterns to bundle contexts and serves the resources of those bundles.
 */
public class ClasspathResourceHandler extends ResourceHandler
{
    private static final Logger logger = Logger.getLogger( ClasspathResourceHandler.class.getName() );
    /**
     * Maps each pattern to its BundleContext and is created by the first addClassLoader call;
     * until then getResource returns null.
     */
    private PathMap pathMap;

    public void addClassLoader(String pattern, BundleContext context)
    {
        if (context == null)
            throw new NullPointerException("classLoader");

        if( pattern == null || pattern.length() == 0 || !pattern.startsWith( "/" ) )
            throw new IllegalArgumentException("pattern");

        if (pathMap==null)
            pathMap=new PathMap(true);
        // Registering the same pattern again replaces its earlier context.
        pathMap.put(pattern,context);

    }

    /**
     * @param pattern http path pattern to unMap.
     */
    public void removeClassLoader(String pattern)
    {
        if( pattern == null || pattern.length() == 0 || !pattern.startsWith( "/" ) )
            throw new IllegalArgumentException("pattern");

        // Removing an unknown pattern, or removing before any add, does nothing.
        if (pathMap!=null && pathMap.containsKey(pattern))
            pathMap.remove(pattern);
    }

    @Override
    public org.eclipse.jetty.util.resource.Resource getResource(String path) throws MalformedURLException
    {
        if (pathMap!=null)
        {
            PathMap.MappedEntry remap=pathMap.getMatch(path);
            if (remap!=null)
            {
                BundleContext loader=(BundleContext)remap.getValue();
                String name=PathMap.pathMatch(remap.getKey(),path);
                String p=PathMap.pathInfo(remap.getKey(),path);
                // A missing entry gives a null URL, which leads to the log line and a null result.
                URL url=loader.getBundle().getResource(name+p);
                if (url != null)
                {
                    path=URIUtil.canonicalPath(path);
                    return newResource(url, true);
                }
                else
                    System.out.println( "no resource found for path " + name + p  );
            }
        }
        return null;
    }

    /**
     * Returns a new <code>org.eclipse.jetty.util.resource.Resource</code> instance from the resource location defined in <code>url</code> and
     * using the <code>useCaches</code> parameter to enable URL caching.
     *
     * @param url the <code>java.lang.URL</code> encapsulating the resource's location
     * @param useCaches an indicator of whether or not to use URLConnection caches if possible
     * @return the new instance of <code>org.eclipse.jetty.util.resource.Resource</code>
     */

    protected static Resource newResource(URL url, boolean useCaches)
    {

        // A null URL is passed straight back as null.
        if (url == null) return null;

        Resource deliverable = null;

        String url_string = url.toExternalForm();
        // "jar:file:" is tested before the wider "jar:" so each gets its own message, and both jar
        // forms come back as BadResource rather than content. Any other scheme, such as a bundle
        // URL, is wrapped in URLResource2 with the caller's caching choice.
        if (url_string.startsWith("file:"))
        {
            try
            {
                deliverable = new FileResource(url);
                return deliverable;
            }
            catch (Exception e)
            {
                // If FileResource cannot be built, the error is logged and a BadResource is
                // returned in its place.
                logger.log( Level.SEVERE, "Error loading resource with url " + url, e );
                deliverable = new BadResource(url, e.toString());
            }
        }
        else if (url_string.startsWith("jar:file:"))
        {
            logger.severe("unsupported resource type jar:file with url " + url);
            deliverable = new BadResource(url, "unsupported resource type jar:file");
        }
        else if (url_string.startsWith("jar:"))
        {
            logger.severe("unsupported resource type jar: with url " + url);
            deliverable = new BadResource(url, "unsupported resource type jar:");
        }
        else
        {
            deliverable = new URLResource2(url, null, useCaches);
        }

        return deliverable;
    }

}
