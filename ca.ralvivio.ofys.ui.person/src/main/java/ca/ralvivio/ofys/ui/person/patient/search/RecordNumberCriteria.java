/*
 * Text criterion bound to CID.RECORD_NUMBER, with null as second argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class RecordNumberCriteria extends AbstractTextCriteria {

	public RecordNumberCriteria() {
		super(CID.RECORD_NUMBER, null);
	}

}
