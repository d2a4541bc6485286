/*
 * Enum contract pairing each constant with a long code and a reverse lookup.
 */
package ca.ralvivio.ofys.util;

public interface EnumWithLongValue<T> {
	long getValue();
	
	T fromValue(Long value);
}
