/*
 * Text criterion bound to CID.NOTE, with null as second argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class NoteCriteria extends AbstractTextCriteria {

	public NoteCriteria() {
		super(CID.NOTE, null);
	}

}
