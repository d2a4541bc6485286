/*
 * Extends the value, type and i18n holder with a boolean show flag, which is stored after the
 * inherited fields are set.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CEnumWithValueShow extends CEnumWithValue{
	public boolean show;

	public CEnumWithValueShow(Object value, String type, String i18n, boolean show) {
		super(value, type, i18n);

		this.show = show;
	}
}
