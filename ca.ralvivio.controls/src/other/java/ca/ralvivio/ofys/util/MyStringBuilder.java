/*
 * Wraps a StringBuilder behind a Serializable CharSequence and adds three append helpers that pick
 * a fallback or a suffix from null or blank input. Apart from equals, every other method forwards
 * its arguments to the inner builder, so that builder's bounds checks, null handling and
 * exceptions reach callers unchanged.
 */
package ca.ralvivio.ofys.util;

import java.io.Serializable;

/**
 * Serializable wrapper that passes every call to one StringBuilder, and returns this from mutators
 * so calls can chain. It has no synchronization.
 */
public class MyStringBuilder implements Serializable, CharSequence {
	private static final long serialVersionUID = 1L;
	/**
	 * Final and created in each constructor, so it is never null and is serialized with the
	 * wrapper.
	 */
	private final StringBuilder builder;

	public MyStringBuilder() {
		builder = new StringBuilder();
	}

	/**
	 * A null seq or str throws NullPointerException from StringBuilder. The int form throws
	 * NegativeArraySizeException for a negative capacity.
	 */
	public MyStringBuilder(CharSequence seq) {
		builder = new StringBuilder(seq);
	}

	public MyStringBuilder(int capacity) {
		builder = new StringBuilder(capacity);
	}

	public MyStringBuilder(String str) {
		builder = new StringBuilder(str);
	}

	/**
	 * Appends defaultIfNull in place of a null s.
	 */
	public MyStringBuilder appendD(CharSequence s, String defaultIfNull) {
		// A null defaultIfNull is appended as "null". For example, appendD(null, null) adds
		// "null", and appendD(null, "-") adds "-".
		if (s == null)
			builder.append(defaultIfNull);
		else
			builder.append(s);
		return this;
	}

	/**
	 * A null s is still appended, as "null" by StringBuilder's rules. The suffix is added only
	 * after a non-null s.
	 */
	public MyStringBuilder appendCNull(CharSequence s, String conditionnalNext) {
		builder.append(s);
		if (s != null)
			builder.append(conditionnalNext);
		return this;
	}

	/**
	 * The suffix is added only when s is non-null and StringUtils.isNotBlank accepts it.
	 */
	public MyStringBuilder appendCBlank(CharSequence s, String conditionnalNext) {
		// As in appendCNull, a null s is appended as "null". The null check below keeps toString
		// from being called on it.
		builder.append(s);
		if (s != null && StringUtils.isNotBlank(s.toString()))
			builder.append(conditionnalNext);
		return this;
	}

	@Override
	public int length() {
		return builder.length();
	}

	public int capacity() {
		return builder.capacity();
	}

	/**
	 * StringBuilder does not override hashCode, so this follows the identity of the inner builder,
	 * not its content.
	 */
	@Override
	public int hashCode() {
		return builder.hashCode();
	}

	public void ensureCapacity(int minimumCapacity) {
		builder.ensureCapacity(minimumCapacity);
	}

	public void trimToSize() {
		builder.trimToSize();
	}

	public void setLength(int newLength) {
		builder.setLength(newLength);
	}

	@Override
	public boolean equals(Object obj) {
		// Identity only, so two wrappers with the same text are never equal. This matches
		// hashCode, which never gives equal codes on content alone.
		return this == obj;
	}

	public MyStringBuilder append(Object obj) {
		builder.append(obj);
		return this;
	}

	/**
	 * A null String or StringBuffer is appended as "null", as in StringBuilder.
	 */
	public MyStringBuilder append(String str) {
		builder.append(str);
		return this;
	}

	public MyStringBuilder append(StringBuffer sb) {
		builder.append(sb);
		return this;
	}

	@Override
	public char charAt(int index) {
		return builder.charAt(index);
	}

	public MyStringBuilder append(CharSequence s) {
		builder.append(s);
		return this;
	}

	public int codePointAt(int index) {
		return builder.codePointAt(index);
	}

	/**
	 * A null s is treated as "null", so append(null, 0, 2) adds "nu". An out-of-range start or end
	 * throws IndexOutOfBoundsException.
	 */
	public MyStringBuilder append(CharSequence s, int start, int end) {
		builder.append(s, start, end);
		return this;
	}

	/**
	 * A null array throws NullPointerException here, unlike the String overload.
	 */
	public MyStringBuilder append(char[] str) {
		builder.append(str);
		return this;
	}

	public MyStringBuilder append(char[] str, int offset, int len) {
		builder.append(str, offset, len);
		return this;
	}

	public MyStringBuilder append(boolean b) {
		builder.append(b);
		return this;
	}

	public MyStringBuilder append(char c) {
		builder.append(c);
		return this;
	}

	public MyStringBuilder append(int i) {
		builder.append(i);
		return this;
	}

	public int codePointBefore(int index) {
		return builder.codePointBefore(index);
	}

	public MyStringBuilder append(long lng) {
		builder.append(lng);
		return this;
	}

	public MyStringBuilder append(float f) {
		builder.append(f);
		return this;
	}

	public MyStringBuilder append(double d) {
		builder.append(d);
		return this;
	}

	public MyStringBuilder appendCodePoint(int codePoint) {
		builder.appendCodePoint(codePoint);
		return this;
	}

	/**
	 * An end past the length is cut to the length. For example, delete(1, 99) on "abc" leaves "a".
	 * A start after end throws.
	 */
	public MyStringBuilder delete(int start, int end) {
		builder.delete(start, end);
		return this;
	}

	public MyStringBuilder deleteCharAt(int index) {
		builder.deleteCharAt(index);
		return this;
	}

	/**
	 * The end is also cut to the length here, so replace(1, 99, "x") on "abc" gives "ax".
	 */
	public MyStringBuilder replace(int start, int end, String str) {
		builder.replace(start, end, str);
		return this;
	}

	public int codePointCount(int beginIndex, int endIndex) {
		return builder.codePointCount(beginIndex, endIndex);
	}

	public MyStringBuilder insert(int index, char[] str, int offset, int len) {
		builder.insert(index, str, offset, len);
		return this;
	}

	public MyStringBuilder insert(int offset, Object obj) {
		builder.insert(offset, obj);
		return this;
	}

	public MyStringBuilder insert(int offset, String str) {
		builder.insert(offset, str);
		return this;
	}

	public MyStringBuilder insert(int offset, char[] str) {
		builder.insert(offset, str);
		return this;
	}

	public MyStringBuilder insert(int dstOffset, CharSequence s) {
		builder.insert(dstOffset, s);
		return this;
	}

	public int offsetByCodePoints(int index, int codePointOffset) {
		return builder.offsetByCodePoints(index, codePointOffset);
	}

	/**
	 * A null s is handled as "null", the same as in the ranged append.
	 */
	public MyStringBuilder insert(int dstOffset, CharSequence s, int start, int end) {
		builder.insert(dstOffset, s, start, end);
		return this;
	}

	public MyStringBuilder insert(int offset, boolean b) {
		builder.insert(offset, b);
		return this;
	}

	public MyStringBuilder insert(int offset, char c) {
		builder.insert(offset, c);
		return this;
	}

	public MyStringBuilder insert(int offset, int i) {
		builder.insert(offset, i);
		return this;
	}

	public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
		builder.getChars(srcBegin, srcEnd, dst, dstBegin);
	}

	public MyStringBuilder insert(int offset, long l) {
		builder.insert(offset, l);
		return this;
	}

	public MyStringBuilder insert(int offset, float f) {
		builder.insert(offset, f);
		return this;
	}

	public MyStringBuilder insert(int offset, double d) {
		builder.insert(offset, d);
		return this;
	}

	public int indexOf(String str) {
		return builder.indexOf(str);
	}

	public int indexOf(String str, int fromIndex) {
		return builder.indexOf(str, fromIndex);
	}

	public int lastIndexOf(String str) {
		return builder.lastIndexOf(str);
	}

	public int lastIndexOf(String str, int fromIndex) {
		return builder.lastIndexOf(str, fromIndex);
	}

	/**
	 * Surrogate pairs keep their order, so a supplementary code point is not split into two
	 * reversed halves.
	 */
	public MyStringBuilder reverse() {
		builder.reverse();
		return this;
	}

	@Override
	public String toString() {
		// Builds a new String on each call, so the result does not change when the builder is
		// changed later.
		return builder.toString();
	}

	public void setCharAt(int index, char ch) {
		builder.setCharAt(index, ch);
	}

	public String substring(int start) {
		return builder.substring(start);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		// The returned sequence is a String, so it does not follow later edits to the builder.
		return builder.subSequence(start, end);
	}

	public String substring(int start, int end) {
		return builder.substring(start, end);
	}

}
