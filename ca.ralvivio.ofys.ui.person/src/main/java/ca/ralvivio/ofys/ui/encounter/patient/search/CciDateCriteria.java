/*
 * Search criterion on intervention dates, limited to three operators: IS_NULL, LE and GE. GE is
 * the default. The criterion id CID.INTERVENTION_DATE is passed to AbstractDateCriteria, which
 * handles the rest.
 */
package ca.ralvivio.ofys.ui.encounter.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDateCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;

import java.util.Arrays;
import java.util.List;

public class CciDateCriteria extends AbstractDateCriteria {

	public CciDateCriteria() {
		super(CID.INTERVENTION_DATE);
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		// Arrays.asList returns a fixed-size list, so callers cannot add operators to it.
		List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.IS_NULL,
				CriteriaOperator.LE, CriteriaOperator.GE);
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.GE;
	}
}
