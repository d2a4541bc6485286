/*
 * Wraps an IServerRequest for routing and adds two maps on top of it. Most IServerRequest methods
 * delegate straight to the wrapped request. The first map holds per-request state and is returned
 * by both evaluationContext() and state(). The second holds multipart parts, copied from the post
 * body once, in the constructor. Predicates receive this wrapper in their test method, and values
 * put in the state map stay there until resetState clears it.
 */
package ca.ralvivio.ofys.client.web.core.routes;

import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.IWebSocketRequest;

import java.util.HashMap;
import java.util.Map;

public class ServerRequestContext implements IServerRequest {

    private final IServerRequest request;
    /**
     * Returned by both evaluationContext() and state(), so the two names give the same live
     * HashMap.
     */
    private final Map<String, Object> evaluationContext;
    private final Map<String, byte[]> parts;
    
    /**
     * request and its method must be non-null, since both are dereferenced here. Parts are loaded
     * only when the method equals "POST" exactly, case-sensitive, and the Content-Type value, read
     * through getQueryParam, starts with multipart/form-data after lowercasing. For example,
     * "Multipart/Form-Data; boundary=x" qualifies, while a method of "post" does not.
     */
    public ServerRequestContext(IServerRequest request) {
        this.request = request;
        evaluationContext = new HashMap<>();
        parts = new HashMap<>();
        if (request.getMethod().equals("POST")) {
            var contentType = request.getQueryParam("Content-Type", String.class);
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
                processMultipartFormData(request);
            }
        }
    }

    public Map<String, Object> evaluationContext() {
        return evaluationContext;
    }

    public Map<String, Object> state() {
        return evaluationContext;
    }

    /**
     * Clears the map shared with state(); the parts map is not touched.
     */
    public void resetState() {
        evaluationContext.clear();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public String getPath() {
        return request.getPath();
    }

    @Override
    public String getQuery() {
        return request.getQuery();
    }

    @Override
    public Map<String, String> getQueryParams() {
        return request.getQueryParams();
    }

    @Override
    public boolean hasQueryParam(String key) {
        return request.hasQueryParam(key);
    }

    @Override
    public String getQueryParam(String key) {
       return request.getQueryParam(key);
    }

    @Override
    public <T> T getQueryParam(String key, Class<T> c) {
        return request.getQueryParam(key, c);
    }

    @Override
    public <T> T getQueryParam(String key, T defaultValue, Class<T> c) {
        return request.getQueryParam(key, defaultValue, c);
    }

    @Override
    public String getRequiredQueryParam(String key) {
        return request.getRequiredQueryParam(key);
    }

    @Override
    public <T> T getRequiredQueryParam(String key, Class<T> c) {
        return request.getRequiredQueryParam(key, c);
    }

    @Override
    public boolean hasPostBody() {
        return request.hasPostBody();
    }

    @Override
    public Object getPostBody() {
        return request.getPostBody();
    }

    @Override
    public <T> T getPostBody(Class<T> c) {
        return request.getPostBody(c);
    }

    @Override
    public IWebSocketRequest getWebSocketRequest() {
        return request.getWebSocketRequest();
    }

    @Override
    public String getHostAddr() {
        return request.getHostAddr();
    }

    @Override
    public String printDebugInfo() {
        return request.printDebugInfo();
    }


    @Override
    public String getHttpSessionId() {
        return request.getHttpSessionId();
    }

    @Override
    public Browser getBrowser() {
        return null;
    }

    /**
     * Copies entries only when the post body is a Map; the cast is unchecked, so the values are
     * not checked to be byte[] when copied.
     */
    private void processMultipartFormData(IServerRequest request) {
        if (request.getPostBody() instanceof Map) {
            var partMap = (Map<String, byte[]>) request.getPostBody();
            parts.putAll(partMap);
        }
    }

    /**
     * Returns the internal map itself, so changes made by callers show up in getPart.
     */
    @Override
    public Map<String, byte[]> getParts() {
        return parts;
    }

    @Override
    public byte[] getPart(String name) {
        return parts.get(name);
    }
    
}
