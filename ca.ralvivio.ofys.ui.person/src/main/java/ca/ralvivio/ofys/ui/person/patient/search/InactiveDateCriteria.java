/*
 * Date criterion for the inactive date field. It offers only less-than and greater-than, with
 * greater-than as the default. Its value control is a calendar text field, and each date edit is
 * written into a one-element LocalDate array that serves as the value reference.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class InactiveDateCriteria extends AbstractDateCriteria {

	public InactiveDateCriteria() {
		super(CID.INACTIVE_DATE);
	}

	@Override
	public List<? extends ICriteriaOperator> getOperators() {
		final List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.LT, CriteriaOperator.GT);
		return list;
	}

	@Override
	public ICriteriaOperator getDefaultOperator() {
		return CriteriaOperator.GT;
	}

	@Override
	public Object createValueControl(final Composite parent, final ICriteriaOperator operator, final Object valueReference) {
		if (operatorIn(operator, CriteriaOperator.LT, CriteriaOperator.GT)) {
			// The one-slot array is a mutable holder: the listener writes into it and the caller
			// keeps the same array. A null reference starts with an empty slot, and a supplied
			// reference must be a LocalDate array or the cast fails.
			final LocalDate[] date = (LocalDate[]) (valueReference == null ? new LocalDate[1] : valueReference);
			final MyCalendarText text = new MyCalendarText(parent, SWT.NONE);
			text.setDate(date[0]);
			text.getTextControl().setMessage("Entrez une date");
			text.getTextControl().addDateListener(new DateText.DateAdapter() {
				@Override
				public void dateChanged(final LocalDate d) {
					date[0] = d;
				}
			});
			return date;
		} else {
			// Any operator other than LT or GT gets no control and a null value reference.
			return null;
		}
	}

}
