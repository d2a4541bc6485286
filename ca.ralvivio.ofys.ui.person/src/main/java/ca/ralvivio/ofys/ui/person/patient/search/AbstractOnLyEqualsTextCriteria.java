/*
 * Base for text criteria that allow only an exact match or the empty check. The typed text lives
 * in a one-element String array that is shared by the input field, the ServerCriteria builder and
 * the XML save and restore. The mask given to the constructor is applied to each field that is
 * built; EmailCriteria passes null for it.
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

public abstract class AbstractOnLyEqualsTextCriteria extends AbstractCriteria {
	
	private MyMask mask;

	public AbstractOnLyEqualsTextCriteria(CID cid, MyMask mask) {
		super(cid);
		this.mask = mask;
	}

	public AbstractOnLyEqualsTextCriteria(CID cid, String description, MyMask mask) {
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
				CriteriaOperator.EQ});
		
		return list;
	}

	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.EQ;
	}

	public Object createValueControl(Composite parent, final ICriteriaOperator operator, Object valueReference) {
		if (operatorIn(operator, CriteriaOperator.EQ)) {
			final String[] value = (String[])(valueReference == null ? new String[1] : valueReference);
			final MyMaskedText text = new MyMaskedText(parent, SWT.SINGLE | SWT.BORDER);
			text.setMask(mask);
			text.setText(value[0]);
			text.addListener(SWT.Modify, new SWTDelayedListener(1000L, SWT.Modify) {
				public void handleEventOverride(Event e) {
					// Stored trimmed, so "  abc " is kept as "abc". A cleared field gives an empty
					// string, not null.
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
		// This starts from the operator's own mapping. c.value is then set only when the operator
		// is EQ and slot 0 is non-null, so IS_NULL with a non-null reference sends no value.
		c.operator = ((CriteriaOperator)operator).getOperator();
		if (valueReference != null) {
			String[] text = (String[])valueReference;
			// A null slot 0 leaves c.value untouched, keeping whatever a new ServerCriteria starts
			// with.
			if (text[0] != null) {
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
		// A missing key yields a null slot, which toCriteria treats as having no text.
		return new String[] { map.get("value") };
	}
}
