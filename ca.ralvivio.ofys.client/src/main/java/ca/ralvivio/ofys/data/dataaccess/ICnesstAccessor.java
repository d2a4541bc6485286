/*
 * Declares sending eform data by id and loading domain values, both returning ReturnObject.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface ICnesstAccessor {
    public  ReturnObject  sendEformData(Integer eformDataId);
    
    public ReturnObject getDomainValues();
}
