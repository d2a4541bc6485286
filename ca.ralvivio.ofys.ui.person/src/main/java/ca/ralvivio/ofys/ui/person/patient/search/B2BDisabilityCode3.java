/*
 * Disability code criterion bound to CID.B2B_DISABILITY_CODE3, with all behaviour inherited.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class B2BDisabilityCode3 extends AbstractB2BDisabilityCodeCriteria {

	public B2BDisabilityCode3() {
		super(CID.B2B_DISABILITY_CODE3);
	}
}
