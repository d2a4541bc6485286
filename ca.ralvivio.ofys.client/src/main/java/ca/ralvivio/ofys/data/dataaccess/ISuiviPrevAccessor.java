/*
 * Reads SuiviPrev entries overall, per professional, per patient, done per patient, or per patient
 * and professional, plus client text.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface ISuiviPrevAccessor extends ISaveAccessor, IDeleteAccessor {

    ReturnObject getAllSuiviPrev();

    ReturnObject getAllSuiviPrevProf(int idProf);

    ReturnObject getAllSuiviPrevPat(int idPatient);

    ReturnObject getAllSuiviPrevPatDone(int idPatient);

    ReturnObject findSuivPrevByPatientAndProf(int idPatient, int idProf);

    ReturnObject getSuiviPrevDoneByPatient(int idPatient, int idSuiviPrev);

    ReturnObject getAllClientSuiviPrevText();

}
