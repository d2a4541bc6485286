/*
 * A date search criterion for CID.DIAGNOSTIC_DATE that limits the offered operators to IS_NULL, LE
 * and GE, with GE as the default.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDateCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;

import java.util.Arrays;
import java.util.List;

public class DiagnosticDateCriteria extends AbstractDateCriteria {

	public DiagnosticDateCriteria() {
		super(CID.DIAGNOSTIC_DATE);
	}
	
	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		// This list sets the order the operators are returned in. The default, GE, must stay in
		// it.
		List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.IS_NULL , CriteriaOperator.LE, CriteriaOperator.GE);
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.GE;
	}
	
}
