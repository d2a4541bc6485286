/*
 * Holds a private list of criteria and declares no methods.
 */
package ca.ralvivio.ofys.ui.person.patient.criteria;

import java.util.List;

public class Group {

	private List<Criteria> elements;

}
