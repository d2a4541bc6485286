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
import org.eclipse.jetty.io.EofException;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.AbstractHandler;

/**
 * Handle Jetty HTTP requests and process them to Sonar WebController using Sonar MVC.
 */
public class JettySonar extends AbstractHandler {
	private static final Logger logger = Logger.getLogger(JettySonar.class.getName());

	public final static SonarDispatcher sonar = SonarDispatcher.getInstance();

    
	public JettySonar() {}


	/**
	 * Unmatched targets and requests without path info are left unhandled for other handlers. A
	 * POST body is read either as multipart parts or as text under jsonData, because the stream
	 * can be read only once.
	 */
	@Override
	public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		//we find Sonar Controller according to the request path/target
		SonarDispatcher.ViewConfig config = initViewConfig(target, request, response);

		String requestObject = "";
		boolean bodyRead = false;
		if (config != null && request.getMethod().equals("POST")) {
			JettyServerRequest serverRequest = new JettyServerRequest(request);
			try {
				// For a non-multipart POST this reads nothing and parts stay null, which leaves
				// the body for doPost.
				serverRequest.parseMultipartFormData();

				Map<String, byte[]> parts = serverRequest.getParts();

				if (parts != null && !parts.isEmpty()) {
					config.req.setParts(parts);
					bodyRead = true;
				}
			}catch (Exception e){
				throw new RuntimeException(e);
			}
		}

		if (config == null){
			// TODO: check body of request, which might have jsonData as payload to be processed by Sonar MVC
			//		else 404 with redirect to home? or just do nothing
			return;
		}

		if(request.getMethod().equals("POST") && !bodyRead){
			requestObject = doPost(request);
			// An empty body adds no jsonData parameter.
			if(requestObject.length() > 0){
				config.req.params.put("jsonData", requestObject);
			}
		}

		try{
			
			byte[] content = resolveRequest(config);

			// A controller that already wrote or resolved the response must not get a second body.
			if(config.req.response.isCommitted() || config.req.resolved){
				baseRequest.setHandled(true);
				return;
			}

			// compose the response stream and flush all to output
			baseRequest.setHandled(true);
			doResponse(content, response); 
		}catch (Exception e) {
			logger.log(Level.SEVERE,"Request error 500" + target+": ", e);
			try {
				response.sendError(500);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}  

	}

	/**
	 * Fills the matched config with this request's path, request, response and params. Returns
	 * null when the target has no match or the request has no path info.
	 */
	private SonarDispatcher.ViewConfig initViewConfig(String target, HttpServletRequest request, HttpServletResponse response) {
		SonarDispatcher.ViewConfig config = sonar.getMatch(target);

		String path = request.getPathInfo();
		if(config == null || path == null){
			return null;
		}

		config.req.path = path;
		config.req.request = request;
		config.req.response = response;
		config.req.resolved = false;

		try {
			// On failure the error is only logged and params are not replaced.
			config.req.params = getParams(request);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Error acquiring parameters", e);
		}

		// all Sonar requests must be async
		config.partial = true;
		config.async = true;
		return config;
	}

	private Map<String, String> getParams(HttpServletRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		Map<String,String[]> raw = request.getParameterMap();
		for(String key : raw.keySet()){
			String[] values = raw.get(key);
			// Only the first value of a repeated parameter is kept, e.g. ?a=1&a=2 gives a=1.
			params.put(key, values[0]); // just get first value for now
		}

		return params;
	}

	/**
	 * Returns null when the response was already committed during lookup. Otherwise it sets
	 * headers for the UTF-8 bytes and returns them.
	 */
	public byte[] resolveRequest(SonarDispatcher.ViewConfig config) {
		byte[] res = null;

		//we resolve according to the Sonar MVC and get controller view result
		config = sonar.processQuery(config);

		// we find Sonar Component according to the controller view result
		IComponent view = sonar.getComponent(config);
		if(config.req.response.isCommitted()){
			return null;
		}
		
		// render HTML
		String content = resolveComponentToString(config, view);
		try {
			// content as str to bytes conversion
			res = content.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// JSON overrides the skin path's extension when cb, insert or the view itself asks for it.
		String mime = getViewMime(view.getSkinPath(), isJson(config.req.params, view.isJson()));

		doResponseHeaders(config.req.response, res.length, mime);
		return res;
	}

	/**
	 * Renders the component, or its JSON callback result, to a string.
	 * Returns null when there is no component.
	 */
	public static String resolveComponentToString(SonarDispatcher.ViewConfig config, IComponent view) {
		String content = "";
		boolean json = false;

		if (view != null) {
			// render component

			if (view.getSkin() != null) {
				// A skin already set on the view is reused. Otherwise it is rendered once and
				// stored on the view.
				content = view.getSkin(); 
			} else { 
				// load skin on-demand
				content = sonar.renderComponent(view, config);
				view.setSkin( content ) ;
			}

			// check if JSON output required
			if(json = config.req.params.containsKey("cb") ){
				// The assignment above sets json. The cb value is echoed into the response map for
				// the callback.
				view.getResponse().put("cb", config.req.params.get("cb"));
			}

			// If suppose to return only data we dont return the whole component. Instead just return data
			if (json || config.req.params.containsKey("insert") || view.isJson()) {
				// If the callback fails, the rendered skin is returned instead of data.
				try {
					content = sonar.callback(view, config);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "JettySonar unable to resolve view", e);
				}
			}
			return content;
		}
		return null;
	}

	private boolean isJson(Map<String, String> params, boolean isJson) {
		// if callback or insert paramters are supplied then JSON is requested
		if (params.containsKey("cb") || params.containsKey("insert") || isJson)
			return true;
		return false;
	}

	/**
	 * A null or empty path means text/html. Otherwise the type follows the path's extension, e.g.
	 * style.css maps to text/css.
	 */
	public static String getViewMime(String path, boolean isJson) {
		MimeTypes mimeType = new MimeTypes();
		String mime;
		if (isJson) {
			mime = "application/json";
		}else if(path == null || path.isEmpty()){
			mime = "text/html";
		} else {  
			Object byExtension = mimeType.getMimeByExtension(path);
			mime = byExtension != null ? byExtension.toString() : null;
		}
		return mime;
	}
	
	/**
	 * Handle POST request and return data ready for later sending to Sonar MVC.
	 * It enables REST to be supported for non-multipart POST requests.
	 * 
	 * @param request
	 * @return json string data posted 
	 * @throws EofException
	 */
	private String doPost(HttpServletRequest request) throws EofException {
		// Each line gets a trailing newline, so CRLF becomes LF and a non-empty result always ends
		// with one. EofException is rethrown, while other read errors are logged and the text read
		// so far is returned.
		StringBuilder res = new StringBuilder();
		String line =  "";
		BufferedReader bufferedReader;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
			while((line = bufferedReader.readLine()) != null) {
				res.append(line).append('\n');
			}

		}catch(EofException e){
			throw e;
		}
		catch (IOException e) {
			logger.log(Level.SEVERE,"JettySonar POST request processing error.", e);
		}

		return res.toString();
	}

	/**
	 * Headers stop browser and proxy caching. Content-Length is set only for a positive length.
	 */
	protected static void doResponseHeaders(HttpServletResponse response, long length, String mimeType) {
		// headers
		if (mimeType != null) {
			response.setContentType(mimeType);
		}

		// set all header caches to no-cache,no-store must revalidate
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		// addHeader appends a second Cache-Control value instead of replacing the first.
		response.addHeader("Cache-Control", "post-check=0, pre-check=0");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "Sat, 6 May 1995 12:00:00 GMT");
		// END Cache

		response.setCharacterEncoding("UTF8");
		// Content length
		if (response instanceof Response) { // set content length, otherwise chunked encoding is sent
			// Jetty's own Response takes the length as a numeric header field.
			HttpFields fields = ((Response) response).getHttpFields();
			if (length > 0)
				fields.putLongField(HttpHeader.CONTENT_LENGTH, length);
		}else{
			if(length > 0)
				response.setHeader(HttpHeader.CONTENT_LENGTH.asString(), String.valueOf(length));
		}
	}
	
	/**
	 * Write errors are logged, not thrown, so a client that disconnected does not fail the
	 * handler.
	 */
	private static void doResponse(byte[] content, HttpServletResponse response) {
		OutputStream out = null;
		try {
			out = response.getOutputStream();
			out.write(content);

		} catch(IllegalStateException e) {
			System.out.println(":::::::::::Could not send response!");
			try {
				new WriterOutputStream(response.getWriter(), "UTF-8");
			}catch (Exception e1) {
				logger.log(Level.SEVERE, "Unable to send servlet response to client. The connection might have been closed or a network error might have occurred." , e1);
			} 
		}
		catch (UnsupportedEncodingException e2) {
			logger.log(Level.SEVERE, "JettySonar encoding issue" , e2);
		}catch (IOException e) {
			logger.log(Level.SEVERE, "Unable to send servlet response to client. The connection might have been closed or a network error might have occurred." , e);
		}

	}
	
	/**
	 * Asks the browser to show the file inline, with the MIME type taken from the file name.
	 */
	public static void sendFile(final String fileName, final byte[] fileContent, final HttpServletResponse response){
		doResponseHeaders(response, fileContent.length, getViewMime(fileName, false));
		response.setHeader("Content-Disposition", "inline; filename=\"" + fileName + "\"");
		doResponse(fileContent, response);
	}


}
