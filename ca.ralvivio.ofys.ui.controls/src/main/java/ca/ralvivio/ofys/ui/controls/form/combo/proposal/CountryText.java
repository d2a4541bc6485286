/*
 * Country text field that upper-cases every insertion through a verify listener and turns its text
 * into an XCountry on request. The select methods and selectCanada write names, and getSelection2
 * builds a new XCountry from the trimmed text.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Free-text country field. Any typed or pasted text becomes upper case, so it compares with the
 * stored names such as "CANADA".
 */
public class CountryText extends MyText {

	private static final String CANADA = "CANADA"; //$NON-NLS-1$

	public CountryText(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style, toolkit);
		init();
	}

	public CountryText(final Composite parent, final int style) {
		super(parent, style);
		init();
	}

	private void init() {
		addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(final VerifyEvent e) {
				// The inserted text is replaced before it reaches the field, so typing "qc"
				// inserts "QC"; toUpperCase uses the default locale.
				e.text = e.text.toUpperCase();
			}
		});
	}

	/**
	 * Blank or whitespace-only text gives null. Otherwise the trimmed text is the country.
	 */
	public XCountry getSelection2() {
		// For example, "  CANADA " gives an XCountry named "CANADA"; only the name is filled in,
		// and nothing is looked up.
		return StringUtils.isBlank(getText()) ? null : new XCountry(getText().trim());
	}

	public void selectNone() {
		clear();
	}

	public void selectCanada() {
		setText(CANADA);
	}

	public void select(final XCountry e) {
		if (e == null) {
			clear();
		} else {
			setText(e.getName());
		}
	}
}
