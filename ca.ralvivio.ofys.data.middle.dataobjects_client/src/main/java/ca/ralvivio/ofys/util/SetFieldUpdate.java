/*
 * Describes a change to a set-valued field as "name : old --> new", with "vide" for the missing
 * side.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.JoinList;

import java.util.Collection;
import java.util.Set;

/**
 * Field update for a set. Old value and new value are displayed.
 */
public class SetFieldUpdate extends FieldUpdate<Set<?>> {
	public SetFieldUpdate() {
		super();
	}

	public SetFieldUpdate(String fieldName, Set<?> value1, Set<?> value2) {
		super(fieldName, value1, value2);
	}

	/**
	 * An empty set counts the same as null for FieldUpdate's isNull check.
	 */
	@Override
	protected boolean isNull(Set<?> value) {
		return null == value || value.isEmpty();
	}
	
	@Override
	protected String formatUpdateOverride() {
		// Only this override form joins elements with commas; the cleared and newly set forms
		// print the Set's own toString.
		JoinList joined1 = new JoinList(",", (Collection) getValue1());
		JoinList joined2 = new JoinList(",", (Collection) getValue2());
		
		return String.format("%s : %s --> %s", this.getFieldName(), joined1, joined2);
	}

	@Override
	protected String formatUpdateToNull() {
		return String.format("%s : %s --> vide", this.getFieldName(), this.getValue1());
	}

	@Override
	protected String formatUpdateFromNull() {
		return String.format("%s : vide --> %s", this.getFieldName(), this.getValue2());
	}
}
