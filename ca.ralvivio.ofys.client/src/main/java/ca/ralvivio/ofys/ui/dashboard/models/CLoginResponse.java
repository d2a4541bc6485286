/*
 * Login reply holding the work site list, a current value, the client record and whether
 * two-factor is configured.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XClient;

import java.util.List;

public class CLoginResponse {

	public List<CSite> workSites;
	
	public Integer current; 
	
	public XClient client;
	
	public Boolean twoFactorConfigured;

}
