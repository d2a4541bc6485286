/*
 * Builds the view model from a discharge care detail through the summary's detail constructor, so
 * className still reads CPatientDischargeCareSummary.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetail;

public class CPatientDischargeCareDetail extends CPatientDischargeCareSummary {

	public CPatientDischargeCareDetail(PatientDischargeCareDetail res, String timeOfRequest) {
		super(res, timeOfRequest);
	}
}
