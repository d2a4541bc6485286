/*
 * Search criterion contract: an identifier, display text, and optional server-side group form.
 */
package ca.ralvivio.ofys.ui.person.patient.search.criteria;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;

public interface ICriteria {
	CID crit();
	String getText();
	Group toGroup();
}
