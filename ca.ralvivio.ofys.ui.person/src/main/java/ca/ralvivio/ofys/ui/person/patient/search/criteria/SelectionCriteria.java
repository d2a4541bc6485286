/*
 * Holds a multiple-choice criterion for one CID field: the chosen values appear as a comma-joined
 * label and go to the server as a single IN criterion.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.util1.JoinList;

import java.util.List;

public class SelectionCriteria implements ICriteria {

	private CID id;
	public List<EnumWithValue> list;

	public SelectionCriteria(CID id) {
		this.id = id;
	}

	public CID crit() {
		return id;
	}

	public String getText() {
		String s = id.toString() + " : ";
		s += (list == null || list.size() == 0 ? "Tous" : "(" + new JoinList(",", list) + ")");
		return s;
	}

	public void clear() {
		list = null;
	}

	public Group toGroup() {
		// A null or empty list gives no filter (null), which matches the "Tous" label in getText.
		if (!(list == null || list.size() == 0)) {
			ServerCriteria c = new ServerCriteria();
			c.id = id;
			c.operator = Operator.IN;
			c.value = list;
			return c;
		} else {
			return null;
		}
	}

}
