/*
 * Date search criterion for lab results, built on the shared date criteria base with the labo-date
 * id.
 */
package ca.ralvivio.ofys.ui.laboresults.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDateCriteria;

public class LaboDateCriteria extends AbstractDateCriteria {

	public LaboDateCriteria() {
		super(CID.LABO_DATE);
	}

}
