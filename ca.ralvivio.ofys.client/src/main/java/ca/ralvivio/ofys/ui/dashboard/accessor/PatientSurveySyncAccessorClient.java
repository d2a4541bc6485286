/*
 * Reads patient surveys through a survey accessor held per instance. Each payload is cast to its
 * collection type without the status being checked. Survey e-mail requests are forwarded, and
 * their ReturnObject is returned whole.
 */
package ca.ralvivio.ofys.ui.dashboard.accessor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.IPatientSurveyAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XPatientSurvey;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Logger;

public class PatientSurveySyncAccessorClient extends AbstractDashboardAccessorClient {

	private static final Logger logger = Logger.getLogger(PatientSurveySyncAccessorClient.class.getName());

	private IPatientSurveyAccessor accessor = Application.get().getDataAccessors().getPatientSurveyAccessor();

	public List<XPatientSurvey> getPatientSurveysByIdPatient(int idPatient) {

		ReturnObject response = this.accessor.getPatientSurveysByIdPatient(idPatient);
		// The cast is unchecked, so only the raw List type is verified at run time.
		List<XPatientSurvey> lst = (List<XPatientSurvey>) response.getObj();
		return lst;
	}

	public List<XPatientSurvey> getPatientSurveysByIdPatientIdApt(int idPatient, Integer idApt) {

		ReturnObject response = this.accessor.getPatientSurveysByIdPatientIdApt(idPatient, idApt);
		// idApt is an Integer that is passed through as given, so a null value reaches the
		// accessor unchanged.
		List<XPatientSurvey> lst = (List<XPatientSurvey>) response.getObj();
		return lst;
	}

	public LinkedHashMap<String, String> getListOfPatientSurveysForClient() {

		ReturnObject response = this.accessor.getListOfPatientSurveysForClient();
		// Casting to LinkedHashMap keeps whatever entry order the accessor's map was built with.
		LinkedHashMap<String, String> lst = (LinkedHashMap<String, String>) response.getObj();
		return lst;
	}

	public List<LinkedHashMap<String, List<LinkedHashMap<String, String>>>> getResponsePatientSurveys(
			Integer idPatientSurvey, Integer idPatientSurveyResponse) {

		ReturnObject response = this.accessor.getResponsePatientSurveys(idPatientSurvey, idPatientSurveyResponse);
		// The payload is a list of ordered maps from a string key to a list of ordered
		// string-to-string maps. The unchecked cast verifies only that the outer object is a List.
		List<LinkedHashMap<String, List<LinkedHashMap<String, String>>>> lst = (List<LinkedHashMap<String, List<LinkedHashMap<String, String>>>>) response
				.getObj();
		return lst;
	}

	public ReturnObject sendSurveyToEmail(Integer idPatient, Integer idQuest) {
		// Returns the ReturnObject whole so the caller sees the status of the send.
		return this.accessor.sendSurveyToEmail(idPatient, idQuest);
	}
}
