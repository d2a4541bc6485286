/*
 * Yes/no criterion for CID.DSQ_IDENTIFIED, labelled "Oui" and "Non", with true passed as the last
 * argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class DsqIdentifiedCriteria extends AbstractBooleanCriteria {

	public DsqIdentifiedCriteria() {
		super(CID.DSQ_IDENTIFIED, "Oui", "Non", true);
	}

}
