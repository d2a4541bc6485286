/*
 * Numeric search criterion for lab values, built on the shared double criteria base with the
 * labo-value id.
 */
package ca.ralvivio.ofys.ui.laboresults.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDoubleCriteria;

public class LaboValueCriteria extends AbstractDoubleCriteria {

	public LaboValueCriteria() {
		super(CID.LABO_VALUE);
	}

}
