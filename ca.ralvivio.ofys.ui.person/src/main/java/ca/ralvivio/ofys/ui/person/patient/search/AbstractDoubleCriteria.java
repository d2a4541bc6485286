/*
 * Provides a numeric criterion whose value is a one-element Double array. createValueControl
 * shares the array with a ComplexNumberText, whose number is copied into it through an
 * SWTDelayedListener set up with 500L and SWT.Modify. toCriteria sends the chosen operator with
 * that number. XML keeps the number's Double.toString text under "value".
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.form.ComplexNumberText;
import ca.ralvivio.util1.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractDoubleCriteria extends AbstractCriteria {

	public AbstractDoubleCriteria(CID cid) {
		super(cid);
	}

	@Override
	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.IS_NULL, CriteriaOperator.LT, CriteriaOperator.LE, CriteriaOperator.EQ, CriteriaOperator.GE,
				CriteriaOperator.GT);
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.EQ;
	}

	@Override
	public Object createValueControl(Composite parent, ICriteriaOperator operator, Object valueReference) {
		if (operatorIn(operator, CriteriaOperator.LT, CriteriaOperator.LE, CriteriaOperator.EQ, CriteriaOperator.GE, CriteriaOperator.GT)) {
			// A reused reference brings back the earlier number, while a null reference starts
			// with an empty slot.
			final Double[] value = valueReference == null ? new Double[1] : (Double[]) valueReference;
			final ComplexNumberText text = new ComplexNumberText(parent, SWT.BORDER);
			text.setNumber(value[0]);
			text.setMessage("Entrez un nombre");
			text.addListener(SWT.Modify, new SWTDelayedListener(500L, SWT.Modify) {
				@Override
				public void handleEventOverride(Event e) {
					value[0] = text.getNumber();
				}
			});
			return value;
		} else {
			// IS_NULL has no value control, so toCriteria and valueToXml receive null.
			return null;
		}
	}

	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		ServerCriteria c = new ServerCriteria();
		c.id = cid;
		c.operator = ((CriteriaOperator) operator).getOperator();
		if (valueReference != null) {
			// The slot may still be null if no number was entered, and then the value sent is
			// null.
			c.value = ((Double[]) valueReference)[0];
		} else {
			c.value = null;
		}
		return c;
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		Double number = valueReference == null ? null : ((Double[]) valueReference)[0];
		HashMap<String, String> map = new HashMap<String, String>();
		// Double.toString output, such as "2.5" or "1.0E10", parses back with Double.parseDouble
		// to the same value.
		map.put("value", number == null ? null : number.toString());
		return map;
	}

	@Override
	public Object xmlToValue(Map<String, String> map) {
		String svalue = map.get("value");
		Double[] value = new Double[1];
		if (StringUtils.isNotBlank(svalue)) {
			// Blank text leaves the slot null, and malformed text makes parseDouble throw
			// NumberFormatException.
			value[0] = Double.parseDouble(svalue);
		}
		return value;
	}

}
