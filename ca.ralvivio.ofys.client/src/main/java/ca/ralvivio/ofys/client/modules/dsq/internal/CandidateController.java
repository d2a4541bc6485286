package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.ICandidate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

/**
 * Holds a patient reference that callers can set and read, and exposes a candidate reference
 * through a getter.
 */
public class CandidateController {

	private IPatient patient;
	private ICandidate candidate;

	public boolean isResolved() {
		return false;
	}

	public void resolve() {

	}

	public IPatient getPatient() {
		return patient;
	}

	public void setPatient(IPatient patient) {
		this.patient = patient;
	}

	public ICandidate getCandidate() {
		return candidate;
	}

}
