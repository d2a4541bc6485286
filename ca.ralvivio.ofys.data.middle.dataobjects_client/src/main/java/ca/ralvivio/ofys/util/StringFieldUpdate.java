/*
 * Formats a change to a text field as "name : old --> new", with "vide" standing for the missing
 * side.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.StringUtils;

public class StringFieldUpdate extends FieldUpdate<String> {
	public StringFieldUpdate() {
		super();
	}

	public StringFieldUpdate(String fieldName, String value1, String value2) {
		super(fieldName, value1, value2);
	}

	/**
	 * Blank strings count as null here, not only null itself, so a whitespace-only value is
	 * treated as absent.
	 */
	@Override
	protected boolean isNull(String value) {
		return StringUtils.isBlank(value);
	}
	
	@Override
	protected String formatUpdateOverride() {
		return String.format("%s : %s --> %s", this.getFieldName(), this.getValue1(), this.getValue2());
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
