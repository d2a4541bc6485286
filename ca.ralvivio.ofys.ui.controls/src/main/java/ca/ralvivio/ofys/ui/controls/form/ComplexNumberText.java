/*
 * Provides a text field that accepts only decimal numbers whose shape fits a regular expression.
 * The expression is built from an optional limit on digits before the point (precision), an
 * optional limit after it (scale), and whether a leading minus is allowed. Each setter that
 * changes one of these rebuilds the pattern, and a verify listener rejects any edit whose
 * resulting text would not match. setNumber rounds incoming floating values to the scale before
 * writing them, and getNumber parses the text back, giving null when it does not match or parse.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.util.MiscUtil;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComplexNumberText extends MyText {
	private Pattern pattern;
	private Integer precision;
	private Integer scale;
	private Double scalePow;
	
	/**
	 * A null precision or scale formats as an empty bound, so \d{0,} allows any number of digits.
	 * The first alternative requires a point and the second makes it optional; the empty string
	 * matches the first, so a cleared field is accepted. With precision 2 and scale 2, "11.11"
	 * fits but "111" and "0.111" do not.
	 */
	private static Pattern computePattern(Integer precision, Integer scale, boolean allowNegative) {
		String format; 
		if(allowNegative) {
			format = "^(-?\\d{0,%s}(\\.\\d{0,%s}))?|(-?\\d{0,%s}(\\.\\d{0,%s})?)$"; //$NON-NLS-1$
		}
		else {
			format = "^(\\d{0,%s}(\\.\\d{0,%s}))?|(\\d{0,%s}(\\.\\d{0,%s})?)$"; //$NON-NLS-1$
		}
		String spattern = String.format(format,
				precision == null ? "" : precision, scale == null ? "" : scale, precision == null ? "" : precision, scale == null ? "" : scale); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return Pattern.compile(spattern);
	}

	/**
	 * Starts as true, so the pattern built in the constructors permits a minus sign until
	 * setAllowNegative(false) is called.
	 */
	private boolean allowNegative = true;
	public ComplexNumberText(Composite parent, int style) {
		super(parent, style);
		// The pattern must exist before the verify listener is attached, because the listener
		// reads it on every edit.
		setMaximumToDouble();
		computePattern();
		this.addVerifyListener(new PatternVerifyListener());
	}
	
	public ComplexNumberText(Composite parent, int style, FormToolkit ft) {
		super(parent, null, style, ft);
		setMaximumToDouble();
		computePattern();
		this.addVerifyListener(new PatternVerifyListener());
	}
	
	/**
	 * Both maximum setters lift the limit on integer digits by using Integer.MAX_VALUE as the
	 * bound.
	 */
	public void setMaximumToFloat() {
		setPrecision(Integer.MAX_VALUE);
	}
	
	public void setMaximumToDouble() {
		setPrecision(Integer.MAX_VALUE);
	}
	
	public void setPrecision(Integer precision) {
		this.precision = precision;
		computePattern();
	}
	
	private void computePattern() {
		this.pattern = computePattern(precision, scale, allowNegative);
	}
	
	public void setScale(Integer scale) {
		this.scale = scale;
		// scalePow is 10 raised to the scale, for example 100.0 for scale 2, and fixNumber uses it
		// to round; it is null whenever scale is null.
		this.scalePow = scale == null ? null: Double.valueOf(Math.pow(10.0, this.scale.intValue()));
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
		@Override
		public void verifyText(VerifyEvent e) {
			// Builds the text as it would be once the event's range is replaced by the inserted text,
			// and refuses the edit if that result does not match.
			String s = new StringBuilder(ComplexNumberText.this.getText()).replace(e.start, e.end, e.text).toString();
			// Example with scale 1: the text "1.2" plus a typed "3" gives "1.23", which matches
			// neither alternative, so the keystroke is dropped.
			e.doit = pattern.matcher(s).matches();
		}
	}

	/**
	 * Rewrites the text even when it already holds v, and does not restore the selection.
	 */
	public void setNumber(Number v) {
		setNumber(v, false, true);
	}
	
	/**
	 * Rewrites only when getNumber differs from v, and puts the previous selection back, so
	 * repeated updates with an unchanged value leave the caret where the user left it.
	 */
	public void setNumberKeepSelection(Number v) {
		setNumber(v, true, false);
	}
	
	private void setNumber(Number v, boolean keepSelection, boolean force) {
		v = fixNumber(v);
		if(v == null) {
			this.clear();
		}
		else {
			if(force || isNumberDifferentFrom(v)) {
				// The selection is captured before the text changes so it can be restored when
				// keepSelection is set.
				Point p = this.getSelection();
				this.selectAll();
				this.setText(v.toString());
				if(keepSelection) {
					this.setSelection(p);
				}
			}
		}
	}

	private boolean isNumberDifferentFrom(Number v) {
		return !MiscUtil.areObjectsEquals(getNumber(), v);
	}
	
	private Number fixNumber(Number v) {
		// v can be a number but not supported by our parsing 
		if(v == null) {
			return null;
		}
		// Only Double, Float and BigDecimal are checked for sign and rounded; integral types such
		// as Integer are returned unchanged.
		if( (v instanceof Double) || (v instanceof Float) || (v instanceof BigDecimal)) {
			double d = v.doubleValue();
			if(!allowNegative && d < 0) {
				return null;
			}
			if(this.scale == null) {
				return v;
			}
			if(this.scale != null && this.scalePow != null) {
				// Rounds half up at the scale; with scale 2, 3.14159 becomes Math.round(314.159) /
				// 100.0 = 3.14, returned as a Double.
				return Math.round(d * this.scalePow) / this.scalePow;
			}
		}
		return v;
	}
	
	public Double getNumber() {
		String s = this.getText();
		// Text that the pattern accepts can still fail to parse, such as "", "-" or "."; those
		// return null through the catch, while "1." parses as 1.0.
		if(!pattern.matcher(s).matches()) {
			return null;
		}
		else {
			try {
				Double d = Double.parseDouble(s);
				return d;
			}
			catch(Exception e) {
				return null;
			}
		}
	}
	
	/**
	 * Prints a line to standard error for each expectation that fails and prints nothing when all
	 * of them hold.
	 */
	public static void main(String[] args) {
		Pattern p = computePattern(null, null, true);
		testTrue(p, "12"); //$NON-NLS-1$
		testTrue(p, "-12"); //$NON-NLS-1$
		testTrue(p, "-1.2"); //$NON-NLS-1$
		testTrue(p, "1.2"); //$NON-NLS-1$
		testTrue(p, "0.2"); //$NON-NLS-1$
		testTrue(p, "-0.2"); //$NON-NLS-1$
		testTrue(p, "-.2"); //$NON-NLS-1$
		testTrue(p, ".2"); //$NON-NLS-1$
		testTrue(p, "1."); //$NON-NLS-1$
		testTrue(p, "-1."); //$NON-NLS-1$
		testTrue(p, "-999999999999999999999999999999999999999999999999999999999999" //$NON-NLS-1$
				+"9999.99999999999999999999999999999999999999999");  //$NON-NLS-1$
		testTrue(p, "999999999999999999999999999999999999999999999999999999999999" //$NON-NLS-1$
				+"9999.99999999999999999999999999999999999999999");  //$NON-NLS-1$
		testFalse(p, "+1"); //$NON-NLS-1$
		testFalse(p, "--1"); //$NON-NLS-1$
		testFalse(p, "1..2"); //$NON-NLS-1$
		testFalse(p, "1.2-"); //$NON-NLS-1$
		testFalse(p, "1 2"); //$NON-NLS-1$
		p = computePattern(null, null, false);
		testFalse(p, "-12"); //$NON-NLS-1$
		testFalse(p, "-1.2"); //$NON-NLS-1$
		testFalse(p, "-0.2"); //$NON-NLS-1$
		testFalse(p, "-.2"); //$NON-NLS-1$
		testFalse(p, "-1."); //$NON-NLS-1$
		p = computePattern(2, 2, false);
		testTrue(p, "12"); //$NON-NLS-1$
		testTrue(p, "1.0"); //$NON-NLS-1$
		testTrue(p, "0.1"); //$NON-NLS-1$
		testTrue(p, ".11"); //$NON-NLS-1$
		testTrue(p, "11."); //$NON-NLS-1$
		testTrue(p, "11.11"); //$NON-NLS-1$
		testFalse(p, "111"); //$NON-NLS-1$
		testFalse(p, "111.0"); //$NON-NLS-1$
		testFalse(p, "0.111"); //$NON-NLS-1$
		testFalse(p, ".111"); //$NON-NLS-1$
		testFalse(p, "111."); //$NON-NLS-1$
		testFalse(p, "111.111"); //$NON-NLS-1$
		testFalse(p, "11.111"); //$NON-NLS-1$
		testFalse(p, "111.11"); //$NON-NLS-1$
		p = computePattern(null, null, true);
		testFalse(p, "27.777779249497462.1"); //$NON-NLS-1$
		
		p = computePattern(6, 0, false);
		testFalse(p, "1234567"); //$NON-NLS-1$
		testFalse(p, "123456.1"); //$NON-NLS-1$
		testFalse(p, "12345.1"); //$NON-NLS-1$
		testFalse(p, "0.1"); //$NON-NLS-1$
		testTrue(p, "123456"); //$NON-NLS-1$
		testTrue(p, "12345"); //$NON-NLS-1$
		testTrue(p, "0"); //$NON-NLS-1$
		
		p = computePattern(4, 0, false);
		testFalse(p, "12345"); //$NON-NLS-1$
		testFalse(p, "123456.1"); //$NON-NLS-1$
		testFalse(p, "12345.1"); //$NON-NLS-1$
		testFalse(p, "0.1"); //$NON-NLS-1$
		testTrue(p, "1234"); //$NON-NLS-1$
		testTrue(p, "123"); //$NON-NLS-1$
		testTrue(p, "12"); //$NON-NLS-1$
		testTrue(p, "1"); //$NON-NLS-1$
		testTrue(p, "0"); //$NON-NLS-1$
		
		p =  computePattern(6, 0, true);
		testFalse(p, "-1234567"); //$NON-NLS-1$
		testFalse(p, "1234567"); //$NON-NLS-1$
		testFalse(p, "-123456.1"); //$NON-NLS-1$
		testFalse(p, "123456.1"); //$NON-NLS-1$
		testFalse(p, "12345.1"); //$NON-NLS-1$
		testFalse(p, "-12345.1"); //$NON-NLS-1$
		testFalse(p, "-0.1"); //$NON-NLS-1$
		testFalse(p, "0.1"); //$NON-NLS-1$
		testTrue(p, "123456"); //$NON-NLS-1$
		testTrue(p, "-123456"); //$NON-NLS-1$
		testTrue(p, "12345"); //$NON-NLS-1$
		testTrue(p, "-12345"); //$NON-NLS-1$
		testTrue(p, "0"); //$NON-NLS-1$
		
		p = computePattern(4, 0, true);
		testFalse(p, "12345"); //$NON-NLS-1$
		testFalse(p, "-12345"); //$NON-NLS-1$
		testFalse(p, "123456.1"); //$NON-NLS-1$
		testFalse(p, "-123456.1"); //$NON-NLS-1$
		testFalse(p, "12345.1"); //$NON-NLS-1$
		testFalse(p, "-12345.1"); //$NON-NLS-1$
		testFalse(p, "0.1"); //$NON-NLS-1$
		testFalse(p, "-0.1"); //$NON-NLS-1$
		testTrue(p, "1234"); //$NON-NLS-1$
		testTrue(p, "-1234"); //$NON-NLS-1$
		testTrue(p, "123"); //$NON-NLS-1$
		testTrue(p, "-123"); //$NON-NLS-1$
		testTrue(p, "12"); //$NON-NLS-1$
		testTrue(p, "-12"); //$NON-NLS-1$
		testTrue(p, "1"); //$NON-NLS-1$
		testTrue(p, "-1"); //$NON-NLS-1$
		testTrue(p, "0"); //$NON-NLS-1$
	}
	
	private static void testFalse(Pattern p, String input) {
		if(p.matcher(input).matches()) {
			System.err.println("Test failed. expected false but was true for input " + input); //$NON-NLS-1$
		}
	}
	
	private static void testTrue(Pattern p, String input) {
		if(!p.matcher(input).matches()) {
			System.err.println("Test failed. expected true but was false for input " + input); //$NON-NLS-1$
		}
	}
}
