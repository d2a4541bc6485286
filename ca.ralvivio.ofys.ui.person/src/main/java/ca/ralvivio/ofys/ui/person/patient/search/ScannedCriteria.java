/*
 * Boolean criterion for the scanned field, labelled "Vrai" and "Faux", with true as its last
 * argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class ScannedCriteria extends AbstractBooleanCriteria {

	public ScannedCriteria() {
		super(CID.SCANNED, "Vrai", "Faux", true);
	}

}
