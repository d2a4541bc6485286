/*
 * Search criterion for CIM9 codes; it passes the diagnostic criterion id CID.DIAGNOSTIC_CIM9 and
 * the CIM9 classification to AbstractCodeCriteria, which does all the work.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class Cim9CodeCriteria extends AbstractCodeCriteria {

	public Cim9CodeCriteria() {
		super(CID.DIAGNOSTIC_CIM9, XCodeClassification.CIM9);
	}

}
