/*
 * Holds one integer search criterion for a field identified by a CID, set through its public
 * fields, and turns it into a display label (getText) or a server filter (toGroup). It expects one
 * mode at a time: comparison, range, null or non-null. clear resets every mode, so the criterion
 * then matches everything.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;

public class IntegerCriteria implements ICriteria {

	private CID id;
	public Integer compareValue;
	public Operator compareMode;
	public Integer betweenValue1;
	public Integer betweenValue2;
	public Boolean isNull;
	public Boolean isNotNull;
	
	public IntegerCriteria(CID id) {
		this.id = id;
	}

	public CID crit() {
		return id;
	}
	
	/**
	 * Checks are made in order: null, then non-null, then comparison, then range, and "Tous" if
	 * none is set. Example: mode EQ with value 5 gives the id, " : ", the operator text and 5.
	 */
	public String getText() {
		String s = id.toString() + " : ";
		
		if (Boolean.TRUE.equals(isNull)) {
			s += "est null";
		} else if (Boolean.TRUE.equals(isNotNull)) {
			s += "est non-null";
		} else if (compareMode!=null && compareValue!=null) {
			s += compareMode + " " + compareValue;
		} else if (betweenValue1!=null && betweenValue2!=null) {
			s += betweenValue1 + " - " + betweenValue2;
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

	/**
	 * Comparison is checked before range, null and non-null, which is not the order getText uses.
	 * It returns null when nothing is set, so the caller gets no filter for this field.
	 */
	public Group toGroup() {
		if (compareMode != null && compareValue != null) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = compareMode;
			c.value = compareValue;
			return c;
		} else if (betweenValue1 != null && betweenValue2 != null) {
			// The range becomes an AND of GE the lower value and LT the upper value, so the upper
			// bound is excluded: 10 and 20 match 10 through 19.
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
			c.value = null;
			return c;
		} else if (Boolean.TRUE.equals(isNotNull)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.NE;
			c.value = null;
			return c;
		
		} else {
			return null;
		}	
	}

}
