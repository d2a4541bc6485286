/*
 * Holds one search criterion: its kind, an operator, the typed value used for searching and a
 * display string.
 */
package ca.ralvivio.ofys.ui.person.patient.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.Operator;

public class Criteria {

	public ECrit id;
	public String name;
	
	public Operator operator;
	public Object value;
	public String svalue;
	
	@Override
	public String toString() {
		return "Criteria [id=" + id + ", operator=" + operator + ", svalue=" + svalue + "]";
	}
	
}
