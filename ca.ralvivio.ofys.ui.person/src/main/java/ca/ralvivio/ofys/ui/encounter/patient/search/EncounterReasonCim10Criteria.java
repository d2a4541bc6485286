/*
 * Binds the CIM10 encounter-reason criterion id to the CIM10 code classification, and the search
 * behaviour is inherited from AbstractCodeCriteria.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class EncounterReasonCim10Criteria extends AbstractCodeCriteria {

  public EncounterReasonCim10Criteria() {
    super(CID.ENCOUNTER_REASON_CIM10, XCodeClassification.CIM10);
  }
}
