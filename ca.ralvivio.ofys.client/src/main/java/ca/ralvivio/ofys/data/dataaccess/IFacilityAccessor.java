package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IFacilityAccessor extends ISaveAccessor, IDeleteAccessor {

	/**
	 * i_status is boxed and can be null, while i_siteId is always required.
	 */
	public ReturnObject findSiteB2bLogHeaders(int i_siteId, Integer i_status);
	public ReturnObject readB2bSyncLog(int i_siteId);
	public ReturnObject findFixedPharmacies(String postalCode);
	public ReturnObject getSite( int siteId);
}
