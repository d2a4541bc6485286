/*
 * Models a yes/no criterion whose answer is carried by the chosen operator rather than by a value
 * widget. Each non-null label text becomes an operator, with id "true" or "false", and both map to
 * Operator.EQ. toCriteria turns the selection into an EQ criterion with a boolean value. No value
 * control is created, and nothing is written to or read from XML.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public abstract class AbstractBooleanCriteria extends AbstractCriteria {

	private CriteriaOperator trueOperator;
	private CriteriaOperator falseOperator;
	private CriteriaOperator defaultOperator;

	public AbstractBooleanCriteria(CID cid, String trueText, String falseText, boolean defaultValue) {
		super(cid);
		if (trueText != null) {
			this.trueOperator = new CriteriaOperator("true", trueText, Operator.EQ);
		}
		if (falseText != null) {
			this.falseOperator = new CriteriaOperator("false", falseText, Operator.EQ);
		}
		// If the text for the default side was null, that operator is null, so getDefaultOperator
		// returns null and getOperators offers only the other side.
		if (defaultValue) {
			this.defaultOperator = this.trueOperator;
		} else {
			this.defaultOperator = this.falseOperator;
		}
	}

	@Override
	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = new ArrayList<CriteriaOperator>();
		if (trueOperator != null) {
			list.add(trueOperator);
		}
		if (falseOperator != null) {
			list.add(falseOperator);
		}
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return defaultOperator;
	}

	@Override
	public Object createValueControl(Composite parent, ICriteriaOperator operator, Object valueReference) {
		return null;
	}

	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueControl) {
		ServerCriteria c = new ServerCriteria();
		c.id = cid;
		c.operator = Operator.EQ;
		// This is an identity test: the false operator, null, or any other operator gives false.
		c.value = operator == trueOperator;
		return c;
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		return null;
	}

	@Override
	public Object xmlToValue(Map<String, String> map) {
		return null;
	}

}
