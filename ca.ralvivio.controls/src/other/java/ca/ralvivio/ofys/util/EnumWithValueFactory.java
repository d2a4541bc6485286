/*
 * Converts integer codes to constants of enums implementing EnumWithValue and back. Single lookups
 * return the first constant whose value equals the code; set lookups treat the code as a bit mask.
 * Constants are read through the enum's static values method, called reflectively.
 */
package ca.ralvivio.ofys.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public final class EnumWithValueFactory 
{
	private EnumWithValueFactory() {}
	
	@SuppressWarnings("unchecked")
	public static <T extends Enum<T> & EnumWithValue> T fromInt(Class<T> clazz,  Integer id)
	{
		if (clazz == null)
			throw new NullPointerException("clazz");
		if (id == null)
			return null;
		int idv = id;
		for (EnumWithValue e : values(clazz))
		{
			if (idv == e.getValue())
				return (T)e;
		}
		return null;
	}
	
	public static Object fromInt2(Class clazz,  Integer id)
	{
		if (clazz == null)
			throw new NullPointerException("clazz");
		if (id == null)
			return null;
		int idv = id;
		for (Object e : values(clazz))
		{
			if (idv == ((EnumWithValue)e).getValue())
				return e;
		}
		return null;
	}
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
			// True when every bit of value is inside idv: idv 5 keeps values 1 and 4 but not 2,
			// and a value of 0 is always kept.
			if ((idv | value) == idv)
			{
				list.add((T)e);
			}
		}
		// EnumSet.copyOf rejects an empty plain list, so the empty result is built with noneOf
		// instead.
		if (list.isEmpty())
			return EnumSet.noneOf(clazz);
		return EnumSet.copyOf(list);
	}
	
	/**
	 * ORs the values of all members into one code; an empty set gives 0 and a null set gives null.
	 */
	public static <T extends Enum<T> & EnumWithValue> Integer to(EnumSet<T> set)
	{
		if (set == null)
			return null;
		int value = 0;
		for (T e : set)
		{
			value |= e.getValue();
		}
		return value;
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends EnumWithValue> T[] values(Class<T> clazz)
	{
		try
		{
			Method method = clazz.getMethod("values");
            EnumWithValue[] values = (EnumWithValue[])method.invoke(null);
			return (T[])values;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
