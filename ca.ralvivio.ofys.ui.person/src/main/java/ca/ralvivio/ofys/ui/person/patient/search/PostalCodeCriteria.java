/*
 * Text criterion bound to CID.POSTAL_CODE, with null as second argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class PostalCodeCriteria extends AbstractTextCriteria {

	public PostalCodeCriteria() {
		super(CID.POSTAL_CODE, null);
	}

}
