/*
 * Extends the value, type and i18n holder with an untyped parent reference, which is stored after
 * the inherited fields are set.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CEnumWithValueParent extends CEnumWithValue{
	public Object parent;

	public CEnumWithValueParent(Object value, String type, String i18n, Object parent) {
		super(value, type, i18n);

		this.parent = parent;
	}
}
