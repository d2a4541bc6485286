/*
 * A three-state yes/no criterion: null means no filter, so getText shows "Tous" and toGroup
 * returns null. True or false becomes an EQ server criterion.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;

public class BooleanCriteria implements ICriteria {
	
	private CID id;
	/**
	 * A public field that the caller sets directly. Null is the "any" state, not an error.
	 */
	public Boolean value;
	
	public BooleanCriteria(CID id) {
		this.id = id;
	}
	
	@Override
	public CID crit() {
		return id;
	}
	
	@Override
	public String getText() {
		return id.toString() + " : " + (value == null ? "Tous" : (value ? "Vrai" : "Faux"));
	}

	@Override
	public Group toGroup() {
		if (value != null) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.EQ;
			c.value = value;
			return c;
		}
		return null;
	}

}
