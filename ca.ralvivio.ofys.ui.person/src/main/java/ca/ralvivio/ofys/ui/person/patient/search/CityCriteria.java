/*
 * Completion-combo criterion bound to CID.CITY and the key "city".
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class CityCriteria extends AbstractCompletionComboCriteria {

	public CityCriteria() {
		super(CID.CITY, "city");
	}

}
