/*
 * Focus listener with no state; for any Text that gains the focus, it queues selectAll on the
 * text's display.
 */
package ca.ralvivio.ofys.ui.controls.viewer;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Selects the whole text of a Text when it gains the focus. The selection is made after the
 * pending events, so a mouse click that gave the focus does not move the caret over it.
 */
public class SelectAllText extends FocusAdapter {

	@Override
	public void focusGained(FocusEvent e) {
		if (!(e.widget instanceof Text)) {
			return;
		}
		final Text text = (Text) e.widget;
		text.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The text may be disposed by the time the queued runnable runs.
				if (!text.isDisposed()) {
					text.selectAll();
				}
			}
		});
	}
}
