/*
 * Builds a choice criterion over every XDisabilityCode value. The constructor fills a label
 * provider with each code's getCode2chifres text and description, and sets C00 as the preselected
 * choice. The operators are limited to EQ and IN. A selected code is saved to XML as its numeric
 * id and read back through XDisabilityCode.from.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XDisabilityCode;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractB2BDisabilityCodeCriteria extends AbstractChoiceCriteria {

	public AbstractB2BDisabilityCodeCriteria(CID cid) {
		super(cid);
		EasyLabelProvider<Object> provider = new EasyLabelProvider<Object>();
		for (XDisabilityCode e : XDisabilityCode.values()) {
			// The two spaces separate the code from its description in both the combo and the
			// check-list label.
			provider.add(e, e.getCode2chifres() + "  " + e.getDescription());
		}
		setProvider(provider);
		setDefaultChoice(XDisabilityCode.C00);
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.EQ, CriteriaOperator.IN);
		return list;
	}

	protected String xmlValueOf(Object e) {
		return String.valueOf(((XDisabilityCode) e).id);
	}

	protected Object objectValueOf(String xmlValue) {
		// Integer.valueOf throws NumberFormatException on non-numeric text, and the parent's
		// xmlToValue then keeps only results found among the provider keys.
		return XDisabilityCode.from(Integer.valueOf(xmlValue));
	}

}
