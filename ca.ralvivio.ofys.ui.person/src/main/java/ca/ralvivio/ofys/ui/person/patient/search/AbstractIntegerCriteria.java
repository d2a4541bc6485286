/*
 * Base for criteria whose value is one integer, held in a one-element Integer array that serves as
 * the shared value reference. createValueControl builds a number field that writes into that
 * array. toCriteria copies slot 0 into a ServerCriteria for the subclass's cid. valueToXml and
 * xmlToValue save and restore slot 0 as the string entry "value", so subclasses only supply the
 * CID.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;
import ca.ralvivio.util1.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractIntegerCriteria extends AbstractCriteria {

	public AbstractIntegerCriteria(CID cid) {
		super(cid);
	}

	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		// IS_NULL is listed first and gets no input field, since createValueControl returns null
		// for it; like EQ, it maps to Operator.EQ.
		List<CriteriaOperator> list = Arrays.asList(new CriteriaOperator[] {
				CriteriaOperator.IS_NULL,
				CriteriaOperator.LT,
				CriteriaOperator.LE,
				CriteriaOperator.EQ,
				CriteriaOperator.GE,
				CriteriaOperator.GT});
		
		return list;
	}

	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.EQ;
	}

	public Object createValueControl(Composite parent, ICriteriaOperator operator, Object valueReference) {
		if (operatorIn(operator, 
					CriteriaOperator.LT, 
					CriteriaOperator.LE, 
					CriteriaOperator.EQ, 
					CriteriaOperator.GE, 
					CriteriaOperator.GT)) {
			// The caller's array is reused when one is passed, so an earlier value, such as one
			// restored by xmlToValue, shows in the new field. Otherwise a fresh array with a null
			// slot is made.
			final Integer[] value = (Integer[])(valueReference == null ? new Integer[1] : valueReference);
			final SimpleNumberText text = new SimpleNumberText(parent, SWT.BORDER);
			text.getMask().setAllowNegative(false);
			text.setNumber(value[0]);
			text.setMessage("Entrez un nombre entier");
			text.addListener(SWT.Modify, new SWTDelayedListener(500L, SWT.Modify) {
				public void handleEventOverride(Event e) {
					// Only this listener writes slot 0, so the returned array holds the typed
					// number once the listener has run.
					value[0] = text.getNumber();
				}
			});
			return value;
		}
		else {
			return null;
		}
	}

	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		ServerCriteria c = new ServerCriteria();
		c.id = this.cid;
		c.operator = ((CriteriaOperator)operator).getOperator();
		if (valueReference != null) {
			c.value = ((Integer[])valueReference)[0];
		}
		else {
			c.value = null;
		}
		return c;
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		Integer number = (valueReference == null ? null : ((Integer[])valueReference)[0]);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("value", number == null ? null : number.toString());
		return map;
	}

	@Override
	public Object xmlToValue(Map<String, String> map) {
		String svalue = map.get("value");
		Integer[] value = new Integer[1];
		if (StringUtils.isNotBlank(svalue)) {
			// A blank or missing entry leaves slot 0 null. A non-numeric string makes
			// Integer.parseInt throw NumberFormatException.
			value[0] = Integer.parseInt(svalue);
		}
		
		return value;
	}

}
