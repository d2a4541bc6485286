/*
 * Base controller for views: JettySonar fills request and response before each request and
 * BrowserSonar sets browser; getAction returns null unless a subclass overrides it.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.swt.browser.Browser;

public class Controller
{
	protected @Deprecated Browser browser;
	public HttpServletRequest request;
	public HttpServletResponse response;

	public ActionResult getAction(String path, Map<String, String> params)
	{
		return null;
	}

}
