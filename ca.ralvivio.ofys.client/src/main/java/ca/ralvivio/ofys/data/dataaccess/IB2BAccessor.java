/*
 * Declares patient B2B operations keyed by a nam string, plus execute for an XPatientB2bModif;
 * saving comes from ISaveAccessor.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IB2BAccessor extends ISaveAccessor {

    public ReturnObject verify(String nam);
    
    public ReturnObject getInscriptionBasicInfos(String nam);
    
    public ReturnObject execute(XPatientB2bModif modif);
}
