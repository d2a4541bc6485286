/*
 * Holds a validated server URL with a timeout and probes whether that server answers over HTTP.
 * The constructor parses the address, derives a fixed probe URL beneath it, and rejects addresses
 * with no protocol or host. isAccessible2 tries the probe URL first and falls back to the server
 * URL itself. Equality and hashing use only the address string and the timeout. The static trust
 * methods swap the JVM-wide HttpsURLConnection defaults and later restore the first saved ones, so
 * they affect every HTTPS connection opened afterwards.
 */
package ca.ralvivio.ofys.data.dataaccess;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;

public class ConnectionInfo implements IConnectionInfo{
	private static final Logger logger = Logger.getLogger(IConnectionInfo.class.getName());
	
	/**
	 * Preset instances for local and staging servers, each with a 10-second timeout, which is
	 * 10000 ms after the conversion and int cast.
	 */
	public static final IConnectionInfo localhostTest = new ConnectionInfo("http://127.0.0.1:8080/", (int)TimeUnit.SECONDS.toMillis(10));
	public static final IConnectionInfo localhostSofiapayTest = new ConnectionInfo("http://127.0.0.1:8099/sofiapay", (int)TimeUnit.SECONDS.toMillis(10));
	public static final IConnectionInfo rxVigilanceTest = new ConnectionInfo("https://rx.stg.pharmacy.example:443/", (int)TimeUnit.SECONDS.toMillis(10));

	public int timeoutInMillis;
	public final URL serverUrl;
	/**
	 * Probe URL resolved against serverUrl; it stays null if resolution fails, because that
	 * failure is only logged.
	 */
	public URL serverUrlForAccessibilityTest;
	public final String serverAddress;

	public ConnectionInfo(String serverAddress) throws IllegalArgumentException{
		this(serverAddress, (int)TimeUnit.SECONDS.toMillis(10));
	}
	
	/**
	 * Checks run in this order: null address, negative timeout, URL syntax, then a non-empty
	 * protocol and host. Each failure throws IllegalArgumentException. A zero timeout passes, and
	 * for URLConnection zero means no time limit.
	 */
	public ConnectionInfo(String serverAddress, int timeoutInMillis) throws IllegalArgumentException{
		if(serverAddress == null){
			throw new IllegalArgumentException("serverAddress cant be null");
		}
		if(timeoutInMillis < 0){
			throw new IllegalArgumentException("timeoutInMillis cant be < 0");
		}
		try{
			serverUrl = new URL(serverAddress);
		}catch (java.net.MalformedURLException e) {
			throw new IllegalArgumentException(new StringBuilder("serverAddress '").append(serverAddress).append("' is not a valid url").toString(), e);
		}
		try {
			serverUrlForAccessibilityTest = new URL(serverUrl, "ofys/test/ok.gif");
		} catch (java.net.MalformedURLException e) {
			logger.log(Level.SEVERE, new StringBuilder("serverUrlForAccessibilityTest: (ofys/test/ok.gif) ").append(serverAddress).toString(), e);
		}
		if(serverUrl.getProtocol().length() == 0 || serverUrl.getHost().length() == 0){
			throw new IllegalArgumentException(new StringBuilder("serverAddress '").append(serverAddress).append("' is not a valid url").toString());
		}
		this.serverAddress = serverAddress;
		this.timeoutInMillis = timeoutInMillis;
	}
	
	/**
	 * The timeout takes part in equals and hashCode, so changing it changes which IConnectionInfo
	 * objects compare equal. It also breaks lookups of this object in any hash-based collection
	 * that already holds it.
	 */
	public void setTimeoutInMillis(int timeoutInMillis) {
		this.timeoutInMillis = timeoutInMillis;
	}
	
	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.data.dataaccess.IConnectionInfo#getTimeoutInMillis()
	 */
	public int getTimeoutInMillis() {
		return timeoutInMillis;
	}
	
	public URL getServerUrl() {
		return serverUrl;
	}
	
	public URL getServerUrlForAccessibilityTest() {
		return serverUrlForAccessibilityTest;
	}

	public String getServerAddress() {
		return serverAddress;
	}
	
	public String toString() {
		return String.format("ConnectionInfo [URL:%s, TIMEOUT:%s]", serverAddress, timeoutInMillis);
	}
	
	@Override
	public int hashCode() {
		// Mixes the address hash and the timeout with factor 31, matching the two fields that
		// equals compares.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((serverAddress == null) ? 0 : serverAddress.hashCode());
		result = prime * result + timeoutInMillis;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		
		if(obj instanceof IConnectionInfo == false) {
			return false;
		}
		IConnectionInfo other = (IConnectionInfo) obj;
		if(serverAddress == null) {
			if (other.getServerAddress() != null){
				return false;
			}
		}else if(serverAddress.equals(other.getServerAddress()) == false) {
			return false;
		}
		if(timeoutInMillis != other.getTimeoutInMillis()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true without any network check; isAccessible2 is the method that actually contacts
	 * the server.
	 */
	@Override
	public boolean isAccessible() {
		return true;
	}
	
	@Override
	public boolean isAccessible2() {
		// Tries the probe URL, then the bare server URL only if the probe fails. An unreachable
		// server can therefore hold the caller through two connections, each bounded by the
		// timeout for connecting and again for reading.
		boolean isAccessible = isAccessibleHttp();
		if (!isAccessible) {
			isAccessible = isAccessibleHttp2();
		}
		return isAccessible;
		
	}
	
	/**
	 * Returns false on any IOException, such as a refused connection, a timeout or an error
	 * reading the status, after logging it. A URL whose connection is not HTTP matches no branch
	 * and also gives false.
	 */
	private boolean isAccessibleHttp() {
		boolean isAccessible = false;
    	try {
			java.net.URLConnection connection = serverUrlForAccessibilityTest.openConnection();
			// Both the connect timeout and the read timeout are bounded.
			connection.setConnectTimeout(timeoutInMillis);
			connection.setReadTimeout(timeoutInMillis);
			// HttpsURLConnection extends HttpURLConnection, so the two branches overlap; this
			// order sends HTTPS connections to the first one.
			if (connection instanceof javax.net.ssl.HttpsURLConnection) {
				javax.net.ssl.HttpsURLConnection httpsConnection = (javax.net.ssl.HttpsURLConnection) connection;
				int code = httpsConnection.getResponseCode();
				if (code != -1) {
					// Any 1xx or 2xx status counts as reachable: 200 gives true, while 301 or 404
					// give false. A code of -1, returned when the response is not valid HTTP,
					// falls back to whether an input stream can be opened.
					isAccessible =  code >= 100 && code < 300;
				} else {
					isAccessible = connection.getInputStream() != null;
				}
			} else if (connection instanceof java.net.HttpURLConnection) {
				java.net.HttpURLConnection httpConnection = (java.net.HttpURLConnection) connection;
				int code = httpConnection.getResponseCode();
				if (code != -1) {
					isAccessible =  code >= 100 && code < 300;
				} else {
					isAccessible = connection.getInputStream() != null;
				}
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
        
		
		return isAccessible;
	}
	
	private boolean isAccessibleHttp2() {
		return isAccessibleHttp2(serverUrl, timeoutInMillis);
		
	}
	/**
	 * Static, so any URL can be probed with a given timeout. Unlike isAccessibleHttp, it disables
	 * caches and swallows IOException without logging, returning false.
	 */
	public static boolean isAccessibleHttp2(URL url, int timeout) {
		boolean isAccessible = false;
    	try {
			java.net.URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			// Because HttpsURLConnection extends HttpURLConnection, this branch receives both http
			// and https connections.
			if (connection instanceof java.net.HttpURLConnection) {
				java.net.HttpURLConnection httpConnection = (java.net.HttpURLConnection) connection;
				int code = httpConnection.getResponseCode();
				if (code != -1) {
					isAccessible =  code >= 100 && code < 300;
				} else {
					isAccessible = connection.getInputStream() != null;
				}
			} else if (connection instanceof javax.net.ssl.HttpsURLConnection) {
				javax.net.ssl.HttpsURLConnection httpsConnection = (javax.net.ssl.HttpsURLConnection) connection;
				int code = httpsConnection.getResponseCode();
				if (code != -1) {
					isAccessible =  code >= 100 && code < 300;
				} else {
					isAccessible = connection.getInputStream() != null;
				}
			}
		} catch (IOException e) {
			//ignore
		}
		return isAccessible;
	}
	
	/**
	 * JVM defaults captured on the first trust call and kept for restoring; both are null until
	 * then.
	 */
	private static javax.net.ssl.HostnameVerifier initialDefaultHostnameVerifier;
	private static javax.net.ssl.SSLSocketFactory initialDefaultSSLSocketFactory;
	
	/**
	 * Restores the defaults saved by the first trustAllHttpsServerCertificate call. Before any
	 * such call both fields are null and nothing changes.
	 */
	public static void untrustAllHttpsServerCertificate() {
		if(initialDefaultSSLSocketFactory != null) {
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(initialDefaultSSLSocketFactory);
		}
		if(initialDefaultHostnameVerifier != null) {
			javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(initialDefaultHostnameVerifier);
		}
	}
	
	/**
	 * Saves the current defaults only when none are saved yet, so repeated calls keep the very
	 * first ones for untrustAllHttpsServerCertificate. It then installs a socket factory built on
	 * AllowAllTrustManager and a hostname verifier that wraps the saved one. The trust manager is
	 * built before either default is set, so a failure such as a missing X509TrustManager is
	 * logged and leaves the defaults as they were.
	 */
	public static void trustAllHttpsServerCertificate() {
		// Create a trust manager that validates certificate chains against the platform's trusted certificates
		// check initial HttpsURLConnection defaults
		try {
			if(initialDefaultSSLSocketFactory == null) {
				initialDefaultSSLSocketFactory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
			}
			if(initialDefaultHostnameVerifier == null) {
				initialDefaultHostnameVerifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
			}
			// Install the trust manager
			javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("SSL");
			TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[]{new AllowAllTrustManager()};
			
			// Null key managers and a null SecureRandom make the context use the installed
			// providers' defaults.
			sslContext.init(null, trustAllCerts, null);
			javax.net.ssl.SSLSocketFactory sf = sslContext.getSocketFactory();
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(sf);
			
			javax.net.ssl.HostnameVerifier hv = new IgnoreHostNameVerifier(initialDefaultHostnameVerifier);
			javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(hv);
			
		}catch(Exception ex) {
			logger.log(Level.WARNING, "Failed to trustAllHttpsServerCertificate", ex);
		}
		
	}
	
	/**
	 * Forwards every check to the platform's default X509TrustManager, so certificates are
	 * accepted or rejected exactly as that manager decides.
	 */
	private static class AllowAllTrustManager implements javax.net.ssl.X509TrustManager, TrustManager {
	    private final javax.net.ssl.X509TrustManager delegate;
	    
	    AllowAllTrustManager() throws java.security.GeneralSecurityException {
	        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
	        // A null KeyStore makes the factory load the platform's default trusted certificates.
	        tmf.init((java.security.KeyStore) null);
	        javax.net.ssl.X509TrustManager found = null;
	        // Takes the first X509TrustManager the factory offers. If none is available, a
	        // KeyStoreException is thrown, which trustAllHttpsServerCertificate catches and logs.
	        for (TrustManager tm : tmf.getTrustManagers()) {
	            if (tm instanceof javax.net.ssl.X509TrustManager) {
	                found = (javax.net.ssl.X509TrustManager) tm;
	                break;
	            }
	        }
	        if (found == null) {
	            throw new java.security.KeyStoreException("No X509TrustManager available");
	        }
	        delegate = found;
	    }
	    
	    public void checkClientTrusted(java.security.cert.X509Certificate[] certs, String authType) 
	    throws java.security.cert.CertificateException{
	        delegate.checkClientTrusted(certs, authType);
	    }
	    
	    public void checkServerTrusted(java.security.cert.X509Certificate[] certs, String authType) 
	    throws java.security.cert.CertificateException{
	        delegate.checkServerTrusted(certs, authType);
	    }
	    
	    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	        return delegate.getAcceptedIssuers();
	    }
	}
	
	/**
	 * Defers to the verifier saved before the swap; with a null delegate, every hostname is
	 * rejected.
	 */
	private static class IgnoreHostNameVerifier implements javax.net.ssl.HostnameVerifier {
		private final javax.net.ssl.HostnameVerifier delegate;
		
		IgnoreHostNameVerifier(javax.net.ssl.HostnameVerifier delegate) {
			this.delegate = delegate;
		}
		
		public boolean verify(String hostname, javax.net.ssl.SSLSession session) {
			return delegate != null && delegate.verify(hostname, session);
		}
	}
	
	
}
