/*
 * Text criterion bound to CID.LASTNAME, with null passed as the second constructor argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class LastNameCriteria extends AbstractTextCriteria {

	public LastNameCriteria() {
		super(CID.LASTNAME, null);
	}

}
