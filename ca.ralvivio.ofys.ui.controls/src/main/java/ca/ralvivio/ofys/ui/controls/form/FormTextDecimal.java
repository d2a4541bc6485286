/*
 * Extends the text field for decimal input. A verify listener accepts only digits, control keys
 * and a single decimal separator. A modify listener turns a comma into a dot and puts the caret
 * after it. Multi-character input is checked as a whole, and single keystrokes are checked against
 * the text already present. getText returns "0" for an empty field, so callers get a number string
 * even then.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

@Deprecated
@SuppressWarnings("deprecation")
public class FormTextDecimal extends FormText {

	public FormTextDecimal(final Composite parent, final FormToolkit toolkit) {
		this(parent, toolkit, SWT.NONE);
	}

	public FormTextDecimal(final Composite parent, final FormToolkit toolkit, final int style) {
		super(parent, toolkit, style);
		super.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				final int textLimit = ((Text) e.widget).getTextLimit();
				if (textLimit != -1) {
					if (((Text) e.widget).getText().length() > textLimit) {
						((Text) e.widget).setText(((Text) e.widget).getText().substring(0, textLimit));
					}
				}
			}
		});
		super.addVerifyListener(new VerifyListener() {

			@Override
			public void verifyText(final VerifyEvent e) {
				// For multi-character input such as a paste, commas become dots first. The text is
				// then rejected if it holds more than one dot or any other character. With no dot
				// at all, indexOf and lastIndexOf are both -1, so that test passes.
				if (e.text.length() > 1) {
					e.text = e.text.replace(',', '.');
					// only one decimal separator is allowed
					final String strTemp = e.text;
					if (strTemp.indexOf(".") == strTemp.lastIndexOf(".")) // check for multiple '.' occurrences
					{
						// reject pasted text containing other characters
						for (int i = 0; i < strTemp.length(); i++) {
							if (((strTemp.charAt(i) >= '0') && (strTemp.charAt(i) <= '9'))
									|| (strTemp.charAt(i) == SWT.DEL) // delete
									|| (strTemp.charAt(i) == SWT.BS) || (strTemp.charAt(i) == SWT.CR) || (strTemp.charAt(i) == 0)
									|| (strTemp.charAt(i) == '.')) {
								// accepted character
							} else {
								e.doit = false;
							}
						} // for
					} else { // multiple decimal separators
						e.doit = false;
					}
				} // if >1
				else { // single character, may be a second decimal separator
					if ((e.character == '.') ||
							(e.character == ',')) {
						// A separator key is refused when a dot already exists or the field is
						// empty, so "1.2" can't get a second separator and input can't start with
						// one.
						if ((((Text) e.widget).getText().indexOf(".") > -1) || (((Text) e.widget).getText().length() == 0)) {
							e.doit = false;
						}
					} else {
						// only digits and control keys are accepted
						if (((e.character >= '0') && (e.character <= '9'))
								|| (e.character == SWT.DEL) // delete
								|| (e.character == SWT.BS) || (e.character == SWT.CR) || (e.character == 0)) {
							// accepted character
						} else {
							e.doit = false;
						}
					}
				}
			}
		});
		super.addModifyListener(new ModifyListener() {

			boolean fromMe = false;
			int position = 0;

			@Override
			public void modifyText(final ModifyEvent e) {
				// The setText below fires this listener again; fromMe makes that nested call do
				// nothing.
				if (!fromMe) {
					fromMe = true;
					if (((Text) e.getSource()).getText().indexOf(",") > -1) {
						position = ((Text) e.getSource()).getText().indexOf(",");
						((Text) e.getSource()).setText(((Text) e.getSource()).getText().replace(',', '.'));
						((Text) e.getSource()).setSelection(++position);
					}
					fromMe = false;
				}
			}

		});
	}

	@Override
	public String getText() {
		String text = super.getText();
		if (text.equals("")) {
			// Empty text reads as "0".
			text = "0";
		}
		return text;
	}

	@Override
	public Object getData() {
		return super.getData();
	}

	@Override
	public void setData(final Object obj) {
		super.setData(obj);
	}

	@Override
	public Object getData(final String key) {
		return super.getData(key);
	}

	@Override
	public void setData(final String key, final Object obj) {
		super.setData(key, obj);
	}
}
