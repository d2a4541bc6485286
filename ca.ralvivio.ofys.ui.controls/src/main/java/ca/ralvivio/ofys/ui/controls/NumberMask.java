/*
 * Input mask that accepts only integer text: digits with an optional leading minus, checked
 * against a minimum, a maximum and a negative-number switch. feed inserts one typed character and
 * keeps the result only if valid passes; apply filters whole text character by character; the
 * starve variants delegate removal to MyMask. apply and the starve variants replace a blank result
 * with the default value when one is set, so the field does not end up empty then.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.StringUtils;

public class NumberMask extends MyMask {

	/**
	 * False by default, so even the no-argument constructor, whose minimum is Integer.MIN_VALUE,
	 * rejects negatives until setAllowNegative(true) is called.
	 */
	private boolean		allowNegative;
	private int			max;
	private int			min;
	/**
	 * Null means blank text stays blank.
	 */
	private Integer		defaultValue;

	public NumberMask(int min, int max) {
		super("");
		this.min = min;
		this.max = max;
	}

	public NumberMask() {
		super("");
		this.max = Integer.MAX_VALUE;
		this.min = Integer.MIN_VALUE;
	}

	public NumberMask setMaximum(int value) {
		this.max = value;
		return this;
	}

	public int getMaximum() {
		return this.max;
	}

	public NumberMask setMinimum(int value) {
		this.min = value;
		return this;
	}

	public int getMinimum() {
		return this.min;
	}

	public boolean isAllowNegative() {
		return this.allowNegative;
	}

	public NumberMask setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
		return this;
	}

	public Integer getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Checked against min, max and allowNegative as they are at this moment, so set those first;
	 * later changes to them do not recheck the stored default.
	 */
	public void setDefaultValue(Integer value) {
		if (value != null) {
			if (value.intValue() < this.min || value.intValue() > this.max) {
				throw new IllegalArgumentException(value.toString());
			}
			if (!allowNegative && value.intValue() < 0) {
				throw new IllegalArgumentException(value.toString());
			}
		}
		this.defaultValue = value;
	}

	/**
	 * Keeps only digits and a minus at index 0 of the trimmed text, the index counted in the
	 * source and not in the result: " a-12 " trims to "a-12", drops 'a' and the '-' at index 1,
	 * and gives "12". Range and sign are not checked here.
	 */
	@Override
	public String apply(String text) {
		if (text == null) {
			throw new NullPointerException("text");
		}
		String text2 = text.trim();
		int textLen = text2.length();
		StringBuilder b = new StringBuilder(textLen);
		for (int i = 0; i < textLen; i++) {
			char ch = text2.charAt(i);
			if (isCharValid(i, ch)) {
				b.append(ch);
			}
		}
		return this.checkAgainstDefault(b.toString());
	}

	/**
	 * Appends the typed character and returns the longer text only if it passes valid, otherwise
	 * the unchanged base, which rejects the keystroke; with max 99, feed("9", '9') gives "99" and
	 * feed("99", '9') stays "99".
	 */
	@Override
	public String feed(String base, char charToInsert) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		StringBuilder b = new StringBuilder();
		b.append(base);
		b.append(charToInsert);
		if (valid(b)) {
			return b.toString();
		}
		return base;
	}

	/**
	 * Same rule for a character inserted at offset, which must lie between 0 and base.length() or
	 * substring throws.
	 */
	@Override
	public String feed(String base, int offset, char charToInsert) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		StringBuilder b = new StringBuilder();
		b.append(base.substring(0, offset));
		b.append(charToInsert);
		b.append(base.substring(offset));
		if (valid(b)) {
			return b.toString();
		}
		return base;
	}

	/**
	 * The mask adds no literal characters, so the shown text is already the raw text.
	 */
	@Override
	public String unapply(String text) {
		return text;
	}

	/**
	 * The string can be empty, or contains only integer characters and must be parsable in an integer
	 */
	@Override
	public boolean valid(CharSequence text) {
		// Null and empty text count as valid so the user can clear the field.
		if (text == null) {
			return true;
		}
		int len = text.length();
		if (len == 0) {
			return true;
		}
		for (int i = 0; i < len; i++) {
			if (!isCharValid(i, text.charAt(i))) {
				return false;
			}
		}
		// A lone minus is accepted as a step while typing a negative number, but only when
		// negatives are allowed.
		if (len == 1 && text.charAt(0) == '-') {
			return this.allowNegative;
		}
		int value;
		try {
			// After the character checks only overflow can still fail, e.g. "99999999999"; the
			// catch turns it into false.
			value = Integer.parseInt(text.toString());
		} catch (Exception e) {
			return false;
		}
		if (!this.allowNegative && value < 0) {
			return false;
		}
		if (value > this.max) {
			return false;
		}
		if (value < this.min) {
			return false;
		}
		return true;
	}

	/**
	 * A minus is valid only at index 0; every other position needs a digit.
	 */
	private static boolean isCharValid(int idx, int ch) {
		if ((idx == 0 && ch == '-') || Character.isDigit(ch)) {
			return true;
		}
		return false;
	}

	/**
	 * Removal may leave blank text, which is then replaced by the default; main checks that
	 * starve("1", 1) gives "0" with default 0.
	 */
	@Override
	public String starve(String base, int length) {
		return this.checkAgainstDefault(super.starve(base, length));
	}

	@Override
	public String starve(String base, int idx, int length) {
		return this.checkAgainstDefault(super.starve(base, idx, length));
	}

	@Override
	public String starve2(String base, int fromIdx, int toIdx) {
		return this.checkAgainstDefault(super.starve2(base, fromIdx, toIdx));
	}

	/**
	 * Used after apply and removals but not after feed, which never shortens the text.
	 */
	private String checkAgainstDefault(String s) {
		if (defaultValue != null && StringUtils.isBlank(s)) {
			return defaultValue.toString();
		}
		return s;
	}

	/**
	 * Self-check run by hand: with default 0, emptying the text or filtering all of it away yields
	 * "0", and valid insertions pass through.
	 */
	public static void main(String[] args) {
		NumberMask mask = new NumberMask();
		mask.setDefaultValue(0);
		assertEquals("11", mask.feed("1", '1'));
		assertEquals("0", mask.apply(""));
		assertEquals("0", mask.apply("a"));
		assertEquals("111", mask.feed("11", 1, '1'));
		assertEquals("0", mask.starve("1", 1));
		assertEquals("0", mask.starve("11", 2));
		assertEquals("0", mask.starve("1", 1, 1));
		assertEquals("0", mask.starve2("1111", 0, 4));
	}

	private static void assertEquals(String expected, String real) {
		if (!MiscUtil.areObjectsEquals(expected, real)) {
			throw new RuntimeException("expected=" + expected + ", was=" + real);
		}
	}

}
