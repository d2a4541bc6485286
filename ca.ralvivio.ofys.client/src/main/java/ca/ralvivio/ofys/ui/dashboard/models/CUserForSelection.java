/*
 * Flattens an XUserForSelection into a client row for picking a user, with the person's type codes
 * and the session's site and active flag. A null argument leaves every field at its default, which
 * leaves sessionIsActive false. The session site is resolved by id through the site plugin
 * controller.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

public class CUserForSelection {

	public String className = CUserForSelection.class.getSimpleName();
	public String userName;
	public Integer userId;
	public String personType;
	public String personName;
	public Integer personId;
	public Integer personTypeInt;
	public Integer professionnalTypeInt;
	public Integer specialityInt;
	public Integer employeeTypeInt;
	public CSite sessionSite;
	public boolean sessionIsActive;

	public CUserForSelection(final XUserForSelection user){
		if(user != null){
			this.userName = user.userName;
			this.userId = user.userId;
			this.personType = user.personType;
			this.personName = user.personName;
			this.personId = user.personId;
			this.personTypeInt = user.personTypeInt;
			this.professionnalTypeInt = user.professionnalTypeInt;
			this.specialityInt = user.specialityInt;
			this.employeeTypeInt = user.employeeTypeInt;
			// The site is fetched through the site plugin controller. It stays null when there is
			// no sessionSiteId. Its fax credentials reach only an administrator, as for the context site (PrefController).
			if(user.sessionSiteId != null) {
				XSite site = Application.get().getSitePluginController().getSite(user.sessionSiteId);
				if (site != null && !Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN)) {
					// Cloning before hideFaxCredentials leaves the XSite returned by the
					// controller unchanged; only the copy wrapped in the CSite loses the fax
					// credentials.
					site = site.clone();
					site.hideFaxCredentials();
				}
				this.sessionSite = new CSite(site);
			}
			this.sessionIsActive = user.sessionIsActive;
		}
	}
}
