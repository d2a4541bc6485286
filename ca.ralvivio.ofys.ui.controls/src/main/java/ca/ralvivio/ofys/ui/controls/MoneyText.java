/*
 * Wraps an SWT Text in a canvas to accept a money amount: at most maxNumberBefore integer digits,
 * one decimal point and maxNumberAfter decimals. Verify events filter each typed character, and
 * Modify events turn commas into dots. Focus loss pads the value to two decimals, and focus gain
 * selects it all. The fromMe flag is raised around the class's own setText calls so the listener
 * ignores the events they cause.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.log.Log;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class MoneyText extends Canvas {

	private Text myText;
	protected boolean fromMe;
	protected int maxNumberBefore;
	protected int maxNumberAfter;

	static public MoneyText getInstance(Composite parent, Integer style) {
		return new MoneyText(parent, style);
	}

	/**
	 * The defaults used by the short constructor are 8 integer digits and 2 decimals.
	 */
	public MoneyText(Composite parent, int style, int _maxNumberBefore,
			int _maxNumberAfter) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		myText = new Text(this, style);
		TextChangeListener list = new TextChangeListener();
		myText.addListener(SWT.Verify, list);
		myText.addListener(SWT.Modify, list);
		myText.addListener(SWT.FocusOut, list);
		myText.addListener(SWT.FocusIn, list);
		myText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Cuts the text back to the widget's text limit when it grows past it; a limit of
				// -1 is skipped.
				int textLimit = ((Text) e.widget).getTextLimit();
				if (textLimit != -1 && ((Text) e.widget).getText().length() > textLimit) {
					((Text) e.widget).setText(((Text) e.widget).getText()
							.substring(0, textLimit));
				}

			};
		});
		fromMe = false;
		maxNumberBefore = _maxNumberBefore;
		maxNumberAfter = _maxNumberAfter;
	}

	public MoneyText(Composite parent, int style) {
		this(parent, style, 8, 2);
	}

	public String getText() {
		return myText.getText();
	}

	/**
	 * Sets the text without filtering, because fromMe is true; if setText throws, the error is
	 * logged and the field is cleared.
	 */
	public void setText(String string) {
		fromMe = true;
		try {
			myText.setText(string);
		} catch (Exception e) {
			Log.severe("Erreur", e);
			myText.setText("");
		}
		fromMe = false;
	}

	@Override
	public void setEnabled(boolean value) {
		myText.setEnabled(value);
		super.setEnabled(value);
	}

	private class TextChangeListener implements Listener {

		/**
		 * Restricts input to an amount with a single decimal point and pads
		 * the decimals when the focus is lost.
		 */
		public void handleEvent(Event event) {
			// Events caused by this class's own setText calls pass through unfiltered.
			if (fromMe) {
				return;
			}

			if (event.type == SWT.Verify) {
				// Backspace and delete are always allowed.
				if (event.character == SWT.BS || event.character == SWT.DEL) {
					return;
				}
				if (event.character >= '0' && event.character <= '9') {

					int positionDot = myText.getText().indexOf(".");

					// Digit after the dot: refused when decimals are already full. Example:
					// "12.34" gives 5 - 2 = 3 > 2, so a third decimal is refused, while "12.3"
					// gives 2 and is allowed.
					if (positionDot != -1
							&& myText.getSelection().x > positionDot) {
						if (positionDot != -1
								&& myText.getText().length() - positionDot > maxNumberAfter
								&& myText.getSelection().x == myText
										.getSelection().y) {
							event.doit = false;
						}
					} else {
						// Digit before the dot with no selection: refused when integer digits are
						// full. Example: "12345678" with no dot gives 8 + 1 > 8, so it is refused.
						if (myText.getSelection().x == myText.getSelection().y) {
							if (positionDot == -1) {
								positionDot = myText.getText().length();
							}
							if (positionDot + 1 > maxNumberBefore) {
								event.doit = false;
							}
						}
					}
				} else if (event.character == ',' || event.character == '.') {
					// A comma or dot is refused if a dot already exists, or if more than two
					// characters follow the selection end, which would give too many decimals.
					if (myText.getText().indexOf(".") != -1) {
						event.doit = false;
					} else if (myText.getText().length() - myText.getSelection().y > 2) {
						event.doit = false;
					}
				} else {
					// Any other character is refused.
					event.doit = false;
				}
			} else if (event.type == SWT.FocusOut) {
				// An empty value or one starting with the dot gets a leading zero, so "" becomes
				// "0" and ".5" becomes "0.5".
				int positionDot = myText.getText().indexOf(".");
				if (positionDot == 0 || myText.getText().length() == 0) {
					fromMe = true;
					myText.setText("0" + myText.getText());
					fromMe = false;
				}
				positionDot = myText.getText().indexOf(".");
				if (positionDot != -1 && myText.getText().length() > positionDot) {
					// Appends zeros until two decimals exist. Example: "0.5" becomes "0.50", and a
					// value with no dot, such as "7", becomes "7.00".
					for (int i = myText.getText().length() - positionDot - 1; i < 2; i++) {
						fromMe = true;
						myText.setText(myText.getText() + "0");
						fromMe = false;
					}
				} else {
					fromMe = true;
					myText.setText(myText.getText() + "." + "00");
					fromMe = false;
				}

				myText.setBackground(null);
			} else if (event.type == SWT.Modify) {
				// The caret is saved first because setText moves it; the comma-to-dot swap keeps
				// the length, so the saved position stays valid.
				int tempSelect = (myText.getSelection()).x;
				fromMe = true;
				myText.setText(myText.getText().replaceAll(",", "."));
				fromMe = false;
				myText.setSelection(tempSelect);
			} else if (event.type == SWT.FocusIn) {
				myText.selectAll();
			}
		}
	}

	@Override
	public void addKeyListener(KeyListener kl) {
		myText.addKeyListener(kl);
	}

	public void addModifyListener(ModifyListener ml) {
		myText.addModifyListener(ml);
	}

	public void addVerifyListener(VerifyListener ml) {
		myText.addVerifyListener(ml);
	}

	/**
	 * Only the inner text field is shown or hidden; the canvas's own visibility is not changed.
	 */
	@Override
	public void setVisible(boolean visible) {
		myText.setVisible(visible);
	}

	@Override
	public boolean getVisible() {
		return myText.getVisible();
	}

}
