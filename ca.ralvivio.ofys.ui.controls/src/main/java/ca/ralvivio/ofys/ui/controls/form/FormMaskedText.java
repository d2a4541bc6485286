/*
 * Makes a MaskedText fit a form. The composite and its inner myText are adapted to the toolkit,
 * and myText is marked for the toolkit's text border, which paintBordersFor then draws on the
 * parent.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.MaskedText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * MaskedText adapted to a form toolkit, with the toolkit's border around the text.
 */
public class FormMaskedText extends MaskedText {

	public FormMaskedText(final Composite parent, final FormToolkit toolkit, final String mask, final int validType, final int caseType) {
		super(parent, SWT.NONE, mask, validType, caseType);
		if (toolkit != null) {
			toolkit.adapt(this);
			toolkit.adapt(myText, true, false);
			myText.setData(FormToolkit.KEY_DRAW_BORDER, FormToolkit.TEXT_BORDER);
			toolkit.paintBordersFor(parent);
		}
	}
}
