/*
 * Declares lab-results data access. Every method returns a ReturnObject wrapper rather than a
 * typed value, and save comes from ISaveAccessor. Results are looked up by patient id, lab id,
 * text id, lab number, criteria object or query object. Other methods change status, reassign
 * results to a patient, or delete a follow-up.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFollow;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;

public interface ILaboResultsAccessor extends ISaveAccessor {

    /**
     * idPatient is a primitive int here, while findLaboFile takes a boxed Integer.
     */
    ReturnObject computePatientCreatinineClearance(final int idPatient);

    ReturnObject countLaboResultsProfessionnal(final XLaboResultsProfessionnalQuery xQuery);

    ReturnObject findLaboFile(final Integer idPatient);

    /**
     * This overload does not take useIdLabFileName. The flags are boxed Booleans, so null can be
     * passed.
     */
    ReturnObject laboListByIds(final Integer[] ids, final Boolean fillPatient);

    ReturnObject laboListByIds(final Integer[] ids, final Boolean fillPatient, final Boolean useIdLabFileName);

    ReturnObject findLaboResults(final XLaboResultsCriteria criteria);

    ReturnObject findLaboResultsProfessionnal(final XLaboResultsProfessionnalQuery laboResultsProfQuery);

    /**
     * This overload of findLaboFile looks up by query object, not by a single patient id.
     */
    ReturnObject findLaboFile(final XLaboResultsProfessionnalQuery laboResultsProfQuery);

    ReturnObject findPartialLaboResultsText(String labNo, Integer idPatient);

    ReturnObject getLaboResultsProfessionnal(final Integer idLabo, final Boolean userWantsAllVersion);

    ReturnObject getLaboResultsProfessionnalByIdText(final Integer idText);

    /**
     * idPatient is required, but idProf is boxed and may be null.
     */
    ReturnObject getYearsOfLaboResults(final int idPatient, final Integer idProf);

    ReturnObject reassignLaboResultsToPatient(final int idLabo, final int idPatient);

    /**
     * ids is a primitive int[], while status and idPatient are boxed and may be null.
     * delAllLaboProfStatus takes exactly the same parameters, so only the method name tells the
     * two calls apart.
     */
    ReturnObject setLaboResultsProfessionnalEnumSetStatus(final int[] ids, final Integer status, final Integer idPatient);

    ReturnObject delAllLaboProfStatus(final int[] ids, final Integer status, final Integer idPatient);

    ReturnObject setLaboResultsProfessionnalStatus(final Integer idLabo, final Integer status);

    /**
     * The result is selected by a LOINC code passed as a plain String.
     */
    ReturnObject getPatientLastSpecificResults(final int idPatient, final String loinc);

    ReturnObject delete(XLaboFollow laboFol);

    public ReturnObject getDocPdf(final Integer idPatient, final Integer year, final String labNo);

    ReturnObject getHl7ByIdText(final Integer idText);

}
