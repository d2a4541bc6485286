/*
 * Plain holder of client code, login state, server URL and application version.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CLoginInfo {

	public String clientcode;
	
	public boolean isLoggedIn;
	
	public String serverUrl;
	
	public String appVersion;
}
