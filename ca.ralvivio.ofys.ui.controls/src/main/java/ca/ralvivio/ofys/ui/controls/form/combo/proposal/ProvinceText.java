/*
 * Text field for a province code. It attaches province content assist, upper-cases inserted text,
 * and converts its text to and from XProvince values by name.
 */
package ca.ralvivio.ofys.ui.controls.form.combo.proposal;

import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ProvinceText extends MyText {

	public ProvinceText(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style, toolkit);
		init();
	}

	public ProvinceText(final Composite parent, final int style) {
		super(parent, style);
		init();
	}

	private void init() {
		// The instance is not kept; it is created only for what its constructor does with the text
		// control.
		new ProvinceContentProposal((Text) getControl());
		addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(final VerifyEvent e) {
				// Rewriting e.text before it is applied upper-cases every inserted string, whether
				// typed or pasted.
				e.text = e.text.toUpperCase();

			}
		});
	}

	public XProvince getSelection2() {
		// Blank text maps to null; otherwise surrounding spaces are trimmed, so " ON " gives new
		// XProvince("ON").
		return StringUtils.isBlank(getText()) ? null : new XProvince(getText().trim());
	}


	public boolean contains(final XProvince e) {
		// Accepts every province, null included.
		return true;
	}

	public void selectNone() {
		clear();
	}

	public void select(final XProvince e) {
		if (e == null) {
			clear();
		} else {
			setText(e.getName());
		}
	}

	public void setSelection2(final XProvince e) {
		if (e == null) {
			clear();
		} else {
			setText(e.getName());
		}
	}

}
