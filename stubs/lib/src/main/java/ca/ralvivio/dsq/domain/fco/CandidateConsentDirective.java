/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.fco;

import java.io.Serializable;
import java.util.ArrayList;

public class CandidateConsentDirective implements Serializable {
	public boolean accepted;
	public ArrayList<CandidateConsentRefusalEvent> refusals;

	/** Start of the current consent: the end of the last refusal, if any. */
	public Long getEffectiveStartTime() {
		Long start = null;
		if (refusals != null) {
			for (CandidateConsentRefusalEvent e : refusals) {
				if (e.effectiveTimeHigh != null && (start == null || e.effectiveTimeHigh > start)) start = e.effectiveTimeHigh;
			}
		}
		return start;
	}

	public boolean hasAccepted() {
		return accepted;
	}

	public boolean hasPastConsentRefusal() {
		return refusals != null && !refusals.isEmpty();
	}
}
