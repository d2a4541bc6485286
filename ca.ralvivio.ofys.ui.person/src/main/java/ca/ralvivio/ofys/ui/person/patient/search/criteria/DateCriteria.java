/*
 * Builds a server query group and a display text for one date criterion from public fields that
 * callers assign directly. Several modes can be set at once and the first one matched wins, so
 * clear() lets a caller switch modes without leftovers.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Date filter with several modes. toGroup checks them in this order: comparison, range, null,
 * not-null. clear() resets every mode.
 */
public class DateCriteria implements ICriteria {

	/**
	 * Copied into every ServerCriteria that toGroup builds and used as the prefix of the text.
	 */
	private CID id;
	public LocalDate compareValue;
	public Operator compareMode;
	/**
	 * The range applies only when both ends are set; with one end alone, toGroup and getText
	 * ignore the range.
	 */
	public LocalDate betweenValue1;
	public LocalDate betweenValue2;
	/**
	 * Null and FALSE both mean off; only TRUE selects the mode.
	 */
	public Boolean isNull;
	public Boolean isNotNull;
	
	public DateCriteria(CID id) {
		this.id = id;

	}
	
	@Override
	public CID crit() {
		return id;
	}
	
	@Override
	public String getText() {
		// Tests null and not-null before comparison and range, the reverse of toGroup's order. So
		// with isNull TRUE and a comparison also set, the text reads "est null" while toGroup
		// sends the comparison.
		String s = id.toString() + " : ";
		if (Boolean.TRUE.equals(isNull)) {
			s += "est null";
		} else if (Boolean.TRUE.equals(isNotNull)) {
			s += "est non-null";
		} else if (compareMode != null && compareValue != null) {
			s += compareMode + " " + compareValue.formatHyphen();
		} else if (betweenValue1 != null && betweenValue2 != null) {
			s += betweenValue1.formatHyphen() + " - " + betweenValue2.formatHyphen();
		} else {
			s += "Tous";
		}
		return s;
	}
	
	public void clear() {
		compareValue = null;
		compareMode = null;
		betweenValue1 = null;
		betweenValue2 = null;
		isNull = null;
		isNotNull = null;
	}
	
	@Override
	public Group toGroup() {
		if (compareMode != null && compareValue != null) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = compareMode;
			c.value = compareValue;
			
			return c;
		} else if (betweenValue1 != null && betweenValue2 != null) {
			// The range is half-open: GE the first date and LT the second. Thus day 1 to day 31 of
			// a month matches days 1 through 30.
			AndGroup group = new AndGroup();
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.GE;
			c.value = betweenValue1;
			
			group.items().add(c);
			c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.LT;
			c.value = betweenValue2;
			group.items().add(c);
			return group;
		} else if (Boolean.TRUE.equals(isNull)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.EQ;
			// EQ against a null value stands for the empty-date test; the not-null branch uses NE
			// the same way.
			c.value = null;
			return c;
		} else if (Boolean.TRUE.equals(isNotNull)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.NE;
			c.value = null;
			return c;			
		}
		// Nothing set means no restriction.
		return null;
	}

	

}
