/*
 * Rythm resource loader that resolves template paths against the OSGi bundle of the
 * ComponentLoader given through setCloader, and wraps each result in a SonarRythmTemplateResource.
 * getResource asks the bundle for a URL and turns it into a Jetty Resource: file: URLs become a
 * FileResource, jar URLs become a BadResource, and other schemes become a URLResource2. setCloader
 * must be called before getResourceLoaderRoot, which reads the component path from cloader.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import ca.ralvivio.ofys.ui.browser.ClasspathResourceHandler;
import ca.ralvivio.ofys.ui.browser.resource.BadResource;
import ca.ralvivio.ofys.ui.browser.resource.URLResource2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.util.URIUtil;
import org.eclipse.jetty.util.resource.FileResource;
import org.eclipse.jetty.util.resource.Resource;
import org.osgi.framework.BundleContext;
import org.rythmengine.RythmEngine;
import org.rythmengine.extension.ITemplateResourceLoader;
import org.rythmengine.resource.ITemplateResource;
import org.rythmengine.resource.ResourceLoaderBase;
import org.rythmengine.resource.TemplateResourceManager;

public class SonarTemplateResourceLoader extends ResourceLoaderBase implements ITemplateResourceLoader{

	private static final Logger logger = Logger.getLogger(ClasspathResourceHandler.class.getName());
	
	private RythmEngine engine;
	
	private ComponentLoader cloader;
	
	SonarTemplateResourceLoader(){
		
	}
	
	public ComponentLoader getCloader() {
		return cloader;
	}

	public void setCloader(ComponentLoader cloader) {
		this.cloader = cloader;
	}

	public Resource getResource(String path) throws MalformedURLException {
		
		// Returns null when no component loader is set or when the bundle has no entry for the
		// path.
		if (cloader != null) {

			BundleContext context = cloader.getCtx();
			
			String resourcePath = path;
			
			URL url = context.getBundle().getResource(resourcePath);
			
			if (url != null){
				
				resourcePath = URIUtil.canonicalPath(path);
				return newResource(url, true);
				
			}

		}

		return null;
	}

	private static Resource newResource(URL url, boolean useCaches) {
		if (url == null){
			return null;
		}

		String url_string = url.toExternalForm();

		// jar:file: is tested before the wider jar: prefix so each gets its own message; both are
		// refused with a BadResource rather than an exception.
		if (url_string.startsWith("file:")) {

			try {
				FileResource fileResource = new FileResource(url);
				return fileResource;
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error loading resource with url "
						+ url, e);
				// A construction failure still yields a non-null resource that carries the
				// exception text.
				return new BadResource(url, e.toString());
			}

		} else if (url_string.startsWith("jar:file:")) {
			logger.severe("unsupported resource type jar:file with url " + url);
			return new BadResource(url, "unsupported resource type jar:file");
		} else if (url_string.startsWith("jar:")) {
			logger.severe("unsupported resource type jar: with url " + url);
			return new BadResource(url, "unsupported resource type jar:");
		} else {
			return new URLResource2(url, null, useCaches);
		}
	}

	@Override
	public void setEngine(RythmEngine engine) {
		this.engine = engine;
		
	}

	@Override
	public RythmEngine getEngine() {
		return engine;
	}

	@Override
	public String getResourceLoaderRoot() {
		String root = cloader.getComponentPath();
		return root;
	}

	@Override
	public ITemplateResource load(String path) {
		try {
			Resource res = getResource(path);
			// Wraps the result even when it is null; the wrapper's isValid then reports false.
			return new SonarRythmTemplateResource(res, this);
		} catch (MalformedURLException e) {
			e.printStackTrace();}
		return null;
	}

	@Override
	public void scan(TemplateResourceManager manager) {
		System.out.println("Render Engine:::::Scan feature Not implemeted");
		System.out.println("King stuff!");
	}

}
