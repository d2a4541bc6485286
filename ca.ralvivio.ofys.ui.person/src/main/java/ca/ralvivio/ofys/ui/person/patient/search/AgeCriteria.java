/*
 * Age criterion: an integer field searched under CID.AGE.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class AgeCriteria extends AbstractIntegerCriteria {

	public AgeCriteria() {
		super(CID.AGE);
	}

}
