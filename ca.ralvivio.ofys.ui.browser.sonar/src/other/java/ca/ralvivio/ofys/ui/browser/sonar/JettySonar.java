/*
 * Jetty handler that serves SonarDispatcher views over HTTP. handle matches the target to a view
 * configuration and gives the matched controller the request and response. It then adds the query
 * parameters and any POST body, and has the dispatcher process the query, build the component and
 * render it. The rendered skin, or the dispatcher's callback output when JSON is asked for, is
 * written as UTF-8 with no-cache headers. A controller that commits the response itself stops
 * further writing, and any failure becomes a 500.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.output.WriterOutputStream;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.MimeTypes;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.AbstractHandler;

public class JettySonar extends AbstractHandler
{
	private static final Logger logger = Logger.getLogger(JettySonar.class.getName());
	private SonarDispatcher sonar = SonarDispatcher.getInstance();

	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		
		SonarDispatcher.ViewConfig config = initViewConfig(target, request, response);
		String requestObject = "";
		if (config == null)
		{
			// Returning without setHandled leaves the request free for the next Jetty handler.
			// This happens when no view matches or there is no path info.
			return;
		}
		//check for a request object
		if (request.getMethod().equals("POST"))
		{
			requestObject = doPost(request);
			// An empty body adds nothing; otherwise the whole text is offered to the view as the
			// jsonData parameter.
			if(requestObject.length() > 0) config.params.put("jsonData", requestObject);
		}
		
		try
		{
			byte[] content = resolveRequest(config);
			baseRequest.setHandled(true);
			// A controller that already wrote and committed the response has sent its own output,
			// so the rendered content is dropped.
			if(config.cloader.getCtrl().response.isCommitted()) return;
			doResponse(content, response);
		}
		catch (Exception e)
		{
			logger.log(Level.SEVERE, "Request error 500" + target + ": ", e);
			e.printStackTrace();
			try
			{
				response.sendError(500);
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

	}

	private SonarDispatcher.ViewConfig initViewConfig(String target, HttpServletRequest request, HttpServletResponse response)
	{
		SonarDispatcher.ViewConfig config = sonar.getMatch(target);
		String path = request.getPathInfo();
		if (config == null || (path == null))
		{
			return null;
		}
		config.path = path;
		config.cloader.getCtrl().request = request;
		config.cloader.getCtrl().response = response;
		try
		{
			config.params = getParams(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		config.partial = true;
		config.async = true;
		return config;

	}

	private Map<String, String> getParams(HttpServletRequest request)
	{
		Map<String, String> params = new HashMap<String, String>();
		Map<String, String[]> rawParams = request.getParameterMap();

		for (String key : rawParams.keySet())
		{
			String[] values = rawParams.get(key);
			// Only the first value of a repeated parameter is kept, so ?a=1&a=2 gives a=1.
			params.put(key, values[0]);
		}
		return params;
	}

	public byte[] resolveRequest(SonarDispatcher.ViewConfig config)
	{
		byte[] res = null;
		config = sonar.processQuery(config);
		IComponent view = sonar.getComponent(config);
		// This null return pairs with the commit check in handle, which then skips writing.
		if(config.cloader.getCtrl().response.isCommitted()) return null;
		String content = resolveComponentToString(config, view);
		try
		{
			res = content.getBytes("utf-8");

		}
		catch (UnsupportedEncodingException e)
		{
			
			e.printStackTrace();
		}
		// isJson uses the same cb, insert and view-flag tests that make resolveComponentToString
		// emit callback output, so the content type matches the body.
		String mime = getViewMime(view.getSkinPath(), isJson(config.params, view.isJson()));
		doResponseHeaders(config.cloader.getCtrl().response, res.length, mime);
		return res;

	}

	public String resolveComponentToString(SonarDispatcher.ViewConfig config, IComponent view)
	{
		String content = "";
		boolean json = false;
		if (view != null)
		{
			// The skin is rendered once and stored on the view, and later calls reuse it.
			if (view.getSkin() != null)
			{
				content = view.getSkin();
			}
			else
			{
				content = sonar.renderComponent(view, config);
				view.setSkin(content);
			}

			// The assignment inside the condition sets json when a cb parameter exists. Its value
			// is then copied into the view's response map for the callback output.
			if (json || (json = config.params.containsKey("cb")))
				view.getResponse().put("cb", config.params.get("cb"));

			if (json || config.params.containsKey("insert") ||view.isJson())
			{
				try
				{
					// If the callback throws, the rendered skin is returned instead.
					content = sonar.callback(view, config);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return content;
		}
		return null;
	}

	private boolean isJson(Map<String, String> params, boolean isJson)
	{
		if (params.containsKey("cb") || params.containsKey("insert") || isJson)
			return true;
		else
			return false;
	}

	/**
	 * Returns the mime type (content-type on HTTP): JSON if requested, else depending on the path of the view
	 * 
	 * @param path
	 *            the path of the view
	 */
	public static String getViewMime(String path, boolean isJson)
	{

		MimeTypes mimeType = new MimeTypes();
		String mime;
		if (isJson)
		{
			mime = "application/json";
		}
		else if (path != null && !path.isEmpty())
		{
			Object byExtension = mimeType.getMimeByExtension(path);
			// MimeTypes goes by the extension, so "list.html" gives text/html. An unknown
			// extension yields null, and then no content type is set.
			mime = byExtension != null ? byExtension.toString() : null;
		}
		else
		{
			mime = "text/html";
		}
		return mime;

	}

	private String doPost(HttpServletRequest request)
	{
		String res = "";
		String line = "";

		try
		{
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
			// Each line gets "\n" appended, so "a\r\nb" becomes "a\nb\n".
			while ((line = bufferedReader.readLine()) != null)
				res += line + "\n";

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return res;

	}

	/**
	 * set the response headers
	 * 
	 * @param response
	 * @param length
	 * @param mimeType
	 */
	protected static void doResponseHeaders(HttpServletResponse response, long length, String mimeType)
	{
		if (mimeType != null)
			response.setContentType(mimeType);
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		if (response instanceof Response)
		{
			HttpFields fields = ((Response) response).getHttpFields();
			if (length > 0) fields.putLongField(HttpHeader.CONTENT_LENGTH, length);
		}
		else
		{
			if (length > 0) response.setHeader(HttpHeader.CONTENT_LENGTH.asString(), String.valueOf(length));
		}
	}

	/**
	 * write the content to the response
	 * 
	 * @param content
	 * @param response
	 */
	private static void doResponse(byte[] content, HttpServletResponse response)
	{
		OutputStream out = null;
		try
		{
			out = response.getOutputStream();
			out.write(content);
			out.close();
		}
		catch (IllegalStateException e)
		{
			//Use close and not flush here.    
			try
			{
				// getOutputStream throws IllegalStateException once getWriter has been used on the
				// response, so the bytes are decoded as UTF-8 and sent through the writer instead.
				out = new WriterOutputStream(response.getWriter(), "UTF-8");
				out.write(content);
				out.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		catch (UnsupportedEncodingException e1)
		{

			e1.printStackTrace();
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}

	}

	public static void sendFile(String fileName, byte[] fileContent, HttpServletResponse response)
	{
		doResponseHeaders(response, fileContent.length, getViewMime(fileName, false));

		// The name goes into the header as given, inside quotes; inline asks the browser to show
		// the file rather than save it.
		response.setHeader("Content-Disposition", "inline; filename=\"" + fileName + "\"");
		doResponse(fileContent, response);
	}
}
