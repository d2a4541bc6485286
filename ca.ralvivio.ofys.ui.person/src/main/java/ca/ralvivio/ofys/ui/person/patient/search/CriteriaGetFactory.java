/*
 * Builds a server search tree from the finder's callbacks. The group methods create And, Or and
 * Not groups, and newCriteria delegates to the AbstractCriteria registered for a field. addTo
 * links the pieces, where a null parent means the implicit AND root.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaOperator;
import apple.finder.search.ui.IGetFactory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.AndGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.Group;
import ca.ralvivio.ofys.data.middle.dataobjects.search.NotGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.search.OrGroup;

import java.util.Map;

public class CriteriaGetFactory implements IGetFactory {
	
	private Map<ICriteriaField, AbstractCriteria> fields;
	private Group root;

	public CriteriaGetFactory(Map<ICriteriaField, AbstractCriteria> fields) {
		this.fields = fields;
		this.root = new AndGroup();
	}

	public Object newAndGroup() {
		return new AndGroup();
	}
	
	public Object newOrGroup() {
		return new OrGroup();
	}
	
	public Object newNotGroup() {
		return new NotGroup();
	}

	public Object newCriteria(ICriteriaField field,
			ICriteriaOperator operator, Object valueReference) {
		// The field must be a key of the map; otherwise c is null and the call throws
		// NullPointerException.
		AbstractCriteria c = fields.get(field);
		return c.toCriteria(operator, valueReference);
	}

	public void addTo(Object parent, Object element) {
		if (parent == null) {
			this.root.items().add((Group)element);
		}
		else {
			((Group)parent).items().add((Group)element);
		}
	}
	
	public Group toGroup() {
		// Simplifies the root in place and returns the same root on each call, so any later addTo
		// changes it.
		Group.simplifiy(this.root);
		return this.root;
	}

}
