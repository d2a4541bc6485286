/*
 * First name text criterion for CID.FIRSTNAME, with no input mask and with pattern matching.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class FirstNameCriteria extends AbstractTextCriteria {

	public FirstNameCriteria() {
		super(CID.FIRSTNAME, null);
	}

}
