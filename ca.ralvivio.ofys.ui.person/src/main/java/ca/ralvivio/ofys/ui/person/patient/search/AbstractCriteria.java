/*
 * Holds the criterion id and display text shared by every search criterion type, and declares the
 * conversions that subclasses supply: a widget value to a server criterion, and a value to and
 * from a string map for XML. Equality and hashing depend only on the concrete class and the cid,
 * so two instances of one subclass with the same cid count as the same criterion.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaOperator;
import apple.finder.search.ui.ICriteriaRowFactory;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.data.middle.dataobjects.search.ServerCriteria;

import java.util.Map;

public abstract class AbstractCriteria implements ICriteriaRowFactory, ICriteriaField {

	final protected CID cid;
	final protected String text;

	public AbstractCriteria(CID cid) {
		this(cid, null);
	}

	public AbstractCriteria(CID cid, String text) {
		this.cid = cid;
		// A null text falls back to cid.toString().
		this.text = text == null ? cid.toString() : text;
	}

	/**
	 * Operators are compared by identity, not equals. A null varargs array gives false.
	 */
	public boolean operatorIn(ICriteriaOperator operator, ICriteriaOperator... list) {
		if (list == null) {
			return false;
		}
		for (ICriteriaOperator e : list) {
			if (operator == e) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	final public String getId() {
		// The id is cid.name() and cannot be overridden.
		return cid.name();
	}

	public abstract ServerCriteria toCriteria(ICriteriaOperator operator, Object valueReference);

	public abstract Map<String, String> valueToXml(ICriteriaOperator operator, Object valueReference);

	public abstract Object xmlToValue(Map<String, String> map);

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cid == null) ? 0 : cid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AbstractCriteria other = (AbstractCriteria) obj;
		// The cid values are compared by reference.
		if (cid != other.cid) {
			return false;
		}
		return true;
	}

}
