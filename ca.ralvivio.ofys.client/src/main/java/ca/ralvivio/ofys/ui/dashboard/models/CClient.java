/*
 * Snapshot of an XClient's id, code, environment, licence expiry date and authorized modules,
 * filled once by the constructor.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XClientEnvironment;
import ca.ralvivio.ofys.data.middle.dataobjects.XModule;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Set;

public class CClient
{
	public Short id;
	public String  clientCode;
	public XClientEnvironment  environment;
	public LocalDate  licenceExpirationDate;
	public Set<XModule> authorizedModules;

	public CClient(XClient x)
	{
		this.id = x.id;
		this.clientCode = x.clientCode;
		this.environment = x.environment;
		this.licenceExpirationDate = x.licenceExpirationDate;
		// The set is shared by reference, so changes made through either object are seen by both.
		this.authorizedModules = x.authorizedModules;
	}
	
}
