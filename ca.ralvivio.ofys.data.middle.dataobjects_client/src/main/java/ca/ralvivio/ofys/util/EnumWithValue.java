/*
 * Enum contract pairing each constant with an int code and a reverse lookup.
 */
package ca.ralvivio.ofys.util;

public interface EnumWithValue<T> {
	int getValue();
	
	T fromValue(Integer value);
}
