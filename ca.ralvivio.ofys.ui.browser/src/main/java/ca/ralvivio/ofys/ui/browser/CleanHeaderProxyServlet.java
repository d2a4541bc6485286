/*
 * Forwards HTTP requests to the host named by the proxyTo init parameter and logs each step in
 * detail. service numbers each request and logs its headers, then rewriteURI builds the target URL
 * by hand from proxyTo plus the request path and query. customizeProxyRequest strips forwarding
 * headers and sets Host before calling the parent. The response and failure hooks log and then
 * hand over to ProxyServlet. Every header log masks credential headers through logValue, and the
 * HttpClient used is the one passed to the constructor.
 */
package ca.ralvivio.ofys.ui.browser;

import java.io.IOException;
import java.net.URI;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.http.HttpFields;
import org.eclipse.jetty.proxy.ProxyServlet;

public class CleanHeaderProxyServlet extends ProxyServlet {
    /**
     * The INFO checks around most messages skip building the log strings when INFO is disabled.
     */
    private static final Logger logger = Logger.getLogger(CleanHeaderProxyServlet.class.getName());
    private final HttpClient httpClient;
    /**
     * The counter is static, so every instance of this servlet shares it; it only tags log lines.
     */
    private static int requestCounter = 0;

    /**
     * The client is stored as given; this class does not create, start or stop it.
     */
    public CleanHeaderProxyServlet(HttpClient httpClient) {
        this.httpClient = httpClient;
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "========== CleanHeaderProxyServlet INITIALIZED ==========");
        }
    }

    // Keeps credentials out of the logs
    private static String logValue(String headerName, String value) {
        // Names are compared case-insensitively, so "cookie" and "COOKIE" are masked too; every
        // other header value is logged as is.
        if ("Authorization".equalsIgnoreCase(headerName) || "Proxy-Authorization".equalsIgnoreCase(headerName)
                || "Cookie".equalsIgnoreCase(headerName)) {
            return "***";
        }
        return value;
    }

    /**
     * Returns the constructor's client instead of building a new one, so the proxy runs with
     * whatever settings the caller gave it.
     */
    protected HttpClient createHttpClient() {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "createHttpClient() called - returning custom HttpClient");
        }
        return httpClient;
    }

    protected URI rewriteURI(HttpServletRequest request) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "\n=== rewriteURI START ===");
            logger.log(Level.INFO, "Original Request URI: " + request.getRequestURI());
            logger.log(Level.INFO, "Original Query String: " + request.getQueryString());
        }

        // proxyTo must be set as a servlet init parameter. Without it, the method logs an error
        // and returns null, meaning no target URI.
        String targetUrl = getInitParameter("proxyTo");
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "Target URL from proxyTo: " + targetUrl);
        }

        if (targetUrl == null) {
            logger.log(Level.SEVERE, "ERROR: proxyTo parameter is NULL!");
            return null;
        }

        try {
            // One trailing slash is trimmed so that joining with the request path, which starts
            // with "/", does not double it.
            if (targetUrl.endsWith("/")) {
                targetUrl = targetUrl.substring(0, targetUrl.length() - 1);
            }

            String path = request.getRequestURI();
            if (targetUrl.contains("/sofiapay") && path.startsWith("/sofiapay")) {
                path = path.substring("/sofiapay".length());
                // A bare "/sofiapay" leaves an empty path, which stays empty. A remainder such as
                // "x" from "/sofiapayx" gets a leading slash and becomes "/x".
                if (!path.isEmpty() && !path.startsWith("/")) {
                    path = "/" + path;
                }
            }

            String query = request.getQueryString();
            // The query string is appended raw, as the client sent it, without re-encoding.
            String fullUrl = targetUrl + path;
            if (query != null && !query.isEmpty()) {
                fullUrl += "?" + query;
            }

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "Manually constructed URL: " + fullUrl);
            }

            // new URI throws on characters it does not allow, such as an unencoded space; the
            // catch below logs this and also returns null.
            URI rewrittenURI = new URI(fullUrl);

            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "=== REWRITTEN URI ===");
                logger.log(Level.INFO, "Rewritten Full URI: " + rewrittenURI.toString());
                logger.log(Level.INFO, "Rewritten Scheme: " + rewrittenURI.getScheme());
                logger.log(Level.INFO, "Rewritten Host: " + rewrittenURI.getHost());
                logger.log(Level.INFO, "Rewritten Port: " + rewrittenURI.getPort());
                logger.log(Level.INFO, "Rewritten Path: " + rewrittenURI.getPath());
                logger.log(Level.INFO, "Rewritten Query: " + rewrittenURI.getQuery());
            }

            return rewrittenURI;

        } catch (Exception e) {
            logger.log(Level.SEVERE, "ERROR creating URI: ", e);
            return null;
        }
    }

    @Override
    protected void customizeProxyRequest(Request proxyRequest, HttpServletRequest request) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "=== customizeProxyRequest START ===");
            logger.log(Level.INFO, "PROXY REQUEST URI: " + proxyRequest.getURI());
            logger.log(Level.INFO, "PROXY REQUEST Scheme: " + proxyRequest.getScheme());
            logger.log(Level.INFO, "PROXY REQUEST Host: " + proxyRequest.getHost());
            logger.log(Level.INFO, "PROXY REQUEST Port: " + proxyRequest.getPort());
            logger.log(Level.INFO, "PROXY REQUEST Path: " + proxyRequest.getPath());
        }

        // Log tous les headers AVANT nettoyage
        HttpFields headers = proxyRequest.getHeaders();
        // The same HttpFields object is logged again after the parent call, so the second log
        // shows the headers as they stand at that point.
        if (headers != null) {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "=== HEADERS BEFORE CLEANING ===");
            }
            for (HttpField field : headers) {
                if (field != null && logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "BEFORE: " + field.getName() + " = " + logValue(field.getName(), field.getValue()));
                }
            }
        }

        // Supprime les headers dupliqués
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "=== REMOVING DUPLICATE HEADERS ===");
        }
        // Each of these headers is removed if present, so the target receives none of the
        // forwarding headers set before this point.
        String[] headersToRemove = {
            "X-Forwarded-Proto",
            "X-Forwarded-Host",
            "X-Forwarded-Server",
            "X-Forwarded-For",
            "Via"
        };

        for (String headerName : headersToRemove) {
            HttpField existing = headers.getField(headerName);
            if (existing != null) {
                logger.log(Level.WARNING, "REMOVING header: " + headerName + " (was: " + existing.getValue() + ")");
                // Setting a null value on the client request removes the header.
                proxyRequest.header(headerName, null);
            }
        }

        // The Host header is rebuilt from the target URI, so the target sees its own host name
        // rather than the one the client used.
        String targetHost = proxyRequest.getHost();
        int targetPort = proxyRequest.getPort();
        String hostHeaderValue;

        // The port is added only when it differs from the scheme's default: https on 8443 gives
        // "host:8443", while http on 80 gives just "host".
        if ((proxyRequest.getScheme().equals("https") && targetPort != 443) ||
            (proxyRequest.getScheme().equals("http") && targetPort != 80)) {
            hostHeaderValue = targetHost + ":" + targetPort;
        } else {
            hostHeaderValue = targetHost;
        }

        proxyRequest.header("Host", hostHeaderValue);

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "Setting Host header to: " + hostHeaderValue);
        }

        // Appel parent
        super.customizeProxyRequest(proxyRequest, request);

        // Log les headers APRÈS customization
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "=== HEADERS AFTER CUSTOMIZATION ===");
        }
        if (headers != null) {
            for (HttpField field : headers) {
                if (field != null && logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "AFTER: " + field.getName() + " = " + logValue(field.getName(), field.getValue()));
                }
            }
        }

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "=== customizeProxyRequest END ===");
        }
    }

    @Override
    protected void onRewriteFailed(HttpServletRequest request, HttpServletResponse response) {
        // Logs the failed request, its headers and the proxy init parameters at SEVERE, with no
        // level check, to show why no target could be built.
        logger.log(Level.SEVERE, "\n=== onRewriteFailed CALLED ===");
        logger.log(Level.SEVERE, "FAILED to rewrite URI for request: " + request.getRequestURI());
        logger.log(Level.SEVERE, "Request Method: " + request.getMethod());
        logger.log(Level.SEVERE, "Request Query: " + request.getQueryString());
        logger.log(Level.SEVERE, "Request Full URL: " + request.getRequestURL().toString());

        logger.log(Level.SEVERE, "=== REQUEST HEADERS (on failure) ===");
        java.util.Enumeration<String> headerNames = request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            logger.log(Level.SEVERE, "HEADER: " + headerName + " = " + logValue(headerName, request.getHeader(headerName)));
        }

        logger.log(Level.SEVERE, "=== SERVLET INIT PARAMS ===");
        logger.log(Level.SEVERE, "proxyTo: " + getInitParameter("proxyTo"));
        logger.log(Level.SEVERE, "prefix: " + getInitParameter("prefix"));
        logger.log(Level.SEVERE, "viaHost: " + getInitParameter("viaHost"));

        // The parent sends the error reply. An IOException from it is printed and swallowed so the
        // closing log line still appears.
        try {
            super.onRewriteFailed(request, response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        logger.log(Level.SEVERE, "=== onRewriteFailed END ===\n");
    }

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Pre-increment makes the first request number 1.
        int reqId = ++requestCounter;

        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "\n========== PROXY REQUEST #" + reqId + " START ==========");
            logger.log(Level.INFO, "[REQ #" + reqId + "] Method: " + request.getMethod());
            logger.log(Level.INFO, "[REQ #" + reqId + "] URI: " + request.getRequestURI());
            logger.log(Level.INFO, "[REQ #" + reqId + "] Query: " + request.getQueryString());
            logger.log(Level.INFO, "[REQ #" + reqId + "] Remote Address: " + request.getRemoteAddr());
            logger.log(Level.INFO, "[REQ #" + reqId + "] === INCOMING HEADERS ===");
        }

        // Log tous les headers entrants
        java.util.Enumeration<String> headerNames = request.getHeaderNames();
        // Each value of a repeated header is logged on its own line.
        while (headerNames.hasMoreElements()) {
            String headerName = headerNames.nextElement();
            java.util.Enumeration<String> headerValues = request.getHeaders(headerName);
            while (headerValues.hasMoreElements()) {
                String headerValue = headerValues.nextElement();
                if (logger.isLoggable(Level.INFO)) {
                    logger.log(Level.INFO, "[REQ #" + reqId + "] IN: " + headerName + " = " + logValue(headerName, headerValue));
                }
            }
        }

        // Any failure from the parent is logged with the request number and rethrown wrapped in an
        // IOException. The finally block logs the end line on both paths.
        try {
            super.service(request, response);
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "[REQ #" + reqId + "] Service completed");
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "[REQ #" + reqId + "] ERROR in service(): ", e);
            throw new IOException(e);
        } finally {
            if (logger.isLoggable(Level.INFO)) {
                logger.log(Level.INFO, "========== PROXY REQUEST #" + reqId + " END ==========\n");
            }
        }
    }

    /**
     * Logs the target's status and reason, then lets ProxyServlet finish the reply.
     */
    @Override
    protected void onResponseSuccess(HttpServletRequest request, HttpServletResponse response, Response proxyResponse) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, "=== onResponseSuccess ===");
            logger.log(Level.INFO, "Response Status: " + proxyResponse.getStatus());
            logger.log(Level.INFO, "Response Reason: " + proxyResponse.getReason());
        }
        super.onResponseSuccess(request, response, proxyResponse);
    }

    /**
     * Logs the failure with its cause before ProxyServlet handles it.
     */
    @Override
    protected void onResponseFailure(HttpServletRequest request, HttpServletResponse response, Response proxyResponse, Throwable failure) {
        logger.log(Level.SEVERE, "=== onResponseFailure ===");
        logger.log(Level.SEVERE, "Response FAILED for URI: " + request.getRequestURI());
        logger.log(Level.SEVERE, "Failure: ", failure);
        super.onResponseFailure(request, response, proxyResponse, failure);
    }
}
