/*
 * Mutable pair of proxy and path strings, both null until assigned.
 */
package ca.ralvivio.ofys.ui.browser;

public class ProxiedResource {
    public String proxy;
    public String path;

    @Override
    public String toString() {
        return "ProxiedResource [proxy=" + proxy + ", path=" + path + "]";
    }
    
}
