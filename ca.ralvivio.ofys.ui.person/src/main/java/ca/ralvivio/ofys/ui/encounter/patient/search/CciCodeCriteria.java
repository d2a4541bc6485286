/*
 * Search criterion for CCI codes; it passes the intervention criterion id CID.INTERVENTION_CCI and
 * the CCI classification to AbstractCodeCriteria, which does all the work.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class CciCodeCriteria extends AbstractCodeCriteria {

	public CciCodeCriteria() {
		super(CID.INTERVENTION_CCI, XCodeClassification.CCI);
	}
}
