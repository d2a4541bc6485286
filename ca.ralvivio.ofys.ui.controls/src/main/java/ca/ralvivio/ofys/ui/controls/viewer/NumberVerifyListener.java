/*
 * Stateless verify listener that vetoes any insertion containing a non-digit.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text; deletions and control keys pass. One shared instance serves every
 * text.
 */
public class NumberVerifyListener implements VerifyListener {

	private static final NumberVerifyListener INSTANCE = new NumberVerifyListener();

	public static NumberVerifyListener getInstance() {
		return INSTANCE;
	}

	protected NumberVerifyListener() {
	}

	@Override
	public void verifyText(VerifyEvent e) {
		String text = e.text;
		// A null text has nothing to check, so the edit goes through.
		if (text == null) {
			return;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits. A paste such as "12a" is refused
			// whole, not cut down to "12".
			if (!Character.isDigit(text.charAt(i))) {
				e.doit = false;
				return;
			}
		}
	}
}
