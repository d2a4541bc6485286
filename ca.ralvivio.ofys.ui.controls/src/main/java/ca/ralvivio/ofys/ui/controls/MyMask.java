/*
 * Checks and formats text against a character mask in which '9', 'A', '#' and '!' are input slots
 * and any other mask character is a literal, with case mapping and letter rules chosen by style
 * bits. apply builds formatted text from raw input by running the case step, then truncation to
 * the mask length, then the character step; unapply strips the literals back out. feed and starve
 * edit text one keystroke or range at a time on a StringBuilder copy, add or remove the
 * neighbouring literals themselves, and return the original string when the edit would not leave a
 * valid prefix of the mask.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.StringUtils;

import java.util.Arrays;

public class MyMask {

	/**
	 * #<br>
	 * Any alphanumeric<br>
	 * User may enter any letter or digit<br>
	 *	 
	 * !<br>
	 * Any character<br>
	 * User may enter any character<br>
	 *
	 * 9<br>
	 * Numeric<br>
	 * User must enter a digit<br>
	 * 
	 * A<br>
	 * Alphabetic<br>
	 * User must enter a letter<br>
	 * 
	 * Any other mask character must be matched literally.<br>
	 */
	public static final int NONE 					= 0;
	/**
	 * Style bits are combined with |; lower and upper are derived only from CASE_LOWER and
	 * CASE_UPPER, and lower is checked first wherever both are read, so setting both acts as
	 * lower.
	 */
	public static final int CASE_NORMAL 			= 1 << 3;
	public static final int CASE_UPPER 				= 1 << 4;
	public static final int CASE_LOWER 				= 1 << 5;
	public static final int CASE_ONLY_ALPHANUMERIC 	= 1 << 6;
	public static final int CASE_ONLY_ALPHANUMERIC_EXTENDED 	= 1 << 7;
	
	/**
	 * Zero or negative lengths give an empty mask, and an empty mask accepts only empty text.
	 */
	public static String toLength(final char theMaskChar, final int lengthOfMask) {
		if (lengthOfMask < 0) {
			return "";
		}
		final char[] s = new char[lengthOfMask];
		Arrays.fill(s, theMaskChar);
		return String.valueOf(s);
	}
	
	private final int style;
	private final String mask;
	/**
	 * Derived once from style in the constructor and never changed, so a mask's behaviour is fixed
	 * at construction.
	 */
	private final boolean lower;
	private final boolean upper;
	private final boolean onlyAlphaNum;
	private final boolean onlyAlphaNumEx;
	
	public MyMask(final char theMaskChar, final int lengthOfMask) {
		this(theMaskChar, lengthOfMask, NONE);
	}
	
	public MyMask(final char theMaskChar, final int lengthOfMask, final int style) {
		this(toLength(theMaskChar, lengthOfMask), style);
	}
	
	public MyMask(final String mask) {
		this(mask, NONE);
	}
	
	/**
	 * Every constructor ends here; the mask must be non-null and is stored as given.
	 */
	public MyMask(final String mask, final int style) {
		super();
		if (mask == null) {
			throw new NullPointerException("mask");
		}
		this.mask = mask;
		this.style = style;

		
		// (style | FLAG) == style holds only when the bit is already set: for style CASE_UPPER
		// (16), 16|32 = 48 gives lower false and 16|16 = 16 gives upper true.
		this.lower = (this.style | CASE_LOWER) == this.style;
		this.upper = (this.style | CASE_UPPER) == this.style;
		this.onlyAlphaNum = (this.style | CASE_ONLY_ALPHANUMERIC) == this.style;
		this.onlyAlphaNumEx = (this.style | CASE_ONLY_ALPHANUMERIC_EXTENDED) == this.style;
	}
	
	/**
	 * Accepts any prefix of the mask, checking each character against the mask character at the
	 * same index: with "(999)999-9999", "(55" passes but "55" fails because '5' is not the literal
	 * '('. Null counts as empty and passes; text longer than the mask fails.
	 */
	public boolean valid(CharSequence text) {
		boolean valid = true;
		if (text == null) {
			text = "";
		}
		
		final int length = text.length();
		if (length > mask.length()) {
			valid = false;
		} else {
			for (int i = 0; valid && i < length; i++) {
				valid = valid(mask.charAt(i), text.charAt(i));
			}
		}
		return valid;
	}
	
	/**
	 * Which letters pass 'A' and '#' depends on the style through isAlpha; a literal must match
	 * exactly, with no case mapping.
	 */
	private boolean valid(final char m, final char c) {
		boolean valid = false;
		switch(m) {
			case '9':	valid = StringUtils.isNumeric(c); break;
			case 'A':	valid = (isAlpha(c)); break;
			case '#':	valid = isAlpha(c) || StringUtils.isNumeric(c); break;
			case '!': 	valid = true; break;
			default: 	valid = m == c; break;
		}
		return valid;
	}

	/**
	 * Types c at the end of base.
	 */
	public String feed(final String base, final char c) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		return feed(base, base.length(), c);
	}
	
	/**
	 * Returns a new string with c added at offset, or base itself when base is not a valid prefix
	 * or the result would not be one. With mask "(999)999-9999", an empty base first gets "(" from
	 * feedWithMarker, and '5' then fills slot 1, giving "(5".
	 */
	public String feed(final String base, int offset, final char c) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		if (offset < 0 || offset > base.length()) {
			throw new ArrayIndexOutOfBoundsException("offset out of range: " + offset);
		}
		
		if (valid(base)) {
			final StringBuilder b = new StringBuilder(base);
			// Adds the literals due at offset to the end of the buffer, so for base "(555" at
			// offset 4 a ")" is added first and the typed digit lands in slot 5.
			feedWithMarker(b, base, offset);

			// In case the "feedWithMarker" did something
			offset += b.length() - base.length();
			
			boolean ok;
			// At the end, append checks c against the mask slot at the current length; elsewhere c
			// is inserted case-mapped and the whole buffer is revalidated.
			if (offset == b.length()) {
				ok = append(b, c);
			} else {
				b.insert(offset, applyCaseMask(c));
				ok = valid(b);
			}

			if (ok) {
				return b.toString();
			}
		}
		// fall back
		return base;
	}

	/**
	 * Appends to the end of b each literal mask character from offset up to the next input slot;
	 * nothing is added when the text already fills the mask or offset is outside it.
	 */
	private boolean feedWithMarker(final StringBuilder b, final String text, final int offset) {
		boolean modified = false;
		if (offset < mask.length() && offset >= 0) {
			int i = offset;
			if (mask.length() > text.length()) {
				while (i < mask.length() && !isMaskMarker(mask.charAt(i))) {
					b.append(mask.charAt(i));
					i++;
					modified = true;
				}
			}
		}
		return modified;
	}
	
	/**
	 * The slot checked is the one at b's current length, and c is case-mapped before the check, so
	 * a lower-case letter passes an 'A' slot under CASE_UPPER.
	 */
	private boolean append(final StringBuilder b, char c) {
		if (mask.length() > b.length()) {
			final char m = mask.charAt(b.length());

			c = applyCaseMask(c);
			if (valid(m, c)) {
				b.append(c);
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Deletes count characters from the end of base.
	 */
	public String starve(final String base, final int count) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		return starve(base, base.length(), count);
	}
	
	/**
	 * Removes count characters ending at endOffset, then the literals just before the gap. With
	 * "(999)999-9999", removing the last character of "(555)1" leaves "(555)", and the ')' at
	 * index 4 is stripped too, giving "(555". base is returned when the result is not a valid
	 * prefix or nothing changed.
	 */
	public String starve(final String base, final int endOffset, final int count) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		if (count < 0 || count > base.length()) {
			throw new ArrayIndexOutOfBoundsException("count out of range: " + count);
		}
		if (endOffset < 0 || endOffset > base.length()) {
			throw new ArrayIndexOutOfBoundsException("offset out of range: " + endOffset);
		}

		final StringBuilder b = new StringBuilder(base);
		b.delete(endOffset - count, endOffset);
		// With a zero count the length is unchanged, so a new string is returned only if literals
		// are stripped.
		boolean modified = b.length() != base.length();
		
		if (valid(b)) {
			// Also remove the literal mask characters preceding the deleted part
			modified = starveOfMarker(b, base, endOffset - count - 1) || modified;
			if (modified) {
				return b.toString();
			}
		}

		// fall back
		return base;
	}
	
	/**
	 * Deletes the range [from, to), then strips literal slots backward from the new end: "(555)12"
	 * with from 5 and to 7 becomes "(555)" and then "(555".
	 */
	public String starve2(final String base, final int from, final int to) {
		if (base == null) {
			throw new NullPointerException("base");
		}
		if (from < 0 || from > base.length()) {
			throw new ArrayIndexOutOfBoundsException("from out of range: " + from);
		}
		if (to < 0 || to > base.length()) {
			throw new ArrayIndexOutOfBoundsException("to out of range: " + to);
		}
		if (to < from) {
			throw new IllegalArgumentException("to is < from : from="+from+" to="+to);
		}

		final StringBuilder b = new StringBuilder(base);
		b.delete(from, to);
		boolean modified = b.length() != base.length();
		
		if (valid(b)) {
			// Also remove the literal mask characters at the end of the text
			modified = starveOfMarker(b, base, b.length() - 1) || modified;
			if (modified) {
				return b.toString();
			}
		}

		// fall back
		return base;
	}
	
	/**
	 * Walks backward from offset, deleting each character of b whose mask slot is a literal, and
	 * stops at the first input slot or below index 0; offset must index into b.
	 */
	private boolean starveOfMarker(final StringBuilder b, final String text, final int offset) {
		boolean modified = false;
		if (offset < mask.length() && offset >= 0) {
			int i = offset;
			while (i >= 0 && !isMaskMarker(mask.charAt(i))) {
				b.deleteCharAt(i);
				i--;
				modified = true;
			}
		}
		return modified;
	}
	
	/**
	 * Strips literals: "(555)123-4567" with "(999)999-9999" gives "5551234567".
	 */
	public String unapply(String text) {
		if (text == null) {
			throw new NullPointerException("text");
		}
		text = unapplyCharMask(text);
		return text;
	}
	
	private String unapplyCharMask(final String text) {
		final StringBuilder b = new StringBuilder(mask.length());
		int j = 0;
		for (int i = 0; i < mask.length() && j < text.length(); i++, j++) {
			final char c = text.charAt(j);
			final char m = mask.charAt(i);
			
			// Positions are compared in lockstep with no realignment, so a literal is dropped only
			// when it sits at its own mask index; characters past the mask are kept as they are.
			if (c != m || isMaskMarker(m)) {
				b.append(c);
			}
		}
		if (j < text.length()) {
			b.append(text.substring(j));
		}
		return b.toString();
	}
	
	/**
	 * Null stays null; the case step runs first so that the character checks see the mapped case.
	 */
	public String apply(String text) {
		if (text == null) {
			return null;
		}
		
		text = applyCaseMask(text);
		text = applyLimitMask(text);
		text = applyCharMask(text);
		return text;
		
	}
	
	/**
	 * Walks mask and text together; a character failing its slot is dropped, but the slot is still
	 * used up. With "(999)999-9999", "5551234567" gives "(555)123-4567" and "555" gives "(555",
	 * because trailing literals are written only while input remains.
	 */
	private String applyCharMask(final String text) {
		final StringBuilder b = new StringBuilder(mask.length());
		for (int i = 0, j = 0; i < mask.length() && j < text.length(); i++, j++) {
			final char c = text.charAt(j);
			final char m = mask.charAt(i);
			
			switch(m) {
				case '9':
					if (StringUtils.isNumeric(c)) {
						b.append(c);
					}
					break;
				case 'A':
					if (isAlpha(c)) {
						b.append(c);
					}
					break;
				case '#':
					if (isAlpha(c) || StringUtils.isNumeric(c)) {
						b.append(c);
					}
					break;
				case '!':
					b.append(c);
					break;
				default:
					b.append(m);
					if (c != m) {
						// Holding j makes the same input character try the next mask slot, so
						// missing literals are inserted rather than overwriting input.
						j--;
					}
					break;
			}
		}
		
		return b.toString();
	}

	private boolean isMaskMarker(final char c) {
		if (c == 'A' || c == '9' || c == '!' || c == '#') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Under CASE_LOWER only lower-case letters count and under CASE_UPPER only upper-case ones;
	 * CASE_ONLY_ALPHANUMERIC_EXTENDED adds the StringUtils accent checks for that case.
	 */
	private boolean isAlpha(final char c) {
		boolean is = false;
		if (lower) {
			if (onlyAlphaNumEx) {
				is = StringUtils.isAlphaLower(c) || StringUtils.isAccentLower(c);
			} else {
				is = StringUtils.isAlphaLower(c);
			}
		} else if (upper) {
			if (onlyAlphaNumEx) {
				is = StringUtils.isAlphaUpper(c) || StringUtils.isAccentUpper(c);
			} else {
				is = StringUtils.isAlphaUpper(c);
			}
		} else {
			if (onlyAlphaNumEx) {
				is = StringUtils.isAlpha(c) || StringUtils.isAccent(c);
			} else {
				is = StringUtils.isAlpha(c);
			}
		}
		return is;
	}

	private String applyLimitMask(final String text) {
		if (text.length() > mask.length()) {
			return text.substring(0, mask.length());
		} else {
			return text;
		}
	}
	
	/**
	 * Maps one character to the style's case; with neither case bit it is returned unchanged.
	 */
	private char applyCaseMask(final char c) {
		if (lower) {
			return Character.toLowerCase(c);
		} else if (upper) {
			return Character.toUpperCase(c);
		} else {
			return c;
		}
		
	}
	
	/**
	 * Optionally passes the text through the StringUtils alphanumeric converters, then case-maps
	 * each character except one that equals the literal at its own index. Characters past the mask
	 * length are kept only under a case style; with neither bit they are dropped, and apply
	 * truncates to the mask length next anyway.
	 */
	private String applyCaseMask(String text) {
		if (onlyAlphaNum) {
			text = StringUtils.toAlphanumeric(text);
		}
		if (onlyAlphaNumEx) {
			text = StringUtils.toAlphanumericExtended(text);
		}
		final StringBuilder b = new StringBuilder(mask.length());
		int j = 0;
		for (int i = 0; i < mask.length() && j < text.length(); i++, j++) {
			final char c = text.charAt(j);
			final char m = mask.charAt(i);
			
			if (c != m || isMaskMarker(m)) {
				b.append(applyCaseMask(c));
			} else {
				b.append(c);
			}
		}
		
		// The remaining is NOT in the mask
		if (j  < text.length()) {
			if (lower) {
				b.append(text.substring(j).toLowerCase());
			} else if (upper) {
				b.append(text.substring(j).toUpperCase());
			}
		}
		
		return b.toString();
	}
	
	public int getStyle() {
		return style;
	}

	public String getMask() {
		return mask;
	}
	
}
