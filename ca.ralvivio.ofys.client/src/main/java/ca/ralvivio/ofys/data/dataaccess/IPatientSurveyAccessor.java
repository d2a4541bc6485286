/*
 * Reads patient surveys by patient, by patient and appointment, or for the client, and reads or
 * emails a survey by survey and appointment id.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

public interface IPatientSurveyAccessor {

    ReturnObject getPatientSurveysByIdPatient(Integer i_idPatient);

    ReturnObject getPatientSurveysByIdPatientIdApt(Integer i_idPatient, Integer i_idAppointment);

    ReturnObject getListOfPatientSurveysForClient();

    ReturnObject getResponsePatientSurveys(Integer i_idPatientSurvey, Integer i_idApt);

    ReturnObject sendSurveyToEmail(Integer i_idPatientSurvey, Integer i_idApt);
}
