/*
 * Adds a listing call and a lookup by int report id to the shared save and delete contracts.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IGenericReportAccessor extends ISaveAccessor, IDeleteAccessor {

	public ReturnObject findAllBase();
	public ReturnObject getGenericReport(int i_genericReportId);

}
