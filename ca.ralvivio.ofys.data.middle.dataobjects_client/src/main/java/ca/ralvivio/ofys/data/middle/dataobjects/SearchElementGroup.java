/*
 * Wraps a list of search criteria and replaces a null list given to the constructor with an empty
 * ArrayList.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.searchElement.ISearchElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchElementGroup implements Serializable {

	
	private static final long serialVersionUID = -1828659246471753431L;
	
	private List<ISearchElement> criteria;

	public SearchElementGroup(List<ISearchElement> criteria) {
		if(criteria != null) {
			// A non-null list is stored by reference, so later changes made by the caller show
			// through getCriteria.
			this.setCriteria(criteria);
		}else {
			this.setCriteria(new ArrayList<>());
		}
	}

	public List<ISearchElement> getCriteria() {
		return criteria;
	}

	public void setCriteria(List<ISearchElement> criteria) {
		this.criteria = criteria;
	}
	
}
