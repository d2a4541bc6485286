/*
 * Serves files from the local directories named by the toolsBaseDir and dashboardBaseDir system
 * properties, in place of bundle resources. addClassLoader registers the two known URL patterns,
 * and getResource matches a request path against them and resolves it under the right directory,
 * with a separate fallback for login.html. newResource then loads the found file fully into
 * memory. shouldTakeOverTheApplication tells callers whether both properties are set.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.ui.browser.resource.BadResource;
import ca.ralvivio.ofys.ui.library.file.FileUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.http.PathMap;
import org.eclipse.jetty.util.StringUtil;
import org.eclipse.jetty.util.resource.Resource;
import org.osgi.framework.BundleContext;

public class ClasspathDevModeResourceHandler extends ClasspathResourceHandler
{
    private static final Logger logger = Logger.getLogger( ClasspathDevModeResourceHandler.class.getName() );
    /**
     * Maps each pattern to its base directory and is created by the first addClassLoader call;
     * while it is null, getResource returns null for every path.
     */
    private PathMap pathMap;

    /**
     * Both fields are read once when each handler is constructed, so later changes to the
     * properties do not affect lookups.
     */
    String toolsBase = System.getProperty( "toolsBaseDir" );
    String dashboardBase = System.getProperty( "dashboardBaseDir" );

    public static boolean shouldTakeOverTheApplication() {

        String toolsBaseDir = System.getProperty( "toolsBaseDir" );
        String dashboardBaseDir = System.getProperty( "dashboardBaseDir" );

        // Returns true only when both properties are non-blank; one of them alone is not enough.
        if (StringUtil.isNotBlank( toolsBaseDir ) && StringUtil.isNotBlank( dashboardBaseDir ))
            return true;
        else
            return false;
    }

    public void addClassLoader(String pattern, BundleContext context)
    {
        // The context is only checked for null; the map stores a File, not the context.
        if (context == null)
            throw new NullPointerException("classLoader");

        if( pattern == null || pattern.length() == 0 || !pattern.startsWith( "/" ) )
            throw new IllegalArgumentException("pattern");

        if (pathMap==null)
            pathMap=new PathMap(true);
        if(pattern.equals( "/tools/*" ))
            pathMap.put(pattern,new File( System.getProperty( "toolsBaseDir" ) ));
        else if(pattern.equals( "/dashboard/resources/*" ))
            pathMap.put(pattern,new File( System.getProperty( "dashboardBaseDir" )  ));
        else
            throw new IllegalArgumentException( "unsuppored pattern " + pattern  );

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
            PathMap.MappedEntry<?> remap=pathMap.getMatch(path);
            if (remap!=null)
            {

                File baseDir = (File) remap.getValue();
                // The base directory is chosen again from the path text, and the full request path
                // is joined under it: toolsBase "/opt/t" and path "/tools/a.js" give
                // "/opt/t/tools/a.js".
                if(path.contains( "tools" ))
                    baseDir = new File( toolsBase );
                else if(path.contains( "dashboard" ))
                    baseDir = new File( dashboardBase );

                File file = new File(baseDir,path);
                if (file.exists())
                    return newResource(file);
                else
                    System.out.println( "no resource found for path " + file  );
            } else if (path.contains( "login.html" )){
                // A path that matches no pattern can still reach login.html: "/login.html" becomes
                // dashboardBase plus "/dashboard/login.html".
                File file = new File(new File( dashboardBase ),"/dashboard" + path);
                if (file.exists())
                    return newResource(file);
                else
                    System.out.println( "no resource found for path " + file  );
            }
        }
        return null;
    }

    /**
     * Reads <code>file</code> into an in-memory resource.
     *
     * @param file the file to load
     * @return the loaded resource, or a <code>BadResource</code> when the file cannot be read
     */

    protected static Resource newResource( File file ) throws MalformedURLException
    {
        try {
            // The whole file is held in memory as a byte array. Any failure to read it returns a
            // BadResource carrying the error text instead of throwing.
            byte[] data = FileUtil.readFileAsByteArray( file );
            return new InMemoryResource( file.getName(),  data );
        } catch (Exception e) {
            logger.log( Level.SEVERE, "Error loading resource with file " + file, e );
            return new BadResource( file.toURI().toURL(), e.toString() );
        }
    }

}
