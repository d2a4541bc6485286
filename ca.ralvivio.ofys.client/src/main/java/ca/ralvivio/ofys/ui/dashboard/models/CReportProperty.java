/*
 * The constructor flattens a property into four strings. The no-argument constructor leaves all
 * four null, for a property that arrives as text.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.properties.ChoiceProperty;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.IReportProperty;
import ca.ralvivio.util1.date.LocalDate;

/**
 * A report property as the web client edits it, all as text: its name, label, type and value.
 * The type is the property class (LocalDateProperty, TimeProperty, BooleanProperty ...) or, for a
 * choice, the property name ("orientation"); CFinishedReportQuery rebuilds the property from it.
 * The value of a date is its UTC time in milliseconds, of a choice the constant name.
 */
public class CReportProperty {
	public String name;
	public String displayName;
	public String type;
	public String value;

	public CReportProperty() {
	}

	public CReportProperty(IReportProperty<?> prop) {
		this.name = prop.name();
		this.displayName = prop.displayName();
		// For a ChoiceProperty the type is the property name rather than the class name, so two
		// choices of the same class still get different types.
		this.type = prop instanceof ChoiceProperty ? prop.name() : prop.getClass().getSimpleName();
		final Object v = prop.value();
		if (v == null) {
			this.value = null;
		} else if (v instanceof LocalDate) {
			this.value = String.valueOf(((LocalDate) v).toTimeInMillisUTC());
		} else if (v instanceof Enum) {
			// An enum is stored by name(), not toString(), so an override of toString never
			// changes the stored text.
			this.value = ((Enum<?>) v).name();
		} else {
			// Any other value goes through String.valueOf, so a Boolean true becomes "true".
			this.value = String.valueOf(v);
		}
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
