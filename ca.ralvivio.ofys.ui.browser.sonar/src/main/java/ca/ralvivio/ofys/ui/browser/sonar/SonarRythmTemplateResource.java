/*
 * Wraps a Jetty Resource so Rythm can treat it as a template source, supplying the key, validity,
 * modification time and text that TemplateResourceBase asks for. The key is the resource's file
 * path, and reload reads the whole content as UTF-8, giving null if reading fails.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.util.resource.Resource;
import org.rythmengine.extension.ITemplateResourceLoader;
import org.rythmengine.resource.ITemplateResource;
import org.rythmengine.resource.TemplateResourceBase;

public class SonarRythmTemplateResource extends TemplateResourceBase implements ITemplateResource{
	
	private static final long serialVersionUID = 1L;

	private Resource res;
	
	public SonarRythmTemplateResource(final Resource res,final ITemplateResourceLoader loader) {
		super(loader);
		this.res = res;
	}

	public Resource getRes() {
		return res;
	}

	public void setRes(Resource res) {
		this.res = res;
	}

	@Override
	public Object getKey() {
		String key = "";
		try {
			key =res.getFile().getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return key;
	}

	@Override
	public boolean isValid() {
		// The null check matters because the loader wraps a null Resource when the bundle has no
		// entry for the path.
		boolean valid = res !=null && res.exists();
		return valid;
	}

	@Override
	protected long defCheckInterval() {
		return 5000;
	}

	@Override
	protected long lastModified() {
		return res.lastModified();
	}

	@Override
	protected String reload() {
		try (InputStream in = res.getInputStream()) {
			return IOUtils.toString(in,"utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
