/*
 * Completion combo criterion for the province field, passing "province" where other combo criteria
 * pass a class name.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class ProvinceCriteria extends AbstractCompletionComboCriteria {

	public ProvinceCriteria() {
		super(CID.PROVINCE, "province");
	}

}
