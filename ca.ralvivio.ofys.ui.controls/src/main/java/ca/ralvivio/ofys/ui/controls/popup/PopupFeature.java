/*
 * Attaches a popup shell to a control and manages it. The shell is built lazily through
 * createPopupControlOverride and placed below or above the control. It follows the control when
 * the control or its shell moves or resizes. It hides on an outside click, on focus loss, and
 * optionally on mouse exit. After the first build, openPopupWindow toggles the shell between shown
 * and hidden instead of recreating it, and disposing the control removes the display filters and
 * disposes the popup. Subclasses set showPopupDown, closeOnMouseExit and refreshOnShow in their
 * constructors.
 */
package ca.ralvivio.ofys.ui.controls.popup;

import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public abstract class PopupFeature {

	protected boolean showPopupDown = false;
	protected boolean closeOnMouseExit = false;
	protected boolean refreshOnShow = true;
	private Control control;
	protected int eventX;
	protected int eventY;
	protected Shell popup;

	private Listener popupCloseOnMouseDownListener;
	private Listener popupCloseOnMouseExitListener;
	private Listener popupFocusOutListener;
	private Control popupFirstFocusControl;
	/**
	 * -1 means the popup keeps its packed size in that dimension; any other value replaces it when
	 * the popup is first opened.
	 */
	private int popupSizeY = -1;
	private int popupSizeX = -1;

	public PopupFeature(Control control) {
		if (control == null) {
			throw new NullPointerException("control");
		}
		
		if (control.isDisposed()) {
			throw new IllegalArgumentException("control is disposed");
		}
		
		this.control = control;

    	popupCloseOnMouseDownListener = new Listener() {
    		@Override
    		public void handleEvent(Event e) {
    			hideIfEventLocationIsOutsidePopupAndSourceControlBounds(e);
    		}
    	};
    	
    	popupCloseOnMouseExitListener = new Listener() {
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
				if (control.isDisposed()) {
					return;
				}
				if (popup == null || popup.isDisposed() || !popup.getVisible()) {
					return;
				}
				Point point = computePopupLocation(control);
				popup.setLocation(point);
			}
		};      	
		// The listener goes on both the control and its shell, so moving or resizing the window
		// also moves a visible popup.
		control.addControlListener(popupMoveOnControlEventListener);
		control.getShell().addControlListener(popupMoveOnControlEventListener);
    	
		popupFocusOutListener = getOnFocusOutListner();

		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				control.getShell().removeControlListener(popupMoveOnControlEventListener);
		    	control.getDisplay().removeFilter(SWT.MouseDown, popupCloseOnMouseDownListener);
		    	control.getDisplay().removeFilter(SWT.MouseMove, popupCloseOnMouseExitListener);
		    	if (popup != null) {
			    	popup.dispose();
			    	popup = null;
		    	}
			}
		});			
	}
	
	protected void hideIfEventLocationIsOutsidePopupAndSourceControlBounds(Event e) {
		if (control.isDisposed()) {
			return;
		}
		if (popup == null || popup.isDisposed() || !popup.getVisible()) {
			return;
		}

		// Event coordinates are relative to the widget that received the event. They are mapped to
		// display coordinates so they can be compared with the popup's bounds and with the
		// control's bounds mapped from its parent.
		int x = e.x;
		int y = e.y;
		if ( e.widget instanceof Control) {
			Point point = e.display.map((Control) e.widget, null, x, y);
			x = point.x;
			y = point.y;
		}

		// Check the bounds of popup
		Rectangle bounds = popup.getBounds();
		if (bounds.contains(x, y)) {
			return;
		}

		bounds = control.getBounds();
		Rectangle controBounds = e.display.map(control.getParent(), null, bounds);
		// Events inside the control's own area do not hide the popup, leaving clicks on the
		// control to its own handlers.
		if (!controBounds.contains(x, y)) {
			hidePopupWindow();
		}
	}

	protected Listener getOnFocusOutListner() {
		Listener d =  new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (popup.getVisible()) {
					// The check runs 100 ms later so that focus can settle on the next widget, and
					// the popup is hidden only if UI.hasFocus no longer reports it as focused.
					control.getDisplay().timerExec(100, new Runnable() {
						@Override
						public void run() {
							if (popup == null || popup.isDisposed()) {
								return;
							}
							if (!UI.hasFocus(popup)) {
								hidePopupWindow();
							}
						}
					});
				}
			}
		};
		return d;
	}

	public void addOpenOnMouseEnterListener() {
		control.addListener(SWT.MouseHover, new Listener() {	
			@Override
			public void handleEvent(Event event) {
				if (popup == null || popup.isDisposed() || !popup.getVisible()) {
					openPopupWindow();
				}
			}
		});

	}

	public void hidePopupWindow() {
		if (popup != null && !popup.isDisposed()) {
			popup.setVisible(false);
		}
	}

	public void openPopupWindow() {
		// On first use the shell is created, then the listeners and display filters are
		// registered. Any size override is applied before the location is computed, because
		// computePopupLocation reads the popup width. refreshPopup always runs here, whatever
		// refreshOnShow says.
		if (popup == null || popup.isDisposed()) {
			popup = createPopupControl(control.getShell());
			popup.addListener(SWT.FocusOut, popupFocusOutListener);
	    	control.getDisplay().addFilter(SWT.MouseDown, popupCloseOnMouseDownListener);
	    	if (closeOnMouseExit) {
	    		control.getDisplay().addFilter(SWT.MouseMove, popupCloseOnMouseExitListener);
	    	}
	    	Point size = new Point(
	    			popupSizeX == -1 ? popup.getSize().x : popupSizeX,
	    			popupSizeY == -1 ? popup.getSize().y : popupSizeY);
		    popup.setSize(size);
			popup.setLocation(computePopupLocation(control));
						
    		popup.open();
    		
    		Control first = getPopupFirstFocusControl();
    		if (first != null) {
    			first.setFocus();
    		}    		
			refreshPopup();
			
		} else {
			// An existing popup that is visible gets hidden, so repeated calls toggle it. A hidden
			// one is refreshed if refreshOnShow is true, moved to the control's current position
			// and shown.
			if (popup.getVisible()) {
				// On touche pas au focus si deja visible
				hidePopupWindow();
			} else {
				// Refresh the popup
				if (refreshOnShow) {
					refreshPopup();
				}
				popup.setLocation(computePopupLocation(control));
				popup.setVisible(true);

	    		Control first = getPopupFirstFocusControl();
	    		if (first != null) {
	    			first.setFocus();
	    		}

			}
		}
	}
	
	private Shell createPopupControl(Shell parent) {
		Shell popup = createPopupControlOverride(parent);
		Control[] cc = popup.getChildren();
		// Only the shell's direct children get the focus-out listener; controls nested inside
		// composites do not.
		for (Control c : cc) {
			c.addListener(SWT.FocusOut, popupFocusOutListener);
		}
		return popup;
	}

	protected Point computePopupLocation(Control c) {
		Display display = c.getDisplay();
		
		Rectangle primaryBounds = display.getBounds();
		int maxX = primaryBounds.x + primaryBounds.width;

		int y;
		int x;
		// Example below the control: a control at x 10, y 20 in its parent with height 25 gives
		// 10, 45. On Carbon or Cocoa a non-button moves to 11, 42 and a button to 16, 41.
		if (showPopupDown) {
			y = c.getBounds().y + c.getBounds().height;
			x = c.getBounds().x;

			if (UI.OS_CARBON || UI.OS_COCOA) {
				if (c instanceof Button) {
					x +=6;
					y -= 4;
				} else {
					x += 1;
					y -= 3;			
				}
			}
			
		} else {
			// Show up
			int popupHeight = popup.getBounds().height;
			// Placing the popup above needs its height, so the popup must already exist when this
			// branch runs.
			y = c.getBounds().y - popupHeight;
			x = c.getBounds().x;
		}
	    
	    Point p = c.getParent().toDisplay(x, y);	    
	    int popupWidth = popup.getBounds().width;
	    // Only the right edge of the display bounds is enforced: with a right edge of 1920, a
	    // popup 300 wide at x 1700 moves to 1620.
	    if (p.x + popupWidth > maxX) {
	    	p.x = maxX -popupWidth;
	    }
		return p;
	}

	public Shell getPopup() {
		return popup;
	}
	
	public Control getControl() {
		return control;
	}

	protected abstract Shell createPopupControlOverride(Shell parent);
	
	protected abstract void refreshPopup();

	protected Control getPopupFirstFocusControl() {
		// A disposed focus control is dropped, so callers get null instead of a dead widget.
		if (popupFirstFocusControl != null && popupFirstFocusControl.isDisposed()) {
			popupFirstFocusControl = null; 
		}
		return popupFirstFocusControl;
	}

	protected void setPopupFirstFocusControl(Control popupFirstFocusControl) {
		this.popupFirstFocusControl = popupFirstFocusControl;
	}

	public void setPopupSizeY(int popupSizeY) {
		this.popupSizeY = popupSizeY;
	}
	
	public void setPopupSizeX(int popupSizeX) {
		this.popupSizeX = popupSizeX;
	}

}
