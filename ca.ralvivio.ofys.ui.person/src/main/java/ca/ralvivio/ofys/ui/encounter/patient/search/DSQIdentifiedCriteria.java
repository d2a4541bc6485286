/*
 * A yes/no search criterion for CID.DSQ_IDENTIFIED, labelled "Oui" and "Non", with true passed as
 * the last argument to AbstractBooleanCriteria.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractBooleanCriteria;

public class DSQIdentifiedCriteria extends AbstractBooleanCriteria {

	public DSQIdentifiedCriteria() {
		super(CID.DSQ_IDENTIFIED, "Oui", "Non", true);
	}
	
}
