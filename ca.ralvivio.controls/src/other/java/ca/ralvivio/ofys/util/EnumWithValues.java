/*
 * Performs the same code-to-enum conversions as EnumWithValueFactory: from returns the first
 * constant whose value equals the code, fromSet picks each constant whose bits all fall inside the
 * mask, and toSet ORs a set back into one code. A null code gives null or an empty set, and a null
 * class throws.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithValues 
{
	private EnumWithValues() {}
	
	public static <T extends Enum<T> & EnumWithValue> EnumSet<T> fromSet(Class<T> clazz,  Integer id)
	{
		if (clazz == null)
			throw new NullPointerException("clazz");
		if (id == null)
			return EnumSet.noneOf(clazz);		
		int idv = id;
		EnumWithValue values[] = values(clazz);
		List<T> list = new ArrayList<T>(values.length);
		for (EnumWithValue e : values)
		{
			int value = e.getValue();
			if ((idv | value) == idv)
			{
				list.add((T)e);
			}
		}
		if (list.isEmpty())
			return EnumSet.noneOf(clazz);
		return EnumSet.copyOf(list);
	}
	
	public static <T extends Enum<T> & EnumWithValue> Integer toSet(EnumSet<T> set)
	{
		// A null set gives null, while an empty set gives 0.
		if (set == null)
			return null;
		int value = 0;
		for (T e : set)
		{
			value |= e.getValue();
		}
		return value;
	}
	
	public static <T extends Enum<T> & EnumWithValue> T from(Class<T> clazz,  Integer id)
	{
		if (clazz == null)
			throw new NullPointerException("clazz");
		if (id == null)
			return null;
		int idv = id;
		for (T e : values(clazz))
		{
			if (e.getValue() == idv)
				return e;
		}
		return null;
	}
	
	public static <T extends Enum<T> & EnumWithValue> T[] values(Class<T> clazz)
	{
		try
		{
			Method method = clazz.getMethod("values");
			// values is static, so it is invoked with a null target; an enum's generated values
			// method returns a new array on each call.
			return (T[])method.invoke(null);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
