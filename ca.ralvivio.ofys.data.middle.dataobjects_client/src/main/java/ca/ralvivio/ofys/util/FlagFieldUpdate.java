/*
 * Renders a change of a string flag as just the field name, whatever the old and new values are.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.StringUtils;

public class FlagFieldUpdate extends FieldUpdate<String>{

	public FlagFieldUpdate(){
		super();
	}
	public FlagFieldUpdate(String fieldName, String value1, String value2) {
		super(fieldName, value1, value2);
	}

	@Override
	protected String formatUpdateOverride() {
		return getFieldName();
	}

	@Override
	protected String formatUpdateToNull() {
		return getFieldName();
	}

	@Override
	protected String formatUpdateFromNull() {
		return getFieldName();
	}

	/**
	 * Blank strings count as missing, so an old value of spaces takes the from-null branch.
	 */
	@Override
	protected boolean isNull(String value) {
		return StringUtils.isBlank(value);
	}
	
}
