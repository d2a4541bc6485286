/*
 * Adds a criteria-based search for professional requests to the inherited save; there is no
 * delete.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.request.XSearchProfessionnalRequestCriteria;

public interface IProfessionnalRequestAccessor extends ISaveAccessor{

    ReturnObject findProfessionnalRequest(final XSearchProfessionnalRequestCriteria criteria);

}
