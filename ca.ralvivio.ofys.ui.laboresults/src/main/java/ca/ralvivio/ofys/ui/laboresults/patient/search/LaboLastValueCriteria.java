/*
 * Boolean search criterion under the labo-last-value id, passing "Vrai", null and true to the
 * shared boolean criteria base.
 */
package ca.ralvivio.ofys.ui.laboresults.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractBooleanCriteria;

public class LaboLastValueCriteria extends AbstractBooleanCriteria {

	public LaboLastValueCriteria() {
		super(CID.LABO_LAST_VALUE, "Vrai", null, true);
	}

}
