/*
 * Formats a change to a partial-date field as "name : old --> new", writing "vide" for the missing
 * side and each date through formatHyphen. The three overrides supply FieldUpdate's text for a
 * replaced, cleared or newly set value.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.date.IPartialDate;

public class PartialDateFieldUpdate extends FieldUpdate<IPartialDate> {
	public PartialDateFieldUpdate() {
		super();
	}

	public PartialDateFieldUpdate(String fieldName, IPartialDate value1, IPartialDate value2) {
		super(fieldName, value1, value2);
	}

	@Override
	protected String formatUpdateOverride() {
		return String.format("%s : %s --> %s", this.getFieldName(), this.formatValue(this.getValue1()), this.formatValue(this.getValue2()));
	}

	@Override
	protected String formatUpdateToNull() {
		return String.format("%s : %s --> vide", this.getFieldName(), this.formatValue(this.getValue1()));
	}

	@Override
	protected String formatUpdateFromNull() {
		return String.format("%s : vide --> %s", this.getFieldName(), this.formatValue(this.getValue2()));
	}

	/**
	 * Null becomes an empty string rather than "null".
	 */
	private String formatValue(IPartialDate value) {
		return null == value ? "" : value.formatHyphen();
	}
}
