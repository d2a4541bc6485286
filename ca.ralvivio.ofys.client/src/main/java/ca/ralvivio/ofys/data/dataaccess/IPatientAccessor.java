/*
 * Declares patient data access on top of save and delete. Patients are found by id, by a list of
 * ids, by a text of ids, by exact dossier number, by group, or by many search fields at once. They
 * can also be fetched at several levels of detail: base, simple, full and fusion. Lists of
 * last-used and most-used patients sit alongside setAsUsed. Flags, identifiers, dependents and
 * family are each read per patient id.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public interface IPatientAccessor extends ISaveAccessor, IDeleteAccessor {

    ReturnObject findLastUsed();

    ReturnObject getPatientFlag(Integer idPatient);

    ReturnObject findPatientIdentifiers(Integer idPatient);

    ReturnObject getPatientFlagDetail(Integer idPatient, PatientFlag flag);

    ReturnObject findMostUsed();

    ReturnObject findPatientDependents(Integer idPatient);

    /**
     * Several parameters share a type (String, String[], boolean), so argument order must match
     * exactly; idProfessionnal, idIntervenant and deleted are boxed and may be
     * null.
     */
    ReturnObject findPatient(boolean no_limit, String nameDossier, String noDossierHopital, String nam, String[] dateDernActivite, String noTelephone, String[] dateRapp, String note, boolean inObjectUsage, Integer idProfessionnal, Integer idIntervenant, boolean rdvsToMove, List<XSite> sites, boolean returnOneOrNull, Boolean deleted);

    /**
     * Ids arrive as one String rather than a list, unlike getSimplePatients, which takes
     * List<Integer>.
     */
    ReturnObject getPatientsByIds(String idsAsText);

    /**
     * The summary is narrowed by the criteria's idProf and dateRange fields.
     */
    ReturnObject findPatientSummary(int idPatient, XFindPatientSummaryCriteria criteria);

    ReturnObject find(final Group group);

    ReturnObject getBasePatient(int idPatient);

    ReturnObject getSimplePatients(List<Integer> idPatients);

    ReturnObject getFusionPatient(final int idPatient);

    ReturnObject getLastUsed();

    ReturnObject getPatient(int idPatient);

    ReturnObject setAsUsed(int idPatient);

    /**
     * filter is boxed and may be null, while idPatient is a primitive int.
     */
    ReturnObject findFamilly(int idPatient, Integer filter);

    ReturnObject getSimplePatient(int idPatient);

    /**
     * Email and text sending both take a String-keyed map of Serializable values. The compiler
     * therefore does not check which keys or value types are expected.
     */
    ReturnObject sendEmails(HashMap<String, Serializable> params);

    ReturnObject sendTexto(HashMap<String, Serializable> params);

    ReturnObject findPatientExactNoDossier(String dossierNumber);
}
