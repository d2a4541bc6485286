/*
 * Provides a date criterion whose value is a one-element LocalDate array. The array is created or
 * reused by createValueControl and updated in place by the calendar control's date listener.
 * toCriteria pairs the chosen operator's server operator with that date. XML stores the date as
 * its dayFrom1970 count under "value", and xmlToValue rebuilds it.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractDateCriteria extends AbstractCriteria {

	public AbstractDateCriteria(CID cid, String text) {
		super(cid, text);
	}

	public AbstractDateCriteria(CID cid) {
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
			// The one-element array is the shared holder. The listener below writes into it, and
			// the caller keeps it as the value reference.
			final LocalDate[] date = valueReference == null ? new LocalDate[1] : (LocalDate[]) valueReference;
			final MyCalendarText text = new MyCalendarText(parent, SWT.NONE);
			text.setDate(date[0]);
			text.getTextControl().setMessage("Entrez une date");
			text.getTextControl().addDateListener(new DateText.DateAdapter() {
				@Override
				public void dateChanged(LocalDate d) {
					date[0] = d;
				}
			});
			return date;
		} else {
			// IS_NULL gets no control, so the reference is null and toCriteria sends a null value.
			return null;
		}
	}

	@Override
	public ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference) {
		ServerCriteria c = new ServerCriteria();
		c.id = cid;
		c.operator = ((CriteriaOperator) operator).getOperator();
		if (valueReference != null) {
			LocalDate[] date = (LocalDate[]) valueReference;
			c.value = date[0];
		} else {
			c.value = null;
		}
		return c;
	}

	@Override
	public Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference) {
		LocalDate[] date = (LocalDate[]) valueReference;
		HashMap<String, String> map = new HashMap<String, String>();
		// A date with dayFrom1970 19000 is stored as "19000". A null array or an empty slot stores
		// a null value under "value".
		map.put("value", date == null || date[0] == null ? null : String.valueOf(date[0].dayFrom1970));
		return map;
	}

	@Override
	public Object xmlToValue(Map<String, String> map) {
		String svalue = map.get("value");
		LocalDate[] date = new LocalDate[1];
		// A blank or missing value leaves the slot null. Non-numeric text makes parseInt throw
		// NumberFormatException.
		if (StringUtils.isNotBlank(svalue)) {
			date[0] = LocalDate.fromDayFrom1970(Integer.parseInt(svalue));
		}
		return date;
	}

}
