/*
 * Choice criterion over the XInscriptionStatus values, labelled through EasyLabelProvider, with
 * INSCRIT_CONFIRME passed as the initial choice and EQ as the only operator. A status is saved to
 * XML as its numeric value field and restored through XInscriptionStatus.from. A stored string
 * must therefore parse as an integer, or Integer.valueOf throws NumberFormatException.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;

import java.util.Arrays;
import java.util.List;

public class B2BStatusCriteria extends AbstractChoiceCriteria {

	public B2BStatusCriteria() {
		super(CID.B2B_STATUS, 
				new EasyLabelProvider<Object>(XInscriptionStatus.values()),
				XInscriptionStatus.INSCRIT_CONFIRME);
	}

	
	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(new CriteriaOperator[] {
				CriteriaOperator.EQ
		});
		
		return list;
	}


	@Override
	protected String xmlValueOf(Object e) {
		return String.valueOf(((XInscriptionStatus)e).value);
	}


	@Override
	protected Object objectValueOf(String xmlValue) {
		return XInscriptionStatus.from(Integer.valueOf(xmlValue));
	}
}
