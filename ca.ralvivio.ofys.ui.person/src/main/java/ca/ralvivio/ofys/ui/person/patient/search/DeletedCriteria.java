/*
 * Yes/no criterion for CID.DELETED, labelled "Oui" and "Non", with true passed as the last
 * argument.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

public class DeletedCriteria extends AbstractBooleanCriteria {

	public DeletedCriteria() {
		super(CID.DELETED, "Oui", "Non", true);
	}

}
