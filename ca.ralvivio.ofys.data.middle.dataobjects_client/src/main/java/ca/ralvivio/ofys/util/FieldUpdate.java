/*
 * Holds a field name with its old value (value1) and its new value (value2), and renders the
 * change as text through formatUpdate. formatUpdate picks one of the three formatters that each
 * subclass supplies.
 */
package ca.ralvivio.ofys.util;

public abstract class FieldUpdate<T> {
	private T value1;
	private T value2;
	private String fieldName;

	public FieldUpdate() {
		super();
	}
	public FieldUpdate(final String fieldName, final T value1, final T value2) {
		super();
		this.value1 = value1;
		this.value2 = value2;
		this.fieldName = fieldName;
	}

	/**
	 * Returns null when MiscUtil.areObjectsEquals reports the stored fields equal. Otherwise the
	 * overridable getters and isNull choose the case, and value1 is checked first, so a change
	 * where both sides count as null goes to formatUpdateFromNull.
	 */
	public final String formatUpdate() {
		if (MiscUtil.areObjectsEquals(value1, value2)) {
			return null;
		} else {
			if (isNull(getValue1())) {
				return formatUpdateFromNull();
			} else if (isNull(getValue2())) {
				return formatUpdateToNull();
			} else {
				return formatUpdateOverride();
			}
		}
	}

	protected abstract String formatUpdateOverride();

	protected abstract String formatUpdateToNull();
	
	protected abstract String formatUpdateFromNull();
	

	protected boolean isNull(final T value) {
		return value == null;
	}

	public T getValue1() {
		return value1;
	}

	public void setValue1(final T value1) {
		this.value1 = value1;
	}

	public T getValue2() {
		return value2;
	}

	public void setValue2(final T value2) {
		this.value2 = value2;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(final String fieldName) {
		this.fieldName = fieldName;
	}
}
