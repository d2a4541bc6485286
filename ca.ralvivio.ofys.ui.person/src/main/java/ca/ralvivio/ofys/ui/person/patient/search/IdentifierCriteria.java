/*
 * Text criterion bound to CID.IDENTIFER, with null passed as the second constructor argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class IdentifierCriteria extends AbstractTextCriteria {

	public IdentifierCriteria() {
		super(CID.IDENTIFER, null);
	}

}
