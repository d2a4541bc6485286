/*
 * Immutable record of a connector's host, port and SSL flag, with a toString for logging.
 */
package ca.ralvivio.ofys.ui.browser;

public class JettyConnector {
    public final String host;
    public final boolean ssl;
    public final int port;

    public JettyConnector(String host, int port, boolean ssl) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }

    @Override
    public String toString() {
        return "JettyConnector [host=" + host + ", ssl=" + ssl + ", port=" + port + "]";
    }
    
}
