/*
 * Completion-combo criterion bound to CID.COUNTRY and the key "country".
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class CountryCriteria extends AbstractCompletionComboCriteria {

	public CountryCriteria() {
		super(CID.COUNTRY, "country");
	}

}
