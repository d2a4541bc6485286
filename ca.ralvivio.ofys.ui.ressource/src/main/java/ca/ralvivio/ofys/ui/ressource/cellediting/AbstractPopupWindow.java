/*
 * Hosts a popup shell that a subclass builds and that is anchored just above a given button.
 * Selecting the button toggles the popup: the first press creates and opens it, and later presses
 * hide or re-show it after refreshPopup. While it is open, three listeners keep it in place or
 * close it. A display-wide mouse-down filter, a move and resize listener on the button and the
 * shell, and a delayed focus-out check share the popup field. Closing the popup shell disposes
 * this composite, and its dispose listener detaches every listener and disposes the popup.
 */
package ca.ralvivio.ofys.ui.ressource.cellediting;

import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class AbstractPopupWindow extends Composite {


	protected Button button;

	private final FormToolkit toolkit;

	protected int eventX;

	protected int eventY;

	private Shell popup;

	private Listener popupCloseOnMouseDownListener;

	private Listener popusFocusOutListener;

	protected SelectionAdapter buttonSelection;
	
	

	/**
	 * Both btn and toolkit must be non-null or a NullPointerException is thrown, but only after
	 * the Composite super constructor has already run.
	 */
	public AbstractPopupWindow(final Composite parent, final int style, final Button btn, final FormToolkit  toolkit ) {
		super(parent, style);
		if (btn == null) {
			throw new NullPointerException("button"); //$NON-NLS-1$
		}

		if (toolkit == null) {
			throw new NullPointerException("toolkit"); //$NON-NLS-1$
		}
		this.toolkit = toolkit;
		this.toolkit.adapt(this);
		button = btn;

		// when the button is selected, open the popup
		buttonSelection = new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				openPopupWindow(button);
			}
		};
		setLayout(new FillLayout());
		button.addSelectionListener(buttonSelection);

		// track mouse down events so that the popup will be closed if a click happened outside the popup and the control
		this.popupCloseOnMouseDownListener = new Listener() {

			@Override
			public void handleEvent(final Event e) {
				hideIfEventLocationIsOutsidePopupAndSourceControlBounds(e);
			}
		};

		// One listener instance is added to both the button and the shell. The dispose listener
		// can therefore remove it from the shell by the same reference.
		final ControlListener popupMoveOnControlEventListener = new ControlListener() {

			@Override
			public void controlResized(final ControlEvent e) {
				follow();
			}

			@Override
			public void controlMoved(final ControlEvent e) {
				follow();
			}

			private void follow() {

				// Repositions only a live, visible popup, so moves and resizes while it is hidden
				// or before the first open do nothing.
				if (isDisposed()
						|| (popup == null)
						|| popup.isDisposed()
						|| !popup.getVisible()) {

					return;
				}
				final Point location = computePopupLocation();
				popup.setLocation(location);
			}
		};

		button.addControlListener(popupMoveOnControlEventListener);

		getShell().addControlListener(popupMoveOnControlEventListener);

		this.popusFocusOutListener = new Listener() {

			@Override
			public void handleEvent(final Event e) {
				if (popup.getVisible()) {
					// Waits 100 ms before asking UI.hasFocus about the popup, so the check runs
					// after focus has settled on its new control. The same listener is added to
					// the popup and to each of its direct children.
					getDisplay().timerExec(100, new Runnable() {
						@Override
						public void run() {
							if ((popup != null)
									&& !popup.isDisposed()
									&& !UI.hasFocus(popup)) {

								close();
							}
						}
					});
				}
			}
		};
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (!button.isDisposed()) {
					button.removeSelectionListener(buttonSelection);
				}

				Shell s = getShell();

				// The shell and display cleanup runs only while the shell is alive.
				if (!s.isDisposed()) {
					getShell().removeControlListener(popupMoveOnControlEventListener);
					getDisplay().removeFilter(SWT.MouseDown, popupCloseOnMouseDownListener);
				}

				if (popup != null) {
					// Runs even when the popup was already closed.
					popup.dispose();
					popup = null;
				}
			}

		});

	}

	/**
	 * Closes only when the click lies outside both the popup and this composite. Closing fires
	 * SWT.Close, which disposes this composite, so one outside click tears everything down.
	 */
	protected void hideIfEventLocationIsOutsidePopupAndSourceControlBounds(final Event e) {
		if (isDisposed() || ((popup == null)
		 || popup.isDisposed() || !popup.getVisible())) {

			return;
		}

		int x = e.x;
		int y = e.y;

		// Event coordinates are relative to the widget that received them. Mapping to null
		// converts them to display coordinates so they compare with the popup's shell bounds.
		if (e.widget instanceof Control) {
			final Point point = e.display.map((Control) e.widget, null, x, y);
			x = point.x;
			y = point.y;
		}

		final Rectangle popupBounds = popup.getBounds();

		// if popup rectangle contains the mouse event location, then assume we don't need to close.
		if (popupBounds.contains(x, y)) {
			return;
		}

		final Rectangle bounds = getBounds();
		// getBounds is in the parent's coordinates, so it is mapped from getParent rather than
		// from this composite.
		final Rectangle controlBounds = e.display.map(getParent(), null, bounds);
		if (!controlBounds.contains(x, y)) {
			popup.close();
		}

	}

	private void openPopupWindow(final Button button) {


		// An existing popup is toggled: hiding only sets it invisible, while showing refreshes its
		// content before computing the location, because that location depends on the popup's
		// current size.
		if ((popup != null) && !popup.isDisposed()) {
			if (popup.getVisible()) {
				popup.setVisible(false);
			} else {
				refreshPopup();
				popup.setLocation(computePopupLocation());
				popup.setVisible(true);
			}

		} else {
			// The popup's SWT.Close event disposes this whole composite, so a closed popup is
			// never reused.
			this.popup = createPopupControl(getShell(), toolkit);
			this.popup.addListener(SWT.Close, new Listener() {

				@Override
				public void handleEvent(final Event event) {
					dispose();
				}
			});

			// Content is refreshed before the location is computed and the shell is opened, since
			// the location uses the popup's height and width.
			refreshPopup();
			this.popup.addListener(SWT.FocusOut, this.popusFocusOutListener);
			getDisplay().addFilter(SWT.MouseDown, popupCloseOnMouseDownListener);
			this.popup.setLocation(computePopupLocation());
			this.popup.open();
		}
	}



	private Shell createPopupControl(final Shell parent, FormToolkit toolkit) {

		final Shell shell = createPopupControlOverride(parent, toolkit);

		// Only direct children get the focus-out listener; nested descendants do not.
		for (final Control c : shell.getChildren()) {
			c.addListener(SWT.FocusOut, this.popusFocusOutListener);
		}
		return shell;
	}

	protected abstract Shell createPopupControlOverride(Shell parent, FormToolkit toolkit);

	/**
	 * Aligns the popup's bottom edge with the button's top and its left edge with the button's
	 * left. Example: display x 0 width 1920, popup width 300, mapped x 1800 gives 2100 > 1920, so
	 * x becomes 1620. Top and left edges are not clamped.
	 */
	private Point computePopupLocation() {

		final Display display = button.getDisplay();
		final Rectangle displayBounds = display.getBounds();
		final int displayX2 = displayBounds.x + displayBounds.width;
		final int popupHeight = popup.getBounds().height;
		final int y = button.getBounds().y - popupHeight;
		final int x = button.getBounds().x;
		final Point point = display.map(button.getParent(), null, x, y);
		final int popupWidth = popup.getBounds().width;

		if (point.x + popupWidth > displayX2) {
			point.x = displayX2 - popupWidth;
		}
		return point;

	}

	protected abstract void reset();

	protected abstract String computeLabel();

	public Shell getPopup() {
		return popup;
	}

	/**
	 * Hides and closes the popup, then disposes this composite if the popup's Close handler has
	 * not already done so.
	 */
	public void close() {
		if (getPopup() != null && !getPopup().isDisposed()) {
			getPopup().setVisible(false);
			getPopup().close();
		}
		if (!isDisposed()) {
			dispose();
		}
	}

	protected abstract void refreshPopup();

}
