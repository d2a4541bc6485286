/*
 * Text criterion bound to CID.NAM_EXP, with null as second argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class NamExpCriteria extends AbstractTextCriteria {

	public NamExpCriteria() {
		super(CID.NAM_EXP, null);
	}

}
