/*
 * Enum contract pairing each constant with a short code and a reverse lookup.
 */
package ca.ralvivio.ofys.util;

public interface EnumWithShortValue<T> {
	short getValue();
	
	T fromValue(Short value);
}
