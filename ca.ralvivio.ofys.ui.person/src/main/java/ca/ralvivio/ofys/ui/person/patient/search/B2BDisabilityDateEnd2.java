/*
 * Date criterion for CID.B2B_DISABILITY_DATE_END2. It offers only the five comparison operators,
 * with no IS_NULL entry, and preselects LT so that a new condition matches end dates before the
 * chosen date.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;

import java.util.Arrays;
import java.util.List;

public class B2BDisabilityDateEnd2 extends AbstractDateCriteria {

	public B2BDisabilityDateEnd2() {
		super(CID.B2B_DISABILITY_DATE_END2);
	}
	
	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(new CriteriaOperator[] {
				CriteriaOperator.LT,
				CriteriaOperator.LE,
				CriteriaOperator.EQ,
				CriteriaOperator.GT,
				CriteriaOperator.GE});
		
		return list;
	}
	
	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.LT;
	}
}
