/*
 * Search criterion for CIM10 codes; it passes the diagnostic criterion id CID.DIAGNOSTIC_CIM10 and
 * the CIM10 classification to AbstractCodeCriteria, which does all the work.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCodeClassification;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.criteria.AbstractCodeCriteria;

public class Cim10CodeCriteria extends AbstractCodeCriteria {

	public Cim10CodeCriteria() {
		super(CID.DIAGNOSTIC_CIM10, XCodeClassification.CIM10);
	}
}
