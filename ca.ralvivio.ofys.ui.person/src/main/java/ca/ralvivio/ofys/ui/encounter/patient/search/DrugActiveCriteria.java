/*
 * A boolean search criterion for CID.DRUG_ACTIVE, labelled "Vrai" and "Faux", with true passed as
 * the last AbstractBooleanCriteria argument.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractBooleanCriteria;

public class DrugActiveCriteria extends AbstractBooleanCriteria {

	public DrugActiveCriteria() {
		super(CID.DRUG_ACTIVE, "Vrai", "Faux", true);
	}
	
}
