/*
 * Installs a display-wide Traverse filter that, on each tab traversal, redraws every undisposed
 * FormRadio and FormGroup.
 */
package ca.ralvivio.ofys.ui.controls.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class RedrawListener {
	private static RedrawListener listener = null;

	/**
	 * Creates the instance only when none exists, so repeated calls add no further filter.
	 */
	public static void start() {
		if (listener == null) {
			listener = new RedrawListener();
		}
	}

	public RedrawListener() {
		Display.getDefault().addFilter(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				switch (e.character) {
				// Only a tab character triggers redraws; other traversals pass untouched.
				case '\t':
					for (FormRadio radio : FormRadio.getListRadios()) {
						// Redrawing a disposed SWT widget throws, so such entries are skipped.
						if (!radio.isDisposed()) {
							radio.redraw();
						}
					}
					for (FormGroup group : FormGroup.getListGroups()) {
						if (!group.isDisposed()) {
							group.redraw();
						}
					}

					break;
				}
			}
		});
	}
}
