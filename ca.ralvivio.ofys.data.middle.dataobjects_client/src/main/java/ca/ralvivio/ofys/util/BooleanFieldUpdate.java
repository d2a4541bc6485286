/*
 * Formats a change of a Boolean field as "name : old --> new", showing each side as the localized
 * "OUI" or "NON" message. Both getters turn null into FALSE, so a missing value shows as "NON" and
 * all three formatting cases share one format.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public class BooleanFieldUpdate extends FieldUpdate<Boolean>{

	public BooleanFieldUpdate(){
		super();
	}
	public BooleanFieldUpdate(final String fieldName, final Boolean value1, final Boolean value2){
		super(fieldName, value1, value2);
	}
	
	@Override
	protected String formatUpdateOverride() {
		return String.format("%s : %s --> %s", getFieldName(), formatValue(getValue1()), formatValue(getValue2()));
	}

	/**
	 * Null and false both map to the "NON" message.
	 */
	private String formatValue(final Boolean value){
		return value != null && value ? Messages.getString("OUI"): Messages.getString("NON");
	}
	
	@Override
	protected String formatUpdateToNull() {
		return formatUpdateOverride();
	}

	@Override
	protected String formatUpdateFromNull() {
		return formatUpdateOverride();
	}

	@Override
	public Boolean getValue1() {
		return super.getValue1() == null ? Boolean.FALSE : super.getValue1();
	}
	
	@Override
	public Boolean getValue2() {
		return super.getValue2() == null ? Boolean.FALSE : super.getValue2();
	}
	
}
