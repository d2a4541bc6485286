package ca.ralvivio.ofys.util;

/**
 * Enum constants carrying an int code, matched by the lookup and bit-set helpers.
 */
public interface EnumWithValue
{
    int getValue();
}
