/*
 * Provides a push button that toggles a popup shell positioned just above it. Subclasses supply
 * the popup contents, refresh them, and compute a summary label. The popup is created lazily on
 * the first click, then hidden and shown again rather than rebuilt. It closes when the user clicks
 * outside both the popup and this control, or shortly after focus leaves the popup. While the
 * popup is visible, it follows the button and the shell when they move or resize. Disposing the
 * control removes the display filter and disposes the popup.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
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

public abstract class AbstractCriteriaControl extends Composite implements IPropertyListener {

	private MyButton button;

	private final FormToolkit toolkit;
	/**
	 * These are protected fields that this class itself never assigns.
	 */
	protected int eventX;
	protected int eventY;

	/**
	 * Null until the first click, and set back to null on dispose.
	 */
	private Shell popup;

	/**
	 * Registered as a display-wide MouseDown filter, so it sees clicks on any widget, not only on
	 * this control.
	 */
	private Listener popupCloseOnMouseDownListener;

	private Listener popusFocusOutListener;

	public AbstractCriteriaControl(Composite parent, int style, String buttonText, FormToolkit toolkit) {
		super(parent, style);

		if (buttonText == null) {
			// Both arguments are required. They are used right away to build the button and adapt
			// this composite.
			throw new NullPointerException("buttonText");
		}

		if (toolkit == null) {
			throw new NullPointerException("toolkit");
		}

		this.toolkit = toolkit;
		this.toolkit.adapt(this);

		this.button = new MyButton(this, buttonText, SWT.PUSH, toolkit);

		this.setLayout(new FillLayout());
		this.button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openPopupWindow((Button) AbstractCriteriaControl.this.button.getControl());
			}
		});

		this.popupCloseOnMouseDownListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				hideIfEventLocationIsOutsidePopupAndSourceControlBounds(e);
			}
		};

		ControlListener popupMoveOnControlEventListener = new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				follow();
			}

			@Override
			public void controlMoved(ControlEvent e) {
				follow();
			}

			private void follow() {
				// Repositioning is skipped unless the popup exists and is showing, so a hidden
				// popup is placed again only when it is reopened.
				if (AbstractCriteriaControl.this.isDisposed() || (AbstractCriteriaControl.this.popup == null) || AbstractCriteriaControl.this.popup.isDisposed()
						|| !AbstractCriteriaControl.this.popup.getVisible()) {
					return;
				}

				Point location = computePopupLocation();
				AbstractCriteriaControl.this.popup.setLocation(location);
			}
		};
		// Listening on both the button and the whole shell keeps the popup attached when the
		// window is dragged, not only when the button moves.
		this.button.getControl().addControlListener(popupMoveOnControlEventListener);
		this.getShell().addControlListener(popupMoveOnControlEventListener);

		this.popusFocusOutListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (AbstractCriteriaControl.this.popup.getVisible()) {
					// The 100 ms delay lets focus settle on its new owner. Focus moving between
					// widgets inside the popup then does not close it.
					AbstractCriteriaControl.this.getDisplay().timerExec(100, new Runnable() {
						@Override
						public void run() {
							if ((AbstractCriteriaControl.this.popup == null) || AbstractCriteriaControl.this.popup.isDisposed()) {
								return;
							}
							if (!UI.hasFocus(AbstractCriteriaControl.this.popup)) {
								AbstractCriteriaControl.this.popup.setVisible(false);
							}
						}
					});
				}
			}
		};

		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				AbstractCriteriaControl.this.getShell().removeControlListener(popupMoveOnControlEventListener);
				// The MouseDown filter is display-wide, so it must be removed here or it would
				// keep firing after this control is gone.
				AbstractCriteriaControl.this.getDisplay().removeFilter(SWT.MouseDown, AbstractCriteriaControl.this.popupCloseOnMouseDownListener);
				if (AbstractCriteriaControl.this.popup != null) {
					AbstractCriteriaControl.this.popup.dispose();
					AbstractCriteriaControl.this.popup = null;
				}
			}
		});
	}

	/**
	 * Hides the visible popup unless the click falls inside the popup or inside this control.
	 * Clicks on the control are left alone so the button's own toggle in openPopupWindow decides
	 * what happens.
	 */
	protected void hideIfEventLocationIsOutsidePopupAndSourceControlBounds(Event e) {
		if (!this.isDisposed() && (this.popup != null) && !this.popup.isDisposed() && this.popup.getVisible()) {
			int x = e.x;
			int y = e.y;
			if (e.widget instanceof Control) {
				// Event coordinates are relative to the clicked widget. They are mapped to display
				// coordinates so they can be compared with the popup's shell bounds.
				Point point = e.display.map((Control) e.widget, null, x, y);
				x = point.x;
				y = point.y;
			}
			{
				Rectangle popupBounds = this.popup.getBounds();
				if (popupBounds.contains(x, y)) {
					return;// les events sur la popup ne sont pas pris en compte
				}
			}
			{
				Rectangle bounds = this.getBounds();
				// This control's bounds are relative to its parent, so they are mapped through the
				// parent to display coordinates.
				Rectangle controlBounds = e.display.map(this.getParent(), null, bounds);
				if (controlBounds.contains(x, y)) {
					return;// les events sur le controle ne masquent pas la popup
				}
			}
			this.popup.setVisible(false);
		}
	}

	/**
	 * Handles three states. With no live popup, it builds one, refreshes it, registers the
	 * listeners, places it and opens it. With a visible popup, it hides it. With a hidden popup,
	 * it refreshes, re-places and shows it.
	 */
	private void openPopupWindow(Button button) {
		if ((this.popup == null) || this.popup.isDisposed()) {
			this.popup = createPopupControl(this.getShell(), this.toolkit);
			refreshPopup();
			this.popup.addListener(SWT.FocusOut, this.popusFocusOutListener);
			this.getDisplay().addFilter(SWT.MouseDown, this.popupCloseOnMouseDownListener);
			// The location depends on the popup's current size, so it is computed only after the
			// popup is built and refreshed.
			this.popup.setLocation(computePopupLocation());
			this.popup.open();
		} else if (this.popup.getVisible()) {
			this.popup.setVisible(false);
		} else {
			refreshPopup();
			this.popup.setLocation(computePopupLocation());
			this.popup.setVisible(true);
		}
	}

	private Shell createPopupControl(Shell parent, FormToolkit toolkit) {
		Shell shell = createPopupControlOverride(parent, toolkit);
		// Only direct children get the focus-out listener. Controls nested deeper do not trigger
		// the delayed close.
		for (Control c : shell.getChildren()) {
			c.addListener(SWT.FocusOut, this.popusFocusOutListener);
		}
		return shell;
	}

	protected abstract Shell createPopupControlOverride(Shell parent, FormToolkit toolkit);

	/**
	 * Places the popup's bottom at the button's top and keeps its right edge on screen. Example: a
	 * display 1920 px wide with a 300 px popup mapped to x = 1800 gives 2100 > 1920, so x becomes
	 * 1620. The left and top edges are not clamped.
	 */
	private Point computePopupLocation() {
		Display display = this.button.getDisplay();
		Rectangle displayBounds = display.getBounds();
		int displayX2 = displayBounds.x + displayBounds.width;
		int popupHeight = this.popup.getBounds().height;
		int y = this.button.getBounds().y - popupHeight;
		int x = this.button.getBounds().x;
		Point point = display.map(this.button.getControl(), null, x, y);
		int popupWidth = this.popup.getBounds().width;
		if (((point.x) + popupWidth) > displayX2) {
			point.x = displayX2 - popupWidth;
		}
		return point;
	}

	protected abstract void reset();

	protected abstract String computeLabel();

	/**
	 * @return the popup
	 */
	public Shell getPopup() {
		return this.popup;
	}

	protected abstract void refreshPopup();
}
