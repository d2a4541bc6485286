/*
 * Binds the CIM9 encounter-reason criterion id to the CIM9 code classification, and the search
 * behaviour is inherited from AbstractCodeCriteria.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class EncounterReasonCim9Criteria extends AbstractCodeCriteria {

  public EncounterReasonCim9Criteria() {
    super(CID.ENCOUNTER_REASON_CIM9, XCodeClassification.CIM9);
  }
}
