/*
 * Birth date criterion: the inherited date behaviour bound to CID.BIRTHDATE.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class BirthDateCriteria extends AbstractDateCriteria {

	public BirthDateCriteria() {
		super(CID.BIRTHDATE);
	}

}
