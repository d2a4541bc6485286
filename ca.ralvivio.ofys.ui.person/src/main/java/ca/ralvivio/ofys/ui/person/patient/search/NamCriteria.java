/*
 * Text criterion bound to CID.NAM, with null as second argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class NamCriteria extends AbstractTextCriteria {

	public NamCriteria() {
		super(CID.NAM, null);
	}

}
