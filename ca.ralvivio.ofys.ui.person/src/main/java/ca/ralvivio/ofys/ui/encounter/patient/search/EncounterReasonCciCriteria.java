/*
 * Binds the CCI encounter-reason criterion id to the CCI code classification, and the search
 * behaviour is inherited from AbstractCodeCriteria.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class EncounterReasonCciCriteria extends AbstractCodeCriteria {

  public EncounterReasonCciCriteria() {
    super(CID.ENCOUNTER_REASON_CCI, XCodeClassification.CCI);
  }
}
