/*
 * Declares the hook through which a patient's discharge care detail, with its candidate and
 * patient, is handed back wrapped in a DsqCallback.
 */
package ca.ralvivio.ofys.ui.dsq.controller;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetails;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.util1.Triple;

public interface GetDischargeCareDetailControllerCallback
{
    void get(DsqCallback<Triple<IPatient, Candidate, PatientDischargeCareDetails>> getTriple);
}
