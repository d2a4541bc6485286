/*
 * Creates an always-on-top, read-only text shell and keeps it against the right side of an anchor
 * shell. Listeners on the anchor move it when the anchor moves or resizes, show or hide it with
 * the anchor, and close it when the anchor is disposed. The popup becomes visible only when the
 * anchor sends Show, and setText fills its content.
 */
package ca.ralvivio.ofys.ui.controls.textAssistant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Read-only text shown at the right of another popup shell, with its height; it follows that
 * shell when it moves, shows or hides, and closes with it.
 */
public class InformationPopup {

	private final Shell popup;

	private final Text text;

	private final Shell anchor;

	private final int width;

	public InformationPopup(Shell parent, Shell anchor, int width) {
		this.anchor = anchor;
		this.width = width;
		// NO_FOCUS keeps the popup from taking keyboard focus when it shows.
		popup = new Shell(parent, SWT.BORDER | SWT.ON_TOP | SWT.NO_FOCUS);
		popup.setLayout(new FillLayout());
		text = new Text(popup, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		text.setBackground(popup.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		anchor.addControlListener(new ControlAdapter() {
			@Override
			public void controlMoved(ControlEvent e) {
				place();
			}

			@Override
			public void controlResized(ControlEvent e) {
				place();
			}
		});
		anchor.addListener(SWT.Show, new Listener() {
			@Override
			public void handleEvent(Event event) {
				place();
				// Each listener checks disposal because the popup may already be gone when the
				// anchor fires.
				if (!popup.isDisposed()) {
					popup.setVisible(true);
				}
			}
		});
		anchor.addListener(SWT.Hide, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!popup.isDisposed()) {
					popup.setVisible(false);
				}
			}
		});
		anchor.addListener(SWT.Dispose, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!popup.isDisposed()) {
					popup.close();
				}
			}
		});
		// Placed once now, so it is in the right spot before the anchor's first move or show.
		place();
	}

	private void place() {
		if (popup.isDisposed() || anchor.isDisposed()) {
			return;
		}
		Rectangle b = anchor.getBounds();
		// Placed at the anchor's right edge with the same top and height and a fixed width. For
		// example, an anchor at (100, 50) sized 200x300, with a width of 250, gives a popup at
		// (300, 50) sized 250x300.
		popup.setBounds(b.x + b.width, b.y, width, b.height);
	}

	public void setText(String value) {
		if (!text.isDisposed()) {
			// Null shows as empty text.
			text.setText(value == null ? "" : value); //$NON-NLS-1$
		}
	}

	public boolean isDisposed() {
		return popup.isDisposed();
	}

	public Shell getPopup() {
		return popup;
	}
}
