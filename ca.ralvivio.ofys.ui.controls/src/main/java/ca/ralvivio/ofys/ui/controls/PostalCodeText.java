/*
 * Wraps a MyMaskedText and switches its postal-code mask by country. setCountry picks the Canadian
 * mask with completeness and color validation for "CANADA" in any letter case, and the general
 * mask otherwise; the other methods forward to the wrapped field.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PostalCodeText {

	private final MyMaskedText maskedText;
	/**
	 * Null until setCountry is called; until then the field keeps the mask MyMaskedText starts
	 * with.
	 */
	private String country;

	public PostalCodeText(Composite theParent, int theStyle, FormToolkit theToolkit) {
		this.maskedText = new MyMaskedText(theParent, theStyle, theToolkit);
	}

	public PostalCodeText(Composite theParent, int theStyle) {
		this.maskedText = new MyMaskedText(theParent, theStyle);
	}

	public MyMaskedText getMaskedText() {
		return maskedText;
	}

	public String getCountry() {
		return this.country;
	}

	/**
	 * Any other value, null included, takes the else branch, which only clears the
	 * must-be-complete flag; a VALID_WITH_COLOR flag set earlier for Canada stays on.
	 */
	public void setCountry(String country) {
		this.country = country;
		if ("CANADA".equalsIgnoreCase(country)) {
			this.maskedText.setMask(MyMasks.canadaPostalCode);
			int style = this.maskedText.getValidStyle();
			style = style | MyMaskedText.VALID_FIELD_MUST_BE_COMPLETE;
			style = style | MyMaskedText.VALID_WITH_COLOR;
			this.maskedText.setValidStyle(style);
		} else {
			this.maskedText.setMask(MyMasks.otherPostalCode);
			int style = this.maskedText.getValidStyle();
			style = style & ~MyMaskedText.VALID_FIELD_MUST_BE_COMPLETE;
			this.maskedText.setValidStyle(style);
		}
	}

	public String getText() {
		return this.maskedText.getText();
	}

	/**
	 * Routed to setRawText, so the text given is taken as raw input, the same as with setRawText
	 * below.
	 */
	public void setText(String text) {
		this.maskedText.setRawText(text);
	}

	public void setRawText(String text) {
		this.maskedText.setRawText(text);
	}

	public void setRawTextKeepSelection(String text) {
		this.maskedText.setRawTextKeepSelection(text);
	}

	public Control getControl() {
		return this.maskedText.getControl();
	}

	public void setVisible(boolean visible) {
		this.maskedText.setVisible(visible);
	}

}
