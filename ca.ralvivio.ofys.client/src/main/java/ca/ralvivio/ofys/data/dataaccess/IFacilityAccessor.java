package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IFacilityAccessor extends ISaveAccessor, IDeleteAccessor {

	/**
	 * i_limit is boxed and can be null, while i_siteId is always required.
	 */
	public ReturnObject findSiteB2bLogHeaders(int i_siteId, Integer i_limit);
	public ReturnObject readB2bSyncLog(int i_idSiteB2bLog);
	public ReturnObject findFixedPharmacies(String searchString);
	public ReturnObject getSite( int siteId);
}
