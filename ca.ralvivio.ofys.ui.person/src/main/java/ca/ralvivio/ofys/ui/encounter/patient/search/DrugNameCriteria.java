/*
 * Declares the drug-name text criterion under CID.DRUG_NAME, passing null as the second
 * AbstractTextCriteria argument.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractTextCriteria;

public class DrugNameCriteria extends AbstractTextCriteria {

  public DrugNameCriteria() {
    super(CID.DRUG_NAME, null);
  }
}
