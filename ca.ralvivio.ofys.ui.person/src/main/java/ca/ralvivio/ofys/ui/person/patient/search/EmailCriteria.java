/*
 * Exact-match text criterion for CID.EMAIL, with no input mask.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class EmailCriteria extends AbstractOnLyEqualsTextCriteria {

	public EmailCriteria() {
		super(CID.EMAIL, null);
	}

}
