/*
 * Text criterion bound to CID.TELEPHONE, built on AbstractOnLyEqualsTextCriteria with null as
 * second argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class TelephoneCriteria extends AbstractOnLyEqualsTextCriteria {

	public TelephoneCriteria() {
		super(CID.TELEPHONE, null);
	}

}
