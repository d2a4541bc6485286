/*
 * Declares preferences access beyond save and delete: preferences container, web links, person
 * groups, station reactivation, exports, and tasks whose results are read by task id.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.util.Triplet;

import java.io.Serializable;

public interface IPreferencesAccessor extends ISaveAccessor, IDeleteAccessor {

    public ReturnObject getPreferencesContainer();

    public ReturnObject getWebLinks();

    public ReturnObject getTaskResult(int idTask);

    /**
     * Both patient exports take the field delimiter as a single char.
     */
    public ReturnObject exportPatients(char delimiter);

    public ReturnObject exportPatientsClinicDatas(char delimiter);

    public ReturnObject findPersonGroups();

    public ReturnObject reactivateStations();

    public ReturnObject executeTask(String executeReport, Serializable toDate);

    /**
     * The Triplet carries two Strings and an Object value.
     */
    public ReturnObject userSave(Triplet<String, String, Object> tosave);

    public ReturnObject setCourrielDossier(final Integer idPatient, int isDoc, String google, final Integer idProf);

}
