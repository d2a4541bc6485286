/*
 * Contract for enums that map to and from integer values.
 */
package ca.ralvivio.ofys.util;

public interface EnumWithValue {
	int getValue();

	/**
	 * Returns Enum<?>, so callers cast to the concrete type.
	 */
	Enum<?> fromValue(Integer value);
}
