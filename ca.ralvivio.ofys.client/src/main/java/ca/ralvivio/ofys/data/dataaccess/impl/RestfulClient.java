/*
 * Builds one pooled Apache HttpClient with retry, timeout and header-stamping settings, then wraps
 * it in a Jersey client whose message readers and writers share a single Gson instance. The
 * constructor does all the wiring. The retry handler, the 502/503/429 status strategy, the request
 * config and the pool limits are all set on the builder before build(). The header interceptor
 * reads the global session on every outgoing request. Accessors reach the Jersey client through
 * getJerseyClient and the raw client through getApacheClient, and close tears down the Jersey
 * client.
 */
package ca.ralvivio.ofys.data.dataaccess.impl;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.util1.restful.GroupTypeAdapter;
import ca.ralvivio.util1.restful.RequestWriter;
import ca.ralvivio.util1.restful.ResponseReader;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.client.apache4.ApacheHttpClient4Handler;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.protocol.HttpContext;

public class RestfulClient {
	private Client client;
	private CloseableHttpClient apacheClient;
    static Cache<Integer, Integer> cacheTime;
    static Cache<Integer, Integer> cacheCnts;
    static AtomicInteger ai = new AtomicInteger();
    static long lastRequest = 0;

    static {
    	cacheTime = Caffeine.newBuilder().maximumSize(50).build();
    	cacheCnts = Caffeine.newBuilder().maximumSize(50).build();
    }
    
	public RestfulClient()
	{
	    // The I/O-failure retry handler and the status-code retry strategy get the same limits: up
	    // to 5 retries, with 2000 ms as the base wait.
	    int maxRetries = 5;
	    long retryInterval = 2000;
	    RestfulClientHttpResquestRetryHandler retryHandler = new RestfulClientHttpResquestRetryHandler(maxRetries, retryInterval, TimeUnit.MILLISECONDS);
	    RestfulClientServiceUnavailableRetryStrategy unavailableRetryStrategy = new RestfulClientServiceUnavailableRetryStrategy(maxRetries, retryInterval, TimeUnit.MILLISECONDS);
		HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
		// Makes the builder also pick up the standard JVM networking properties, such as proxy and
		// TLS settings, on top of the explicit settings below.
		httpClientBuilder.useSystemProperties();
		httpClientBuilder.setRetryHandler(retryHandler);
		httpClientBuilder.setServiceUnavailableRetryStrategy(unavailableRetryStrategy);
		new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				Header firstHeader = request.getFirstHeader("Content-Length");
				if (firstHeader != null && firstHeader.getValue() != null && Integer.parseInt(firstHeader.getValue()) > 130)
				{
					System.out.print("Request : ");
					System.out.println(firstHeader.getValue() + " bytes");
				}
			}
		};
		new HttpResponseInterceptor() {
			@Override
			public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
				Header firstHeader = response.getFirstHeader("Content-Length");
				if (firstHeader != null)
				{
					long now = System.currentTimeMillis();
					int val = Integer.parseInt(firstHeader.getValue());
					if (now - lastRequest > 5000)
					{
						Integer ifPresentVal = cacheTime.getIfPresent(ai.get());
						if (ifPresentVal != null)
						{
							Integer ifPresentCnt = cacheCnts.getIfPresent(ai.get());
							System.out.println("Resp totaux    10 sec:" + ifPresentVal + " bytes");
							System.out.println("Resp per call  10 sec:" + (ifPresentVal / ifPresentCnt) + " bytes");
						}
						lastRequest = now;
						cacheTime.put(ai.incrementAndGet(), val);
						cacheCnts.put(ai.get(), 1);
					}
					else
					{
						Integer present = cacheTime.getIfPresent(ai.get());
						Integer presentCnt = cacheCnts.getIfPresent(ai.get());
						int accVal = 0;
						int accCnt = 0;
						if (present == null)
							accVal = val;
						else
							accVal = val + present;
						if (presentCnt == null)
							accCnt = 1;
						else
							accCnt = presentCnt + 1;
						cacheTime.put(ai.get(), accVal);
						cacheCnts.put(ai.get(), accCnt);
					}
				}
			}
		};
		RequestConfig.Builder requestConfig = RequestConfig.custom();
		// The connect timeout is one minute but the socket read timeout is thirty minutes, so a
		// slow server response can hold a pooled connection for a long time before it fails.
		requestConfig.setConnectTimeout((int) TimeUnit.MINUTES.toMillis(1));
		requestConfig.setSocketTimeout((int) TimeUnit.MINUTES.toMillis(30));
		httpClientBuilder.setDefaultRequestConfig(requestConfig.build());

		// A background thread evicts connections idle for more than 5 seconds, so the pool does
		// not reuse sockets the server may already have dropped.
		httpClientBuilder.evictExpiredConnections();
		httpClientBuilder.evictIdleConnections(5, TimeUnit.SECONDS);

		// Allows 200 connections in total and 20 per host; a 21st concurrent request to the same
		// host waits until a connection is free.
		httpClientBuilder.setMaxConnTotal(200);
		httpClientBuilder.setMaxConnPerRoute(20);

		// Added last, so it runs after any other request interceptors; it stamps clientCode and
		// userName headers on every request from the current global session.
		httpClientBuilder.addInterceptorLast(new HttpRequestInterceptor() {
			@Override
			public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
				XSession session = Application.get().getGlobalInstances().getSession();

				// With no session client, a caller-supplied client header is copied into
				// clientCode, so calls made before a session exists still identify the client.
				if (session == null || session.getClient() == null)
				{
					Header clientHeader = request.getFirstHeader("client");
					if (clientHeader != null) 
					{
						String value = clientHeader.getValue();
						if (value != null)
							request.setHeader("clientCode", value);
					}
					clientHeader = request.getFirstHeader("userName");
					if (clientHeader != null) 
					{
						String value = clientHeader.getValue();
						if (value != null)
							request.setHeader("userName", value);
					}
				}
				else
				{
					// With a session client, the session's client code always overwrites any
					// clientCode header, and userName is set only when a user is present.
					String clientCode = session.getClient().getClientCode();
					request.setHeader("clientCode", clientCode);
					XUser user = session.getUser();
					if (user != null)
						request.setHeader("userName", user.getName());
				}
			}
		});
		// The builder must be fully configured before this call; later changes to the builder do
		// not reach the built client.
		apacheClient = httpClientBuilder.build();

		ClientConfig cc = new DefaultClientConfig();
		config(cc);
		
        // Jersey sends its requests through the pooled Apache client built above, with a new
        // cookie store for each RestfulClient instance.
        ApacheHttpClient4Handler clientHandler = new ApacheHttpClient4Handler(apacheClient, new BasicCookieStore(), false);
        client = new com.sun.jersey.api.client.Client(clientHandler, cc);
	}
    public Client getJerseyClient(){
    	return client;
    }

	public CloseableHttpClient getApacheClient(){
		return apacheClient;
	}

	/**
	 * After this call, the Jersey client returned by getJerseyClient must not be used for further
	 * requests.
	 */
	public void close(){
        client.destroy();
	}
	
	/**
	 * Registers the JSON and binary body readers and writers on the Jersey config. The
	 * GroupTypeAdapter receives the finished Gson only after create(), so it can serialize nested
	 * values with the same configuration, including nested Group objects handled by itself.
	 */
	protected final void config(ClientConfig config) {
		GsonBuilder builder = new GsonBuilder();
		GroupTypeAdapter groupTypeAdapter = new GroupTypeAdapter();
		builder.registerTypeHierarchyAdapter(Group.class, groupTypeAdapter);
		Gson gson = builder.create();
		groupTypeAdapter.setGson(gson);
        config.getSingletons().add(new ResponseReader(gson));
        config.getSingletons().add(new ByteAResponseReader());
        config.getSingletons().add(new ReturnObjectResponseReader());
        config.getSingletons().add(new MyMapRequestWriter(gson));
        config.getSingletons().add(new RequestWriter(gson));
        // With buffering on, a request body is built in memory before sending, so it goes out with
        // a Content-Length instead of being streamed.
        config.getProperties().put("com.sun.jersey.impl.client.httpclient.enableBuffering", true);
	}

    /**
     * Checks hostnames with HttpClient's default verifier, so a certificate must match the host as
     * standard verification requires.
     */
    static protected class IgnoreHostNameVerifier implements HostnameVerifier
    {
		private final HostnameVerifier delegate = new DefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return delegate.verify(hostname, session);
		}
    }
    
    /**
     * Delegates every trust decision to the platform's default X509 trust manager, which is built
     * from the JVM's default trust store.
     */
    static protected class AllowAllTrustManager implements X509TrustManager, TrustManager
    {
		private final X509TrustManager delegate = defaultTrustManager();

		/**
		 * A null KeyStore makes the factory use the JVM default trust store. The first X509
		 * manager found is used, and if none is found an IllegalStateException is thrown when the
		 * class is instantiated.
		 */
		private static X509TrustManager defaultTrustManager() {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				for (TrustManager tm : tmf.getTrustManagers()) {
					if (tm instanceof X509TrustManager)
						return (X509TrustManager) tm;
				}
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			throw new IllegalStateException("No X509TrustManager available");
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			delegate.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			delegate.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return delegate.getAcceptedIssuers();
		}
    }
}
