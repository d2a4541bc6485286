/*
 * Declares the free-text encounter-reason criterion under CID.ENCOUNTER_REASON_TEXT, passing null
 * as the second AbstractTextCriteria argument.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractTextCriteria;

public class EncounterReasonTextCriteria extends AbstractTextCriteria {

  public EncounterReasonTextCriteria() {
    super(CID.ENCOUNTER_REASON_TEXT, null);
  }

}
