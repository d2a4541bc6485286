/*
 * Holds the controller, OSGi bundle context and component path for a view. BrowserSonar and
 * JettySonar reach the controller through getCtrl to give it the browser or the current HTTP
 * request and response.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import org.osgi.framework.BundleContext;

public class ComponentLoader
{
	private Controller ctrl;
	private BundleContext ctx;
	private String componentPath;

	public ComponentLoader(Controller ctrl, BundleContext ctx, String componentPath)
	{
		this.ctrl = ctrl;
		this.ctx = ctx;
		this.componentPath = componentPath;
	}

	public Controller getCtrl()
	{
		return ctrl;
	}

	public void setCtrl(Controller ctrl)
	{
		this.ctrl = ctrl;
	}

	public BundleContext getCtx()
	{
		return ctx;
	}

	public void setCtx(BundleContext ctx)
	{
		this.ctx = ctx;
	}

	public String getComponentPath()
	{
		return componentPath;
	}

	public void setComponentPath(String componentPath)
	{
		this.componentPath = componentPath;
	}

}
