/*
 * Callback with no arguments, fired when a watched structure changes.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface Interceptor {
	void modified();
}
