/*
 * Marker interface with no methods, extended by listener interfaces such as IObjectListener.
 */
package ca.ralvivio.ofys.mb.listener;

public interface IListener {
}
