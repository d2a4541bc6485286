/*
 * Binds the ICPC2 encounter-reason criterion id to the ICPC2 code classification, and the search
 * behaviour is inherited from AbstractCodeCriteria.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class EncounterReasonIcpc2Criteria extends AbstractCodeCriteria {

  public EncounterReasonIcpc2Criteria() {
    super(CID.ENCOUNTER_REASON_ICPC2, XCodeClassification.ICPC2);
  }
}
