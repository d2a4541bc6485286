/*
 * Jetty handler that proxies paths under /Requetes on one connector to a remote server. GET
 * requests are forwarded through ProxyAccessorClient, and POSTs under /Requetes/api/web go through
 * ApssAccessorClient. HTML responses are passed through ApssEntityInject before being written.
 * Static assets under /Requetes/resources are stored as CachedResponse objects in the LibPlugin
 * encrypted store and replayed from there on later requests. Requests that match no rule are left
 * unhandled so that later handlers can take them.
 */
package ca.ralvivio.ofys.ui.browser;

import ca.ralvivio.ofys.data.dataaccess.service.apss.ApssAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.service.apss.ProxyAccessorClient;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.MutablePair;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.util.EntityUtils;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.MultiPartInputStreamParser;

public class ApssResourceHandler extends AbstractHandler {

	private static final Logger logger = Logger.getLogger(ApssResourceHandler.class.getName());

	/**
	 * Only requests that arrive on this connector's port are processed; everything else passes
	 * through untouched.
	 */
	private ServerConnector connector;

	/**
	 * Snapshot of a proxied response kept in the encrypted store and replayed by loadFromCache. It
	 * holds the headers in their original order, the status, the locale, and the body bytes with
	 * their length.
	 */
	static class CachedResponse implements Serializable {
		private static final long serialVersionUID = 1L;
		ArrayList<Pair<String, String>> headers = new ArrayList<>();
		int statusCode;
		Locale locale;
		long contentLength;
		byte[] entity;
	}
	
	/**
	 * The proxy name passed to ProxyAccessorClient.get; it also makes up the first part of every
	 * cache key.
	 */
	private final String proxy = "apss";

	private final ProxyAccessorClient proxyAccessorClient;

	private final ApssAccessorClient apssAccessorClient;
	
	public ApssResourceHandler(ServerConnector connector) throws UnknownHostException {
		this.connector = connector;
		this.proxyAccessorClient = new ProxyAccessorClient();
		this.apssAccessorClient = new ApssAccessorClient();
	}
	
	@Override
	public void handle(
				String target, 
				Request baseRequest, 
				HttpServletRequest request,
				HttpServletResponse response) throws IOException, ServletException {

		// Returns without setHandled, so the request stays open for the other handlers on the
		// server.
		if (request.getServerPort() != this.connector.getPort()) {
			return;
		}
		
		// The order of the tests matters: the source-map path must be checked before the general
		// resources prefix, and every more specific prefix before the "/Requetes" catch-all. Only
		// the resources branch supplies a cache key.
		if ("GET".equals(baseRequest.getMethod())) {
			
			// Fix JQuery icon resource not found (a source map file) that triggered an error
			if (target.startsWith("/Requetes/resources/JQuery/js/jquery.min.map")) {
				baseRequest.setHandled(true);
				response.setStatus(404);
				return;
			}
			
			// resources
			if (target.startsWith("/Requetes/resources")) {
				baseRequest.setHandled(true);
				// The key is built from the target alone, without the query string, so two
				// requests that differ only in their query share one cache entry.
				String cacheKey = new JoinList("~", this.proxy, target).toString();
				this.forwardGetToServer(cacheKey, this.proxy, this.getPath(target, baseRequest), response);
			}else if ( target.startsWith("/Requetes/notification.html") ) {
				baseRequest.setHandled(true);
				this.forwardGetToServer(null, this.proxy, this.getPath(target, baseRequest), response);
			}else if (target.startsWith("/Requetes/api/web/v1/succes.html")) {
				baseRequest.setHandled(true);
				this.forwardGetToServer(null, this.proxy, this.getPath(target, baseRequest), response);
			}else if (target.startsWith("/Requetes/api")) {
				baseRequest.setHandled(true);
				this.forwardGetToServer(null, this.proxy, this.getPath(target, baseRequest), response);
			}else if ( target.startsWith("/Requetes") ) {
				baseRequest.setHandled(true);
				this.forwardGetToServer(null, this.proxy, this.getPath(target, baseRequest), response);
			}
		} else if ("POST".equals(baseRequest.getMethod())) {
			// Only POSTs under /Requetes/api/web are forwarded. The error log endpoint is marked
			// handled and answered with an empty default response. Any other POST is left
			// unhandled.
			if ( target.startsWith("/Requetes/api/web") ) {
				baseRequest.setHandled(true);
				this.submit(this.proxy, this.getPath(target, baseRequest), request, response);			
			}else if ( target.equals("/Requetes/logging/error.json") ) {
				// discard error
				baseRequest.setHandled(true);
			}
		}
	}

	/**
	 * Puts the query string back onto the target, since Jetty hands the path and the query over
	 * separately. Example: target "/Requetes/api" with query "a=1" gives "/Requetes/api?a=1".
	 */
	private String getPath(String target, Request baseRequest) {
		String qs = baseRequest.getQueryString();
		if (StringUtils.isNotEmpty(qs)) {
			return new StringBuilder(target).append("?").append(qs).toString();
		} else {
			return target;
		}
	}

	/**
	 * Forwards a POST body and most of its headers, minus formDataId, through
	 * ApssAccessorClient.submit. It then copies the status, locale and content type back to the
	 * client. HTML is injected and re-encoded, and the body is written with its final length.
	 */
	private void submit(String proxy, String path, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		CloseableHttpResponse closeableHttpResponse = null;
		try {
			List<Pair<String, String>> headers = new ArrayList<>();

			Enumeration<String> headerNames = request.getHeaderNames();
			
			while(headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				// The header names are compared with exact case, so a header whose name is spelled
				// in another case is still forwarded.
				if ("Content-Length".equals(headerName) 
						|| "Transfer-Encoding".equals(headerName) 
						|| "Cookie".equals(headerName) 
						|| "Origin".equals(headerName) 
						|| "Accept".equals(headerName) 
						|| "Referer".equals(headerName) 
						|| "Host".equals(headerName)
						|| "DNT".equals(headerName)
						|| "Accept-Encoding".equals(headerName)
						|| "Cache-Control".equals(headerName)
						|| "Upgrade-Insecure-Requests".equals(headerName)				
						|| "Accept-Language".equals(headerName)				
					) {
					continue;
				}
				
				Enumeration<String> headerValues = request.getHeaders(headerName);
				while(headerValues.hasMoreElements()) {
					String headerValue = headerValues.nextElement();
					headers.add(new Pair<String, String>(headerName, headerValue));
				}
			}
			
			// The whole request body is buffered in memory and forwarded unchanged.
			byte[] byteArray = IOUtils.toByteArray(request.getInputStream());

			// Retrieve the key formDataId filed
			Integer dataId = this.parseIdEformDataFromQueryParams(request);
			
			// Remove the query param formDataId filed
			path = path.replaceAll("\\?formDataId=[0-9]+&","?");
			path = path.replaceAll("&formDataId=[0-9]+","");
			path = path.replaceAll("\\?formDataId=[0-9]+","");
					
			closeableHttpResponse = this.apssAccessorClient.submit(
					dataId, 
					path,
					headers,
					byteArray);
			  
			response.setStatus(closeableHttpResponse.getStatusLine().getStatusCode());
			response.setLocale(closeableHttpResponse.getLocale());
			HttpEntity entity = closeableHttpResponse.getEntity();
			
			response.setContentType(entity.getContentType().getValue());
			ContentType hcontentType = ContentType.get(entity);

			byte[] byteArray2;
			// Only text/html is rewritten. Injection changes the size of the body, so the length
			// is always taken from the final byte array.
			if (hcontentType != null && isHtml(hcontentType.getMimeType())) {
				String strEntity = EntityUtils.toString(entity);
			
				// inject the script and style dependencies into the html
				String injectedHtml = new ApssEntityInject().inject(strEntity);

				StringEntity stringEntity = new StringEntity(injectedHtml, hcontentType);
				byteArray2 = EntityUtils.toByteArray(stringEntity);
			} else {
				byteArray2 = EntityUtils.toByteArray(entity);
			}
			response.setContentLengthLong(byteArray2.length);
			response.getOutputStream().write(byteArray2);
		}
		catch(Error err) {
			err.printStackTrace();
		}
		catch(Exception e) {
			// This also catches the ServletException from parseIdEformDataFromQueryParams and
			// wraps it in a new ServletException.
			logger.log(Level.SEVERE, "Error in submit", e);
			throw new ServletException(e);
		} finally {
			try {
				// Closed in every case so that the underlying connection is released whether the
				// call succeeded or failed.
				if (closeableHttpResponse != null) {
					closeableHttpResponse.close();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Failed to close CloseableHttpResponse", ex);
			}
		}
	}

	/*
	 * Extracts the formDataId field		 
	 */
	private Integer parseIdEformDataFromQueryParams(HttpServletRequest request) throws ServletException{	
		// Returns null when the parameter is missing or blank. A non-numeric value such as "abc"
		// raises a ServletException. Only the first value of the parameter is read.
		Integer formDataId = null;
		final String formDataIdFiledName = "formDataId"; 
		final Map<String, String[]> parameterMap = request.getParameterMap();		
		
		if(parameterMap.containsKey(formDataIdFiledName)) {
			final String strFormDataId = parameterMap.get(formDataIdFiledName)[0];
			if(StringUtils.isNotBlank(strFormDataId)) {
				try {
					formDataId = Integer.parseInt(strFormDataId);					
				}catch(Exception e) {
					throw new ServletException("invalid " + formDataIdFiledName + " value in queryParams");
				}								
			}			
		}		
		return formDataId;
	}
	
	/*
	 * Extracts the formDataId field and returns a new form entity having no field 'formDataId'
	 */
	private MutablePair<Integer, HttpEntity> extractFormDataIdAndReturnNewEntity(HttpServletRequest request) throws IOException, ServletException {
		// Buffers the body and parses it as multipart. It reads the formDataId part as an integer,
		// then rebuilds the multipart entity without that part and with the same boundary. If the
		// form has no formDataId part, a ServletException is thrown.
		MutablePair<Integer, HttpEntity> extracted = new MutablePair<>();
		
		ByteArrayInputStream baiss = new ByteArrayInputStream(IOUtils.toByteArray(request.getInputStream()));

		MultipartConfigElement multipartConfigElement = MultiPartInputStreamParser.__DEFAULT_MULTIPART_CONFIG;
		MultiPartInputStreamParser multipartsparser = new MultiPartInputStreamParser(baiss, request.getContentType(), multipartConfigElement, null);		
		Part formDataIdPart = multipartsparser.getPart("formDataId");
		if(formDataIdPart != null) {
			String strFormDataId = IOUtils.toString(formDataIdPart.getInputStream(), StandardCharsets.UTF_8);
			try {				
				System.out.println("formDataId=<" + strFormDataId+">");
				extracted.first = Integer.parseInt(strFormDataId);
				
			}catch(Exception e) {
				extracted.first = Integer.parseInt(request.getParameter("formDataId")); 
				if(extracted.first != null) {
					throw new ServletException("invalid formDataId value");				
				}
			}
			
			// rebuild the entity conserving the original boundary characters.
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create()	;			
			entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			// get the boundary from the original request so that it can be respected downstream			
			entityBuilder.setBoundary(request.getContentType().split(";")[1].split("=")[1].trim());
			entityBuilder.setCharset(StandardCharsets.UTF_8);

			Collection<Part> parts = multipartsparser.getParts();
			for(Part part : parts) {
				if(!"formDataId".equals(part.getName()))
					entityBuilder.addPart(
							part.getName(),
							new InputStreamBody(part.getInputStream(), part.getContentType())
							);								
			}
			extracted.second = entityBuilder.build();			
			
		}else {
			throw new ServletException("no formDataId input in form");			
		}		
		return extracted;
	}

	/**
	 * A cache hit is replayed and the method returns without any network call. On a miss, the
	 * response is fetched and its headers, status, locale and content type are copied. HTML is
	 * injected, the body is written, and the response is stored only when a cache key was given.
	 */
	private void forwardGetToServer(String cacheKey, String proxy, String path, HttpServletResponse response) throws ServletException, IOException {
		if (cacheKey != null) {
			CachedResponse cache = (CachedResponse)LibPlugin.getDefault().getEncryptedFS().get(cacheKey);
			if (cache != null) {
				this.loadFromCache(cache, response);
				return;
			}			
		}
		CloseableHttpResponse closeableHttpResponse = null;
		try {
			closeableHttpResponse = this.proxyAccessorClient.get(proxy, path);
			// Cookie is dropped as well. Both names are compared with exact case.
			for(Header header: closeableHttpResponse.getAllHeaders()) {
				/* "Transfer-Encoding is a property of the message, not of the entity,
                   and thus MAY be added or removed by any application along the request/response chain"
                   So we remove it to be able to update the body
				 */
				if (!header.getName().equals("Transfer-Encoding") &&
						!header.getName().equals("Cookie")) {				
					response.addHeader(header.getName(), header.getValue());
				}
			}
			
			HttpEntity entity = closeableHttpResponse.getEntity();
			ContentType ct = ContentType.get(entity);
			String mime = ct != null ? ct.getMimeType() : null;
			
			response.setStatus(closeableHttpResponse.getStatusLine().getStatusCode());
			response.setLocale(closeableHttpResponse.getLocale());

			if (ct != null) {
				response.setContentType(ct.toString());
			}

			byte[] entityContent;
			if (isHtml(mime)) {
				// If the content type carries no charset, null is passed and EntityUtils applies
				// its own default when decoding.
				String strEntity = EntityUtils.toString(entity, ct.getCharset());
				String injectedHtml = new ApssEntityInject().inject(strEntity);
				StringEntity stringEntity = new StringEntity(injectedHtml, ct);
				entityContent = EntityUtils.toByteArray(stringEntity);
				
			} else {
				entityContent = EntityUtils.toByteArray(entity);
			}
			response.setContentLengthLong(entityContent.length);
			response.getOutputStream().write(entityContent);
			
			// Stored only for asset types and for statuses in the range 200 to 300 marked
			// LEFT_CLOSED. For example, 200 with text/css is stored, while 304 is not. HTML never
			// matches isCacheable, so the bytes stored are never injected HTML.
			boolean shouldCache = isCacheable(mime) && new IntegerRange(200, 300, RangeNotation.LEFT_CLOSED).contains(closeableHttpResponse.getStatusLine().getStatusCode());
			if (shouldCache && cacheKey != null) {
				CachedResponse cache = new CachedResponse();
				cache.entity = entityContent;
				cache.statusCode = closeableHttpResponse.getStatusLine().getStatusCode();
				cache.locale = closeableHttpResponse.getLocale();
				cache.contentLength = entityContent.length;
				// Unlike the live copy above, only Transfer-Encoding is dropped here, and the name
				// is matched case-insensitively.
				for(Header header: closeableHttpResponse.getAllHeaders()) {
					if (!header.getName().equalsIgnoreCase("Transfer-Encoding")) {
						cache.headers.add(new Pair<String, String>(header.getName(), header.getValue()));
					}
				}
				LibPlugin.getDefault().getEncryptedFS().put(cacheKey, cache);
			}
		}
		catch(Exception e) {
			throw new ServletException(e);
		} finally {
			try {
				if (closeableHttpResponse != null) {
					closeableHttpResponse.close();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Failed to close CloseableHttpResponse", ex);
			}
		}
	}

	private boolean isHtml(String mime) {
		return "text/html".equalsIgnoreCase(mime);
	}
	
	private boolean isCacheable(String mime) {
		if (mime == null) {
			return false;
		}
		if (mime.startsWith("image/") 
				|| mime.equals("text/css") 
				|| mime.equals("application/javascript")
				|| mime.equals("text/javascript")
				|| mime.startsWith("font/")
				|| mime.equals("application/pdf")) {
			return true;
		}
		return false;
	}

	/**
	 * Replays a stored response. The content type is not set separately here; it comes back
	 * through the stored Content-Type header, if the origin sent one.
	 */
	private void loadFromCache(CachedResponse cache, HttpServletResponse response) throws IOException {
		for(Pair<String, String> headerValue: cache.headers) {
			response.addHeader(headerValue.first, headerValue.second);
		}
		response.setStatus(cache.statusCode);
		response.setLocale(cache.locale);
		response.setContentLengthLong(cache.contentLength);
		response.getOutputStream().write(cache.entity);
	}
}
