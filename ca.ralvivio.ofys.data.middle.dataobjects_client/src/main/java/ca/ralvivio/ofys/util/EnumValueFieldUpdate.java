/*
 * Formats a change of an enum field by printing each side's integer value, with the literal "vide"
 * standing for the missing side when one side is null.
 */
package ca.ralvivio.ofys.util;

public class EnumValueFieldUpdate extends FieldUpdate<EnumWithValue<?>>{

	public EnumValueFieldUpdate(){
		super();
	}
	public EnumValueFieldUpdate(String fieldName, EnumWithValue<?> value1, EnumWithValue<?> value2) {
		super(fieldName, value1, value2);
	}

	/**
	 * formatUpdate calls this only when both sides are non-null, so neither getValue call here
	 * sees null.
	 */
	@Override
	protected String formatUpdateOverride() {
		return String.format("%s : %s --> %s", getFieldName(), getValue1().getValue(), getValue2().getValue());
	}

	@Override
	protected String formatUpdateToNull() {
		return String.format("%s : %s --> vide", getFieldName(), getValue1().getValue());
	}

	@Override
	protected String formatUpdateFromNull() {
		return String.format("%s : vide --> %s", getFieldName(), getValue2().getValue());
	}

	@Override
	protected boolean isNull(EnumWithValue<?> value) {
		return value == null;
	}
	
}
