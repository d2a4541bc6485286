/*
 * A text field that accepts only decimal numbers and checks every edit against a regex. The regex
 * is built from an optional digit limit before the point (precision), one after it (scale), and
 * whether a leading minus is allowed. Each of the three setters rebuilds the regex, and setScale
 * also caches 10^scale for rounding. setNumber passes a value through fixNumber, which drops
 * disallowed negatives and rounds floating values to the scale, then writes text the verify
 * listener will accept. getNumber parses the text back into a Double or null.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.util.MiscUtil;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComplexNumberText extends MyText {
	/**
	 * Rebuilt whenever precision, scale or allowNegative changes; both the verify listener and
	 * getNumber test against it.
	 */
	Pattern pattern;
	private Integer precision;
	private Integer scale;
	/**
	 * Holds 10 raised to scale for rounding in fixNumber, or null while scale is null; scale 2
	 * gives 100.0.
	 */
	private Double scalePow;

	/**
	 * 
	 * @param precision the maximum amount of Integer digits. {@code null} means no limit.
	 * @param scale the maximum amount of decimal digits. {@code null} means no limit.
	 * @param allowNegative if true then values can be < 0.
	 * @return the pattern.
	 */
	private static Pattern computePattern(final Integer precision,
			final Integer scale, boolean allowNegative) {
		// The first alternative needs a decimal point and the second makes it optional; with
		// matches() the whole text must fit one of them. Every part is optional, so the empty
		// string, a lone "-" or a lone "." also match, which lets the user clear the field or
		// start typing. With precision 2 and scale 2 the bounds are \d{0,2}, accepting "11.11" and
		// ".11" and rejecting "111".
		final String format;
		if (allowNegative) {
			format = "^(-?\\d{0,%s}(\\.\\d{0,%s}))?|(-?\\d{0,%s}(\\.\\d{0,%s})?)$";
		} else {
			format = "^(\\d{0,%s}(\\.\\d{0,%s}))?|(\\d{0,%s}(\\.\\d{0,%s})?)$";
		}
		// A null limit becomes an empty upper bound, so \d{0,} allows any number of digits.
		final String spattern = String.format(
				format,
				new Object[] { precision == null ? "" : precision,
						scale == null ? "" : scale,
						precision == null ? "" : precision,
						scale == null ? "" : scale });
		return Pattern.compile(spattern);
	}

	/**
	 * computePattern reads this field; its initializer runs right after the superclass
	 * constructor, before the constructor bodies below call computePattern.
	 */
	private boolean allowNegative = true;

	public ComplexNumberText(final Composite parent, final int style) {
		super(parent, style);
		// The pattern is already built here, so it exists before the verify listener checks any
		// edit.
		setMaximumToDouble();
		computePattern();
		addVerifyListener(new PatternVerifyListener());
	}

	public ComplexNumberText(final Composite parent, final int style,
			final FormToolkit formToolkit) {
		super(parent, null, style, formToolkit);
		setMaximumToDouble();
		computePattern();
		addVerifyListener(new PatternVerifyListener());
	}

	public ComplexNumberText(final Text text) {
		super(text);
		setMaximumToDouble();
		computePattern();
		addVerifyListener(new PatternVerifyListener());
	}

	public void setMaximumToFloat() {
		setPrecision(Integer.MAX_VALUE);
	}

	public void setMaximumToDouble() {
		setPrecision(Integer.MAX_VALUE);
	}

	public void setPrecision(final Integer precision) {
		this.precision = precision;
		computePattern();
	}

	private void computePattern() {
		pattern = computePattern(precision, scale, allowNegative);
	}

	public void setScale(final Integer scale) {
		this.scale = scale;
		scalePow = scale == null ? null : Math.pow(10, this.scale);
		computePattern();
	}

	public void setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
		computePattern();
	}

	public Integer getPrecision() {
		return precision;
	}

	public Integer getScale() {
		return scale;
	}

	public boolean getAllowNegative() {
		return allowNegative;
	}

	private final class PatternVerifyListener implements VerifyListener {
		public PatternVerifyListener() {
		}

		/**
		 * Setting doit to false cancels the edit, so a keystroke, paste or setText that would
		 * break the pattern is dropped.
		 */
		public void verifyText(final VerifyEvent event) {
			// Get the old text and old selection
			final Point selection = getSelection();
			// The candidate text is built by replacing the event's range with the inserted
			// text. When setNumber calls setText, that range is the whole text.
			final String string = new StringBuilder(getText()).replace(
					event.start, event.end, event.text).toString();
			// Check whether the new text matches the pattern
			event.doit = pattern.matcher(string).matches();
		}
	}

	public void setNumber(Number number) {
		setNumber(number, false, true);
	}

	public void setNumberKeepSelection(final Number number) {
		setNumber(number, true, false);
	}

	/**
	 * When force is true the text is always rewritten. setNumberKeepSelection passes false, so an
	 * unchanged value leaves the text alone, and after a rewrite it restores the old selection.
	 */
	private void setNumber(Number number, boolean keepSelection, boolean force) {
		number = fixNumber(number);
		// A null value, or a negative one while negatives are not allowed, clears the field.
		if (number == null) {
			clear();
		} else {
			if (force || isNumberDifferentFrom(number)) {
				Point oldSelection = getSelection();
				// Selecting all before setText makes the verify event's range cover the whole
				// current text.
				selectAll();
				String text = number.toString();
				// Double.toString gives "5.0" for a whole number, which a scale-0 pattern rejects
				// because \.\d{0,0} allows no digit after the point. BigDecimal turns it into "5"
				// and also expands exponent forms such as "1.0E10". setScale(0) needs no rounding
				// mode because fixNumber has already rounded to a whole number.
				if (scale != null && scale.intValue() == 0 && number instanceof Double) {
					text = new BigDecimal(text).setScale(0).toPlainString();
				}
				setText(text);
				if (keepSelection) {
					setSelection(oldSelection);
				}
			}
		}
	}

	private boolean isNumberDifferentFrom(final Number number) {
		return !MiscUtil.areObjectsEquals(getNumber(), number);
	}

	/**
	 * Only Double, Float and BigDecimal are checked for sign and rounded, and they come back as
	 * Double; other Number types pass through as they are. Example with scale 2: 1.236 becomes
	 * Math.round(123.6) = 124, then 124 / 100.0 = 1.24.
	 */
	private Number fixNumber(Number number) {
		if (number == null) {
			// OK
		} else if ((number instanceof Double) || (number instanceof Float)
				|| (number instanceof BigDecimal)) {
			double d = number.doubleValue();
			if (!allowNegative && d < 0) {
				number = null;
			} else {
				if (scale == null) {
					// OK
				} else {
					if (scale == null || scalePow == null) {
						// OK
					} else {
						double newD = Math.round(d * scalePow) / scalePow;
						number = newD;
					}
				}
			}

		}
		return number;
	}

	public Double getNumber() {
		final String text = getText();
		// Text the pattern accepts can still fail to parse, such as "", "-" or ".", and then the
		// caught exception yields null.
		if (pattern.matcher(text).matches()) {
			try {
				Double d = Double.parseDouble(text);
				return d;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Self-test of computePattern that prints each mismatch to standard error and needs no widget.
	 */
	public static void main(String[] args) {
		Pattern pattern = computePattern(null, null, true);
		testTrue(pattern, "12");
		testTrue(pattern, "-12");
		testTrue(pattern, "-1.2");
		testTrue(pattern, "1.2");
		testTrue(pattern, "0.2");
		testTrue(pattern, "-0.2");
		testTrue(pattern, "-.2");
		testTrue(pattern, ".2");
		testTrue(pattern, "1.");
		testTrue(pattern, "-1.");
		testTrue(
				pattern,
				"-9999999999999999999999999999999999999999999999999999999999999999.99999999999999999999999999999999999999999");
		testTrue(
				pattern,
				"9999999999999999999999999999999999999999999999999999999999999999.99999999999999999999999999999999999999999");
		testFalse(pattern, "+1");
		testFalse(pattern, "--1");
		testFalse(pattern, "1..2");
		testFalse(pattern, "1.2-");
		testFalse(pattern, "1 2");

		pattern = computePattern(null, null, false);
		testFalse(pattern, "-12");
		testFalse(pattern, "-1.2");
		testFalse(pattern, "-0.2");
		testFalse(pattern, "-.2");
		testFalse(pattern, "-1.");

		pattern = computePattern(2, 2, false);
		testTrue(pattern, "12");
		testTrue(pattern, "1.0");
		testTrue(pattern, "0.1");
		testTrue(pattern, ".11");
		testTrue(pattern, "11.");
		testTrue(pattern, "11.11");
		testFalse(pattern, "111");
		testFalse(pattern, "111.0");
		testFalse(pattern, "0.111");
		testFalse(pattern, ".111");
		testFalse(pattern, "111.");
		testFalse(pattern, "111.111");
		testFalse(pattern, "11.111");
		testFalse(pattern, "111.11");

		pattern = computePattern(null, null, true);
		testFalse(pattern, "27.777779249497462.1");

		pattern = computePattern(6, 0, false);
		testFalse(pattern, "1234567");
		testFalse(pattern, "123456.1");
		testFalse(pattern, "12345.1");
		testFalse(pattern, "0.1");
		testTrue(pattern, "123456");
		testTrue(pattern, "12345");
		testTrue(pattern, "0");

		pattern = computePattern(4, 0, false);
		testFalse(pattern, "12345");
		testFalse(pattern, "123456.1");
		testFalse(pattern, "12345.1");
		testFalse(pattern, "0.1");
		testTrue(pattern, "1234");
		testTrue(pattern, "123");
		testTrue(pattern, "12");
		testTrue(pattern, "1");
		testTrue(pattern, "0");

		pattern = computePattern(6, 0, true);
		testFalse(pattern, "-1234567");
		testFalse(pattern, "1234567");
		testFalse(pattern, "-123456.1");
		testFalse(pattern, "123456.1");
		testFalse(pattern, "12345.1");
		testFalse(pattern, "-12345.1");
		testFalse(pattern, "-0.1");
		testFalse(pattern, "0.1");
		testTrue(pattern, "123456");
		testTrue(pattern, "-123456");
		testTrue(pattern, "12345");
		testTrue(pattern, "-12345");
		testTrue(pattern, "0");

		pattern = computePattern(4, 0, true);
		testFalse(pattern, "12345");
		testFalse(pattern, "-12345");
		testFalse(pattern, "123456.1");
		testFalse(pattern, "-123456.1");
		testFalse(pattern, "12345.1");
		testFalse(pattern, "-12345.1");
		testFalse(pattern, "0.1");
		testFalse(pattern, "-0.1");
		testTrue(pattern, "1234");
		testTrue(pattern, "-1234");
		testTrue(pattern, "123");
		testTrue(pattern, "-123");
		testTrue(pattern, "12");
		testTrue(pattern, "-12");
		testTrue(pattern, "1");
		testTrue(pattern, "-1");
		testTrue(pattern, "0");

	}

	private static void testFalse(Pattern pattern, String input) {
		if (pattern.matcher(input).matches()) {
			System.err
					.println("Test failed. expected false but was true for input "
							+ input);
		}
	}

	private static void testTrue(Pattern pattern, String input) {
		if (!pattern.matcher(input).matches()) {
			System.err
					.println("Test failed. expected true but was false for input "
							+ input);
		}
	}
}
