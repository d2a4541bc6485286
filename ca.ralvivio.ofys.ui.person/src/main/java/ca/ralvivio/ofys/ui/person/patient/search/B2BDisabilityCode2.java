/*
 * Disability code criterion bound to CID.B2B_DISABILITY_CODE2, with all behaviour inherited.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class B2BDisabilityCode2 extends AbstractB2BDisabilityCodeCriteria {

	public B2BDisabilityCode2() {
		super(CID.B2B_DISABILITY_CODE2);
	}

}
