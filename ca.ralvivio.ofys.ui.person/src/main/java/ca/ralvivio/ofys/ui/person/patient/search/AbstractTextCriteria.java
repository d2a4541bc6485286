/*
 * Base for free-text criteria that add contains, starts-with and ends-with matching to equality
 * and the empty check. The text lives in a one-element String array shared by the masked input
 * field, toCriteria, and the XML save and restore. toCriteria turns the three pattern operators
 * into Operator.LIKE, with % wildcards placed around the stored trimmed text.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.SWTDelayedListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractTextCriteria extends AbstractCriteria {
	
	/**
	 * These three carry Operator.EQ, but toCriteria replaces it with LIKE whenever slot 0 holds
	 * text. With a null slot, they reach the server as EQ.
	 */
	public static final CriteriaOperator CONTAINS = new CriteriaOperator("contains", "contient", Operator.EQ); 
	public static final CriteriaOperator START_WITH = new CriteriaOperator("startwith", "commence par", Operator.EQ);
	public static final CriteriaOperator END_WITH =  new CriteriaOperator("endwith", "se termine par", Operator.EQ);

	private MyMask mask;

	public AbstractTextCriteria(CID cid, MyMask mask) {
		super(cid);
		this.mask = mask;
	}

	public AbstractTextCriteria(CID cid, String description, MyMask mask) {
		super(cid, description);
		this.mask = mask;
	}

	public String getOperatorPrefix() {
		return null;
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		final List<CriteriaOperator> list = Arrays.asList(new CriteriaOperator[] {
				CriteriaOperator.IS_NULL,
				CriteriaOperator.EQ, CONTAINS, START_WITH, END_WITH});
		return list;
	}

	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.EQ;
	}

	public Object createValueControl(Composite parent, final ICriteriaOperator operator, Object valueReference) {
		// IS_NULL is the only listed operator without an input field; null is returned for it.
		if (operatorIn(operator, CriteriaOperator.EQ, CONTAINS, START_WITH, END_WITH)) {
			final String[] value = (String[])(valueReference == null ? new String[1] : valueReference);
			final MyMaskedText text = new MyMaskedText(parent, SWT.SINGLE | SWT.BORDER);
			text.setMask(mask);
			text.setText(value[0]);
			text.addListener(SWT.Modify, new SWTDelayedListener(1000L, SWT.Modify) {
				public void handleEventOverride(Event e) {
					// Trimmed on store, so the wildcards in toCriteria wrap the text without
					// surrounding spaces.
					value[0] = text.getText().trim();
				}
			});
			return value;
		} else {
			return null;
		}
	}

	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		ServerCriteria c = new ServerCriteria();
		c.id = this.cid;
		c.operator = ((CriteriaOperator)operator).getOperator();
		if (valueReference != null) {
			String[] text = (String[])valueReference;
			if (text[0] != null) {
				// These are identity checks, so the operator must be one of these exact static
				// instances, not just an equal one. For example, text "tre" becomes "%tre%" for
				// CONTAINS, "tre%" for START_WITH and "%tre" for END_WITH.
				if (operator == CONTAINS) {
					c.operator = Operator.LIKE;
					c.value = "%" + text[0] + "%";
				}
				else 
				if (operator == START_WITH) {
					c.operator = Operator.LIKE;
					c.value = text[0] + "%";
				}
				else 
				if (operator == END_WITH) {
					c.operator = Operator.LIKE;
					c.value = "%" + text[0];
				}
				else
				if (operator == CriteriaOperator.EQ) {
					c.operator = Operator.EQ;
					c.value = text[0];
				}
			}
		}
		else {
			c.value = null;
		}
		return c;
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		String[] text = (String[])valueReference;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("value", text == null ? null : text[0]);
		return map;
	}

	@Override
	public Object xmlToValue(Map<String, String> map) {
		return new String[] { map.get("value") };
	}
}
