/*
 * Adds lookup of one patient value, named by a String identifier, to save and delete.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IPatientValueAccessor extends ISaveAccessor, IDeleteAccessor {

    ReturnObject getPatientValue(final int idPatient,final String valueIdentifier);

}
