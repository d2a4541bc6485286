/*
 * A composite holding one push button that shows and hides a popup shell built by a subclass. The
 * first click creates the popup with createPopupControlOverride, hooks its focus-out handling,
 * installs a display-wide mouse-down filter and opens it. Later clicks toggle its visibility and
 * refresh its content before each show. The popup sits just above the button and is moved again
 * whenever the button or the enclosing shell moves or resizes. It is hidden by a mouse press
 * outside both the popup and this control, or when focus leaves it and is not back inside within
 * 100 ms; disposing this control removes the shell listener and the filter and disposes the popup.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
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

/**
 * Subclasses supply the popup shell, its refresh, a reset of their criterion and a summary label,
 * and receive controller property changes through IPropertyListener.
 */
public abstract class AbstractCriteriaControl extends Composite implements IPropertyListener
{
	private ComplexSearchController controller;
	private MyButton button;

	private final FormToolkit toolkit;
	protected int eventX;
	protected int eventY;
	/**
	 * Null until the first button click; a hidden popup keeps this reference, and it is disposed
	 * and cleared only when this control is disposed.
	 */
	private Shell popup;
	/**
	 * Registered as a Display filter, so it sees mouse-down events for every widget of the
	 * display, not only those inside the popup.
	 */
	private Listener popupCloseOnMouseDownListener;
	private Listener popusFocusOutListener;

	public AbstractCriteriaControl(
		final Composite parent,
		final int style,
		final String buttonText,
		final FormToolkit toolkit)
	{
		super(parent, style);
		if (buttonText == null)
		{
			throw new NullPointerException("buttonText"); //$NON-NLS-1$
		}
		if (toolkit == null)
		{
			throw new NullPointerException("toolkit"); //$NON-NLS-1$
		}
		this.toolkit = toolkit;
		toolkit.adapt(this);
		this.button = new MyButton(this, buttonText, SWT.PUSH, toolkit);
		// FillLayout makes the single button take the whole area of this composite.
		this.setLayout(new FillLayout());
		this.button.addSelectionListener(new SelectionAdapter()
			{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				AbstractCriteriaControl.this
					.openPopupWindow((Button) AbstractCriteriaControl.this.button.getControl());
			}
			});

		this.popupCloseOnMouseDownListener = new Listener()
			{
			public void handleEvent(final Event e)
			{
				AbstractCriteriaControl.this
					.hideIfEventLocationIsOutsidePopupAndSourceControlBounds(e);
			}
			};
		// One listener instance serves both the button and the shell, so the popup keeps its place
		// above the button when either moves or resizes; it is a local so the dispose listener
		// below can detach it from the shell.
		final ControlListener popupMoveOnControlEventListener = new ControlListener()
			{
			public void controlResized(final ControlEvent e)
			{
				follow();
			}

			public void controlMoved(final ControlEvent e)
			{
				follow();
			}

			private void follow()
			{
				// Only a live, visible popup is moved; a hidden one gets its location when it is
				// next shown.
				if (!AbstractCriteriaControl.this.isDisposed() && (AbstractCriteriaControl.this.popup != null)
					&& !AbstractCriteriaControl.this.popup.isDisposed()
					&& AbstractCriteriaControl.this.popup.getVisible())
				{
					final Point location = AbstractCriteriaControl.this.computePopupLocation();
					AbstractCriteriaControl.this.popup.setLocation(location);

				}
			}

			};
		this.button.getControl().addControlListener(popupMoveOnControlEventListener);
		this.getShell().addControlListener(popupMoveOnControlEventListener);

		// Hides the popup shortly after focus leaves it, unless focus moved inside it
		this.popusFocusOutListener = new Listener()
			{
			public void handleEvent(final Event e)
			{
				if (AbstractCriteriaControl.this.popup.getVisible())
				{
					// The focus test is delayed by 100 ms so that focus passing between controls
					// inside the popup has settled before it is checked.
					AbstractCriteriaControl.this.getDisplay().timerExec(100, new Runnable()
						{

						public void run()
						{
							// The popup may have been disposed together with this control during
							// the delay.
							if ((AbstractCriteriaControl.this.popup != null) && !AbstractCriteriaControl.this.popup.isDisposed())
							{
								if (!UI.hasFocus(AbstractCriteriaControl.this.popup))
								{
									AbstractCriteriaControl.this.popup.setVisible(false);
								}
							}
						}

						});

				}

			}

			};
		this.addDisposeListener(new DisposeListener()
			{

			public void widgetDisposed(final DisposeEvent e)
			{
				// The shell and the display outlive this control, so their listener and filter are
				// removed here or they would keep calling into a disposed control.
				AbstractCriteriaControl.this.getShell().removeControlListener(
					popupMoveOnControlEventListener);
				AbstractCriteriaControl.this.getDisplay().removeFilter(
					SWT.MouseDown,
					AbstractCriteriaControl.this.popupCloseOnMouseDownListener);
				if (AbstractCriteriaControl.this.popup != null)
				{
					AbstractCriteriaControl.this.popup.dispose();
					AbstractCriteriaControl.this.popup = null;
				}
			}

			});

	}

	/**
	 * Presses on this control itself are ignored so the button's own toggle decides; otherwise the
	 * mouse-down would hide the popup and the button's selection would then show it again.
	 */
	protected void hideIfEventLocationIsOutsidePopupAndSourceControlBounds(final Event e)
	{
		if (this.isDisposed())
		{
			return;
		}
		if (this.popup == null)
		{
			return;
		}
		if (this.popup.isDisposed())
		{
			return;
		}
		if (!this.popup.getVisible())
		{

			return;
		}
		// Event coordinates are relative to the widget that got the press and are mapped to
		// display coordinates to compare with the popup shell's bounds, e.g. a press at (5, 5) in
		// a control whose top left is at (200, 300) on screen becomes (205, 305).
		int x = e.x;
		int y = e.y;

		if (e.widget instanceof Control)
		{
			final Control control = (Control) e.widget;
			final Point point = e.display.map(control, null, x, y);
			x = point.x;
			y = point.y;
		}
		final Rectangle popupBounds = this.popup.getBounds();
		if (!popupBounds.contains(x, y))
		{
			// getBounds is relative to the parent, so the rectangle is mapped from the parent to
			// display coordinates before the test.
			final Rectangle bounds = this.getBounds();

			final Rectangle controlBounds = e.display.map(this.getParent(), null, bounds);
			if (!controlBounds.contains(x, y))
			{
				this.popup.setVisible(false);
			}
		}

	}

	private void openPopupWindow(final Button button)
	{
		// A click hides a visible popup; a hidden one is refreshed, repositioned and shown again.
		if ((this.popup != null) && !this.popup.isDisposed())
		{
			if (this.popup.getVisible())
			{
				this.popup.setVisible(false);
			}
			else
			{
				this.refreshPopup();
				this.popup.setLocation(this.computePopupLocation());
				this.popup.setVisible(true);
			}
		}
		else
		{
			// Creation path: the display filter is added only here, once per popup, so later
			// toggles do not register it again.
			this.popup = this.createPopupControl(this.getShell(), this.toolkit);

			this.refreshPopup();
			this.popup.addListener(SWT.FocusOut, this.popusFocusOutListener);
			this.getDisplay().addFilter(SWT.MouseDown, this.popupCloseOnMouseDownListener);
			this.popup.setLocation(this.computePopupLocation());
			this.popup.open();

		}

	}

	/**
	 * The subclass builds the shell, then each direct child gets the focus-out listener; the shell
	 * itself gets it in openPopupWindow, and deeper descendants are not reached by this loop.
	 */
	private Shell createPopupControl(final Shell parent, final FormToolkit toolkit)
	{
		final Shell shell = this.createPopupControlOverride(parent, toolkit);

		for (final Control c : shell.getChildren())
		{
			c.addListener(SWT.FocusOut, this.popusFocusOutListener);
		}

		return shell;
	}

	protected abstract Shell createPopupControlOverride(final Shell parent, final FormToolkit toolkit);

	/**
	 * y is the button's bounds y minus the popup height and x the button's bounds x, mapped from
	 * the button to the display; with the button at y 0 and a popup 150 high, the popup's bottom
	 * meets the button's top. If the popup would cross the display's right edge it is pulled left:
	 * display 1920 wide from 0, popup 300 wide at x 1800 gives 2100 > 1920, so x becomes 1620.
	 */
	private Point computePopupLocation()
	{
		final Display display = this.button.getDisplay();
		final Rectangle displayBounds = display.getBounds();
		final int displayX2 = displayBounds.x + displayBounds.width;
		final int popupHeight = this.popup.getBounds().height;
		final int y = this.button.getBounds().y - popupHeight;
		final int x = this.button.getBounds().x;
		final Point point = display.map(this.button.getControl(), null, x, y);
		final int popupWidth = this.popup.getBounds().width;
		if ((point.x + popupWidth) > displayX2)
		{
			point.x = displayX2 - popupWidth;
		}
		return point;
	}

	protected abstract void reset();

	/**
	 * Text that ComplexSearchControl joins into its summary label.
	 */
	protected abstract String computeLabel();

	public ComplexSearchController getController()
	{
		return this.controller;
	}

	/**
	 * Registers this control as a property listener of the new controller, so the subclass's
	 * propertyChanged hears its changes.
	 */
	public void setController(final ComplexSearchController controller)
	{
		if (this.controller == null)
		{
			PropertyListenerManager.removeListener(this);
		}
		this.controller = controller;
		PropertyListenerManager.addListener(controller, this);
	}

	/**
	 * Null until the popup is first opened, and again after this control is disposed.
	 */
	public Shell getPopup()
	{
		return this.popup;
	}

	/**
	 * Called before each show of the popup and by subclasses when controller properties change.
	 */
	protected abstract void refreshPopup();
}
