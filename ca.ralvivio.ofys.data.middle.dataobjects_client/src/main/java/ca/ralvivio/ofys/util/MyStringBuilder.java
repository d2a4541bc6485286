/*
 * Wraps a private StringBuilder, delegating each call to it and returning this from mutators so
 * calls chain. appendD, appendCNull and appendCBlank add fallback text or a suffix depending on
 * whether the appended value is null or blank. Equality and hash follow object identity, not
 * content, so two instances with the same text are unequal.
 */
package ca.ralvivio.ofys.util;

import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;

public class MyStringBuilder implements Serializable, CharSequence 
{
	private static final long serialVersionUID = 1L;
	private final StringBuilder builder;
	
	
	public MyStringBuilder()
	{
		super();
		this.builder = new StringBuilder();
	}
	/**
	 * Copies seq's current characters; later changes to seq don't show here, and a null seq throws
	 * NullPointerException.
	 */
	public MyStringBuilder(CharSequence seq)
	{
		super();
		this.builder = new StringBuilder(seq);
	}
	/**
	 * A negative capacity throws NegativeArraySizeException.
	 */
	public MyStringBuilder(int capacity)
	{
		super();
		this.builder = new StringBuilder(capacity);
	}
	public MyStringBuilder(String str)
	{
		super();
		this.builder = new StringBuilder(str);
	}
	/**
	 * Appends s, or d in its place when s is null; if both are null StringBuilder writes the text
	 * "null".
	 */
	public MyStringBuilder appendD(CharSequence s, String d)
	{
		if (s == null)
		{
			builder.append(d);
		}
		else
		{
			builder.append(s);
		}
		return this;
	}
	/**
	 * Always appends s, which StringBuilder renders as "null" when s is null, and adds
	 * conditionnalNext only for a non-null s: ("a", ", ") gives "a, " while (null, ", ") gives
	 * just "null".
	 */
	public MyStringBuilder appendCNull(CharSequence s, String conditionnalNext)
	{
		builder.append(s);
		if (s != null) {
			builder.append(conditionnalNext);
		}
		return this;
	}
	/**
	 * Like appendCNull, but the suffix is also left off when StringUtils.isNotBlank rejects the
	 * text, e.g. ("  ", ";") adds only the two spaces.
	 */
	public MyStringBuilder appendCBlank(CharSequence s, String conditionnalNext)
	{
		builder.append(s);
		if (s != null && StringUtils.isNotBlank(s.toString()))
		{
			builder.append(conditionnalNext);
		}
		return this;
	}
	public int length()
	{
		return this.builder.length();
	}
	public int capacity()
	{
		return this.builder.capacity();
	}
	/**
	 * The inner StringBuilder doesn't override hashCode, so this is an identity hash that stays
	 * fixed as text is appended.
	 */
	public int hashCode()
	{
		return this.builder.hashCode();
	}
	public void ensureCapacity(int minimumCapacity)
	{
		this.builder.ensureCapacity(minimumCapacity);
	}
	public void trimToSize()
	{
		this.builder.trimToSize();
	}
	public void setLength(int newLength)
	{
		this.builder.setLength(newLength);
	}
	/**
	 * True only when obj is this wrapper itself, matching hashCode, which follows the inner
	 * builder's identity.
	 */
	public boolean equals(Object obj)
	{
		return this == obj;
	}
	public MyStringBuilder append(Object obj)
	{
		builder.append(obj);
		return this;
	}
	/**
	 * A null str appends the four characters "null".
	 */
	public MyStringBuilder append(String str)
	{
		builder.append(str);
		return this;
	}
	public MyStringBuilder append(StringBuffer sb)
	{
		builder.append(sb);
		return this;
	}
	public char charAt(int index)
	{
		return this.builder.charAt(index);
	}
	public MyStringBuilder append(CharSequence s)
	{
		builder.append(s);
		return this;
	}
	public int codePointAt(int index)
	{
		return this.builder.codePointAt(index);
	}
	public MyStringBuilder append(CharSequence s, int start, int end)
	{
		builder.append(s, start, end);
		return this;
	}
	public MyStringBuilder append(char[] str)
	{
		builder.append(str);
		return this;
	}
	public MyStringBuilder append(char[] str, int offset, int len)
	{
		builder.append(str, offset, len);
		return this;
	}
	public MyStringBuilder append(boolean b)
	{
		builder.append(b);
		return this;
	}
	public MyStringBuilder append(char c)
	{
		builder.append(c);
		return this;
	}
	public MyStringBuilder append(int i)
	{
		builder.append(i);
		return this;
	}
	public int codePointBefore(int index)
	{
		return this.builder.codePointBefore(index);
	}
	public MyStringBuilder append(long lng)
	{
		builder.append(lng);
		return this;
	}
	public MyStringBuilder append(float f)
	{
		builder.append(f);
		return this;
	}
	public MyStringBuilder append(double d)
	{
		builder.append(d);
		return this;
	}
	/**
	 * Adds one char, or two for a code point above U+FFFF; an invalid code point throws
	 * IllegalArgumentException.
	 */
	public MyStringBuilder appendCodePoint(int codePoint)
	{
		builder.appendCodePoint(codePoint);
		return this;
	}
	/**
	 * An end past the length is clamped to the length; a start beyond end or beyond the length
	 * throws StringIndexOutOfBoundsException.
	 */
	public MyStringBuilder delete(int start, int end)
	{
		builder.delete(start, end);
		return this;
	}
	public MyStringBuilder deleteCharAt(int index)
	{
		builder.deleteCharAt(index);
		return this;
	}
	public MyStringBuilder replace(int start, int end, String str)
	{
		builder.replace(start, end, str);
		return this;
	}
	public int codePointCount(int beginIndex, int endIndex)
	{
		return this.builder.codePointCount(beginIndex, endIndex);
	}
	public MyStringBuilder insert(int index, char[] str, int offset, int len)
	{
		builder.insert(index, str, offset, len);
		return this;
	}
	public MyStringBuilder insert(int offset, Object obj)
	{
		builder.insert(offset, obj);
		return this;
	}
	public MyStringBuilder insert(int offset, String str)
	{
		builder.insert(offset, str);
		return this;
	}
	public MyStringBuilder insert(int offset, char[] str)
	{
		builder.insert(offset, str);
		return this;
	}
	public MyStringBuilder insert(int dstOffset, CharSequence s)
	{
		builder.insert(dstOffset, s);
		return this;
	}
	public int offsetByCodePoints(int index, int codePointOffset)
	{
		return this.builder.offsetByCodePoints(index, codePointOffset);
	}
	public MyStringBuilder insert(int dstOffset, CharSequence s, int start, int end)
	{
		builder.insert(dstOffset, s, start, end);
		return this;
	}
	public MyStringBuilder insert(int offset, boolean b)
	{
		builder.insert(offset, b);
		return this;
	}
	public MyStringBuilder insert(int offset, char c)
	{
		builder.insert(offset, c);
		return this;
	}
	public MyStringBuilder insert(int offset, int i)
	{
		builder.insert(offset, i);
		return this;
	}
	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin)
	{
		this.builder.getChars(srcBegin, srcEnd, dst, dstBegin);
	}
	public MyStringBuilder insert(int offset, long l)
	{
		builder.insert(offset, l);
		return this;
	}
	public MyStringBuilder insert(int offset, float f)
	{
		builder.insert(offset, f);
		return this;
	}
	public MyStringBuilder insert(int offset, double d)
	{
		builder.insert(offset, d);
		return this;
	}
	public int indexOf(String str)
	{
		return this.builder.indexOf(str);
	}
	public int indexOf(String str, int fromIndex)
	{
		return this.builder.indexOf(str, fromIndex);
	}
	public int lastIndexOf(String str)
	{
		return this.builder.lastIndexOf(str);
	}
	public int lastIndexOf(String str, int fromIndex)
	{
		return this.builder.lastIndexOf(str, fromIndex);
	}
	/**
	 * Surrogate pairs stay in their original order, so supplementary characters survive the
	 * reversal.
	 */
	public MyStringBuilder reverse()
	{
		builder.reverse();
		return this;
	}
	/**
	 * Returns a new String snapshot that later appends don't change.
	 */
	public String toString()
	{
		return this.builder.toString();
	}
	public void setCharAt(int index, char ch)
	{
		this.builder.setCharAt(index, ch);
	}
	public String substring(int start)
	{
		return this.builder.substring(start);
	}
	/**
	 * Returns a String, so the result is detached from this builder.
	 */
	public CharSequence subSequence(int start, int end)
	{
		return this.builder.subSequence(start, end);
	}
	public String substring(int start, int end)
	{
		return this.builder.substring(start, end);
	}
}
