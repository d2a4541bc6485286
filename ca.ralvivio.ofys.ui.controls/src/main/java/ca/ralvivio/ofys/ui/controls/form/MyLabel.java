package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareCLabel;
import ca.ralvivio.ofys.ui.controls.IControl;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wraps a FontAwareCLabel and forwards a Control-like API to it. It adds null-to-empty text
 * handling and a stored prefix for setTextWithPrefix. The wrapper is not itself a Control; layouts
 * and other code get the label through getControl.
 */
public class MyLabel implements IControl {
	/**
	 * Every method forwards here. Once the label is disposed, SWT rejects calls on it other than
	 * isDisposed and dispose, and the wrapper inherits the same rule.
	 */
	private final FontAwareCLabel myLabel;

	public MyLabel(final Composite parent, final String text, final int style) {
		// Passes no toolkit, so the background stays at the label's default.
		this(parent, text, style, null);
	}

	/**
	 * Creates the label under the given parent with the given style bits, shows the text and keeps
	 * it as the prefix for setTextWithPrefix. A toolkit, when given, only supplies the background
	 * color.
	 */
	public MyLabel(final Composite parent, final String text, final int style, final FormToolkit formToolkit) {
		super();
		// From here on the label is a child of parent. All state, including the text and the
		// "prefix" data, lives in the label, and this wrapper holds nothing else.
		this.myLabel = new FontAwareCLabel(parent, style);
		// The label shows the prefix text alone until setTextWithPrefix appends a value to it.
		this.myLabel.setText(text == null ? "" : text);
		if (formToolkit != null) {
			// The color comes from the toolkit so the label matches the form background. Without a
			// toolkit the label keeps its default background.
			this.myLabel.setBackground(formToolkit.getColors().getBackground());
		}
		// The raw text, not its empty-string substitute, is stored as the prefix, so a null text
		// leaves no prefix. The key must match the one read in setTextWithPrefix and written in
		// setPrefix.
		setData("prefix", text);
	}

	/**
	 * Sets no text and stores no prefix, so setTextWithPrefix shows the bare value until setPrefix
	 * is called.
	 */
	public MyLabel(final Composite parent, final int style) {
		this.myLabel = new FontAwareCLabel(parent, style);
	}

	/**
	 * Required by IControl. Code that works on the returned label directly skips the null mapping
	 * in setText and the prefix logic in setTextWithPrefix.
	 */
	@Override
	public Control getControl() {
		return this.myLabel;
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the receiver's location or size changes, by sending it one of the messages
	 * defined in the <code>ControlListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when the control has
	 *                 moved or been resized.
	 * 
	 * @see ControlListener
	 * @see #removeControlListener
	 */
	public void addControlListener(final ControlListener listener) {
		this.myLabel.addControlListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the widget is disposed. When the widget is disposed, the listener is sent a
	 * widgetDisposed message.
	 * 
	 * @param listener the listener which should be notified when the receiver is
	 *                 disposed
	 * 
	 * @see DisposeListener
	 * @see #removeDisposeListener
	 */
	public void addDisposeListener(final DisposeListener listener) {
		this.myLabel.addDisposeListener(listener);
	}

	/**
	 * Adds the listener to receive drag detect events.
	 * 
	 * @see DragDetectListener
	 */
	public void addDragDetectListener(final DragDetectListener listener) {
		this.myLabel.addDragDetectListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the control gains or loses focus, by sending it one of the messages defined
	 * in the <code>FocusListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when the control gains
	 *                 or loses focus
	 * 
	 * @see FocusListener
	 * @see #removeFocusListener
	 */
	public void addFocusListener(final FocusListener listener) {
		this.myLabel.addFocusListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * help events are generated for the control, by sending it one of the messages
	 * defined in the <code>HelpListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when help events are
	 *                 generated for the control
	 * 
	 * @see HelpListener
	 * @see #removeHelpListener
	 */
	public void addHelpListener(final HelpListener listener) {
		this.myLabel.addHelpListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * keys are pressed and released on the system keyboard, by sending it one of
	 * the messages defined in the <code>KeyListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when keys are pressed
	 *                 or released on the system keyboard
	 * 
	 * @see KeyListener
	 * @see #removeKeyListener
	 */
	public void addKeyListener(final KeyListener listener) {
		this.myLabel.addKeyListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when an
	 * event of the given type occurs. When the event does occur in the widget, the
	 * listener is notified by sending it the <code>handleEvent()</code> message.
	 * 
	 * @param eventType the type of event to listen for
	 * @param listener  the listener which should be notified when the event occurs
	 * 
	 * @see Listener
	 * @see #removeListener(int, Listener)
	 * @see #notifyListeners
	 */
	public void addListener(final int eventType, final Listener listener) {
		this.myLabel.addListener(eventType, listener);
	}

	/**
	 * Adds the listener to receive menu detect events.
	 * 
	 * @param listener the listener which should be notified
	 * 
	 * @see MenuDetectListener
	 */
	public void addMenuDetectListener(final MenuDetectListener listener) {
		this.myLabel.addMenuDetectListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * mouse buttons are pressed and released, by sending it one of the messages
	 * defined in the <code>MouseListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when mouse buttons are
	 *                 pressed or released
	 * 
	 * @see MouseListener
	 * @see #removeMouseListener
	 */
	public void addMouseListener(final MouseListener listener) {
		this.myLabel.addMouseListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the mouse moves in the receiver's client area, by sending it one of the
	 * messages defined in the <code>MouseMoveListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when the mouse moves in
	 *                 the receiver's client area
	 * 
	 * @see MouseMoveListener
	 * @see #removeMouseMoveListener
	 */
	public void addMouseMoveListener(final MouseMoveListener listener) {
		this.myLabel.addMouseMoveListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the mouse passes or hovers over controls, by sending it one of the messages
	 * defined in the <code>MouseTrackListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when the mouse passes
	 *                 or hovers over controls
	 * 
	 * @see MouseTrackListener
	 * @see #removeMouseTrackListener
	 */
	public void addMouseTrackListener(final MouseTrackListener listener) {
		this.myLabel.addMouseTrackListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the mouse wheel is scrolled, by sending it one of the messages defined in the
	 * <code>MouseWheelListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when the mouse wheel is
	 *                 scrolled
	 * 
	 * @see MouseWheelListener
	 * @see #removeMouseWheelListener
	 */
	public void addMouseWheelListener(final MouseWheelListener listener) {
		this.myLabel.addMouseWheelListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * the receiver needs to be painted, by sending it one of the messages defined
	 * in the <code>PaintListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when the control is
	 *                 painted
	 * 
	 * @see PaintListener
	 * @see #removePaintListener
	 */
	public void addPaintListener(final PaintListener listener) {
		this.myLabel.addPaintListener(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified when
	 * traversal events occur, by sending it one of the messages defined in the
	 * <code>TraverseListener</code> interface.
	 * 
	 * @param listener the listener which should be notified when keys are traversed
	 * 
	 * @see TraverseListener
	 * @see #removeTraverseListener
	 */
	public void addTraverseListener(final TraverseListener listener) {
		this.myLabel.addTraverseListener(listener);
	}

	/**
	 * Returns the preferred size of the receiver, constrained by the given width
	 * and height hints.
	 *
	 * @param wHint the width hint (can be <code>SWT.DEFAULT</code>)
	 * @param hHint the height hint (can be <code>SWT.DEFAULT</code>)
	 * @return the preferred size
	 * 
	 * @see #pack()
	 * @see #computeSize(int, int, boolean)
	 */
	public Point computeSize(final int wHint, final int hHint) {
		return this.myLabel.computeSize(wHint, hHint);
	}

	/**
	 * Returns the preferred size of the receiver, constrained by the given width
	 * and height hints.
	 *
	 * @param wHint   the width hint (can be <code>SWT.DEFAULT</code>)
	 * @param hHint   the height hint (can be <code>SWT.DEFAULT</code>)
	 * @param changed whether cached size data should be discarded
	 * @return the preferred size
	 * 
	 * @see #pack()
	 * @see #computeSize(int, int)
	 */
	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return this.myLabel.computeSize(wHint, hHint, changed);
	}

	/**
	 * Disposes of the operating system resources associated with the receiver and
	 * all its descendants. After this method has been invoked, the receiver and all
	 * descendants will answer <code>true</code> when sent the message
	 * <code>isDisposed()</code>. This method does nothing if the widget is already
	 * disposed.
	 * 
	 * @see #addDisposeListener
	 * @see #removeDisposeListener
	 */
	public void dispose() {
		this.myLabel.dispose();
	}

	/**
	 * Based on the argument, perform one of the expected platform drag detect
	 * gestures. The given event is used to determine which gesture is expected. If
	 * the event is <code>null</code>, the current event is used.
	 * 
	 * @see DragDetectListener
	 */
	public boolean dragDetect(final Event event) {
		return this.myLabel.dragDetect(event);
	}

	/**
	 * Based on the argument, perform one of the expected platform drag detect
	 * gestures. The given event is used to determine which gesture is expected.
	 * 
	 * @see DragDetectListener
	 */
	public boolean dragDetect(final MouseEvent mouseEvent) {
		return this.myLabel.dragDetect(mouseEvent);
	}

	/**
	 * Delegates equality to the wrapped label.
	 */
	@Override
	public boolean equals(final Object obj) {
		// The label decides equality, and hashCode below comes from the same label, so the two
		// stay consistent; change them together.
		return obj == this || (obj instanceof MyLabel && this.myLabel.equals(((MyLabel) obj).myLabel));
	}

	/**
	 * Forces the receiver to have the <em>keyboard focus</em>, causing all keyboard
	 * events to be delivered to it.
	 *
	 * @return <code>true</code> if the control got focus, and
	 *         <code>false</code> if it was unable to.
	 * 
	 * @see #setFocus
	 */
	public boolean forceFocus() {
		return this.myLabel.forceFocus();
	}

	/**
	 * Returns the receiver's accessible object.
	 *
	 * @return the receiver's accessible object
	 */
	public Accessible getAccessible() {
		return this.myLabel.getAccessible();
	}

	/**
	 * Returns the alignment of the text and image of the receiver.
	 * 
	 * @return SWT.LEFT, SWT.RIGHT or SWT.CENTER
	 */
	public int getAlignment() {
		return this.myLabel.getAlignment();
	}

	/**
	 * Returns the receiver's background color.
	 * 
	 * @return the background color
	 */
	public Color getBackground() {
		return this.myLabel.getBackground();
	}

	/**
	 * Returns the receiver's background image.
	 * 
	 * @return the background image
	 */
	public Image getBackgroundImage() {
		return this.myLabel.getBackgroundImage();
	}

	/**
	 * Returns the receiver's border width.
	 * 
	 * @return the border width
	 */
	public int getBorderWidth() {
		return this.myLabel.getBorderWidth();
	}

	/**
	 * Returns a rectangle describing the receiver's size and location relative to
	 * its parent.
	 * 
	 * @return the receiver's bounding rectangle
	 */
	public Rectangle getBounds() {
		return this.myLabel.getBounds();
	}

	/**
	 * Returns the receiver's cursor, or null if it has not been explicitly set.
	 * <p>
	 * When the mouse pointer passes over a control its appearance is changed to
	 * match the control's cursor.
	 * </p>
	 * 
	 * @return the receiver's cursor or <code>null</code>
	 */
	public Cursor getCursor() {
		return this.myLabel.getCursor();
	}

	/**
	 * Returns the application defined widget data associated with the receiver, or
	 * null if it has not been set. The <em>widget data</em> is a single, unnamed
	 * field that is stored with every widget.
	 *
	 * @return the widget data
	 * 
	 * @see #setData(Object)
	 */
	public Object getData() {
		return this.myLabel.getData();
	}

	/**
	 * Returns the application defined property of the receiver with the specified
	 * name, or <code>null</code> if it has not been set.
	 * <p>
	 * Applications may have associated arbitrary objects with the receiver in this
	 * fashion. If the objects stored in the properties need to be notified when the
	 * widget is disposed of, it is the application's responsibility to hook the
	 * Dispose event on the widget and do so.
	 * </p>
	 * 
	 * @param key the name of the property
	 * @return the value of the property or <code>null</code> if it has not been set
	 * 
	 * @see #setData(String, Object)
	 */
	public Object getData(final String key) {
		return this.myLabel.getData(key);
	}

	/**
	 * Returns the <code>Display</code> that is associated with the receiver.
	 * <p>
	 * A widget's display is either provided when it is created (for example, top
	 * level <code>Shell</code>s) or is the same as its parent's display.
	 * </p>
	 * 
	 * @return the receiver's display
	 */
	public Display getDisplay() {
		return this.myLabel.getDisplay();
	}

	/**
	 * Returns <code>true</code> if drag detection has been enabled.
	 * 
	 * @see #setDragDetect
	 */
	public boolean getDragDetect() {
		return this.myLabel.getDragDetect();
	}

	/**
	 * Returns <code>false</code> if the receiver is disabled and
	 * <code>true</code> otherwise.
	 * <p>
	 * A disabled control is typically not selectable from the user interface and
	 * draws with an inactive or "grayed" look.
	 * </p>
	 * 
	 * @return the receiver's enabled state
	 * 
	 * @see #isEnabled
	 * @see #setEnabled
	 */
	public boolean getEnabled() {
		return this.myLabel.getEnabled();
	}

	/**
	 * Returns the font that the receiver will use to paint textual information.
	 * 
	 * @return the receiver's font
	 */
	public Font getFont() {
		return this.myLabel.getFont();
	}

	/**
	 * Returns the foreground color that the receiver will use to draw.
	 * 
	 * @return the receiver's foreground color
	 */
	public Color getForeground() {
		return this.myLabel.getForeground();
	}

	/**
	 * Returns the receiver's image if it has one, or null if it does not.
	 * 
	 * @return the receiver's image
	 */
	public Image getImage() {
		return this.myLabel.getImage();
	}

	/**
	 * Returns the layout data which is associated with the receiver.
	 *
	 * @return the receiver's layout data
	 * 
	 * @see #setLayoutData
	 */
	public Object getLayoutData() {
		return this.myLabel.getLayoutData();
	}

	/**
	 * Returns an array containing all the receiver's listeners for the event type
	 * specified by the argument.
	 * 
	 * @param eventType the type of event
	 * @return the listeners
	 */
	public Listener[] getListeners(final int eventType) {
		return this.myLabel.getListeners(eventType);
	}

	/**
	 * Returns a point describing the receiver's location relative to its parent
	 * (or its display if its parent is null).
	 *
	 * @return the receiver's location
	 */
	public Point getLocation() {
		return this.myLabel.getLocation();
	}

	/**
	 * Returns the receiver's pop up menu if it has one, or null if it does not.
	 * 
	 * @return the receiver's menu
	 * 
	 * @see #setMenu(Menu)
	 */
	public Menu getMenu() {
		return this.myLabel.getMenu();
	}

	/**
	 * Returns the receiver's monitor.
	 * 
	 * @return the receiver's monitor
	 */
	public Monitor getMonitor() {
		return this.myLabel.getMonitor();
	}

	/**
	 * Returns the receiver's parent, which must be a <code>Composite</code>.
	 * 
	 * @return the receiver's parent widget
	 */
	public Composite getParent() {
		return this.myLabel.getParent();
	}

	/**
	 * Returns the region that defines the shape of the control, or null if the
	 * control has the default shape.
	 * 
	 * @return the region that defines the shape of the control (or null)
	 */
	public Region getRegion() {
		return this.myLabel.getRegion();
	}

	/**
	 * Returns the receiver's shell. For all controls other than shells, this simply
	 * returns the control's nearest ancestor shell. Shells return themselves, even
	 * if they are children of other shells.
	 *
	 * @return the receiver's shell
	 * 
	 * @see #getParent
	 */
	public Shell getShell() {
		return this.myLabel.getShell();
	}

	/**
	 * Returns a point describing the receiver's size. The x coordinate of the
	 * result is the width of the receiver. The y coordinate of the result is the
	 * height of the receiver.
	 * 
	 * @return the receiver's size
	 * 
	 * @see #pack()
	 * @see #computeSize(int, int, boolean)
	 */
	public Point getSize() {
		return this.myLabel.getSize();
	}

	/**
	 * Returns the receiver's style information.
	 *
	 * @return the style bits
	 */
	public int getStyle() {
		return this.myLabel.getStyle();
	}

	/**
	 * Returns the receiver's text.
	 * 
	 * @return the receiver's text
	 * 
	 * @see #setText
	 */
	public String getText() {
		return this.myLabel.getText();
	}

	/**
	 * Returns the receiver's tool tip text, or null if it has not been set.
	 * 
	 * @return the receiver's tool tip text
	 */
	public String getToolTipText() {
		return this.myLabel.getToolTipText();
	}

	/**
	 * Returns <code>true</code> if the receiver is visible and <code>false</code>
	 * otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some other condition
	 * makes the receiver not visible, this method may still indicate that it is
	 * considered visible even though it may not actually be showing.
	 * </p>
	 * 
	 * @return the receiver's visibility state
	 * 
	 * @see #setVisible
	 */
	public boolean getVisible() {
		return this.myLabel.getVisible();
	}

	/**
	 * Must stay in step with equals, which also delegates to the label.
	 */
	@Override
	public int hashCode() {
		return this.myLabel.hashCode();
	}

	/**
	 * Invokes platform specific functionality to dispose a GC handle.
	 * <p>
	 * <b>IMPORTANT:</b> This method is <em>not</em> part of the SWT public API. It
	 * should never be called from application code.
	 * </p>
	 * 
	 * @param hdc    the platform specific GC handle
	 * @param gcData the platform specific GC data
	 */
	public void internal_dispose_GC(final int hdc, final GCData gcData) {
		this.myLabel.internal_dispose_GC(hdc, gcData);
	}

	/**
	 * Returns <code>true</code> if the widget has been disposed, and
	 * <code>false</code> otherwise.
	 * <p>
	 * When a widget has been disposed, it is an error to invoke any other method
	 * (except {@link #dispose()}) using the widget.
	 *
	 * @return <code>true</code> when the widget is disposed and <code>false</code>
	 *         otherwise
	 * 
	 * @see #dispose()
	 * @see #addDisposeListener
	 * @see #removeDisposeListener
	 */
	public boolean isDisposed() {
		return this.myLabel.isDisposed();
	}

	/**
	 * Returns <code>true</code> if the receiver and all of its ancestors are
	 * enabled, and <code>false</code> otherwise.
	 * <p>
	 * When a control is disabled, it is typically not selectable from the user
	 * interface and draws with an inactive or "grayed" look.
	 * </p>
	 * 
	 * @return <code>true</code> if the receiver and all of the receiver's ancestors
	 *         are enabled, and <code>false</code> otherwise
	 * 
	 * @see #getEnabled
	 * @see #setEnabled
	 */
	public boolean isEnabled() {
		return this.myLabel.isEnabled();
	}

	/**
	 * Returns <code>true</code> if the receiver has the user-interface focus, and
	 * <code>false</code> otherwise.
	 *
	 * @return the receiver's focus state
	 */
	public boolean isFocusControl() {
		return this.myLabel.isFocusControl();
	}

	/**
	 * Returns <code>true</code> if there are any listeners for the given event
	 * type, and <code>false</code> otherwise.
	 * 
	 * @param eventType the type of event
	 * @return <code>true</code> if the event type is listened for, and
	 *         <code>false</code> otherwise
	 * 
	 * @see #addListener(int, Listener)
	 */
	public boolean isListening(final int eventType) {
		return this.myLabel.isListening(eventType);
	}

	/**
	 * Returns <code>true</code> if the underlying operating system supports
	 * reparenting, otherwise <code>false</code>.
	 *
	 * @return <code>true</code> if the widget can be reparented, otherwise
	 *         <code>false</code>
	 * 
	 * @see #setParent
	 */
	public boolean isReparentable() {
		return this.myLabel.isReparentable();
	}

	/**
	 * Returns <code>true</code> if the receiver and all the receiver's ancestors
	 * are visible and <code>false</code> otherwise.
	 * 
	 * @return the receiver's visibility state
	 * 
	 * @see #getVisible
	 */
	public boolean isVisible() {
		return this.myLabel.isVisible();
	}

	/**
	 * Moves the receiver above the specified control in the drawing order. If the
	 * argument is <code>null</code>, the receiver is moved to the top of the
	 * drawing order.
	 * 
	 * @see Control#moveBelow(Control)
	 * @see Control#moveAbove(Control)
	 */
	public void moveAbove(final Control control) {
		this.myLabel.moveAbove(control);
	}

	/**
	 * Moves the receiver below the specified control in the drawing order. If the
	 * argument is <code>null</code>, the receiver is moved to the bottom of the
	 * drawing order.
	 * 
	 * @see Control#moveBelow(Control)
	 * @see Control#moveAbove(Control)
	 */
	public void moveBelow(final Control control) {
		this.myLabel.moveBelow(control);
	}

	/**
	 * Notifies all of the receiver's listeners for events of the given type that
	 * one such event has occurred by invoking their <code>handleEvent()</code>
	 * method.
	 *
	 * @param eventType the type of event to which to notify
	 * @param event     the event data
	 */
	public void notifyListeners(final int eventType, final Event event) {
		this.myLabel.notifyListeners(eventType, event);
	}

	/**
	 * Causes the receiver to be resized to its preferred size.
	 *
	 * @see #computeSize
	 */
	public void pack() {
		this.myLabel.pack();
	}

	/**
	 * Causes the receiver to be resized to its preferred size.
	 *
	 * @param changed whether cached size data should be discarded
	 * 
	 * @see #computeSize
	 */
	public void pack(final boolean changed) {
		this.myLabel.pack(changed);
	}

	/**
	 * Prints the receiver and all children into the given GC.
	 * 
	 * @param gc the gc where the drawing occurs
	 * @return <code>true</code> if the print operation succeeded, and
	 *         <code>false</code> otherwise.
	 */
	public boolean print(final GC gc) {
		return this.myLabel.print(gc);
	}

	/**
	 * Causes the entire bounds of the receiver to be marked as needing to be
	 * redrawn. The next time a paint request is processed, the control will be
	 * completely painted, including the background.
	 * 
	 * @see #update()
	 * @see PaintListener
	 * @see #addPaintListener
	 * @see #print(GC)
	 */
	public void redraw() {
		this.myLabel.redraw();
	}

	/**
	 * Causes the rectangular area of the receiver specified by the arguments to be
	 * marked as needing to be redrawn. The next time a paint request is processed,
	 * that area of the receiver will be painted, including the background. If the
	 * <code>all</code> flag is <code>true</code>, any children of the receiver which
	 * intersect with the specified area will also paint their intersecting areas. If
	 * the <code>all</code> flag is <code>false</code>, the children will not be
	 * painted.
	 *
	 * @param x      the x coordinate of the area to draw
	 * @param y      the y coordinate of the area to draw
	 * @param width  the width of the area to draw
	 * @param height the height of the area to draw
	 * @param all    <code>true</code> if children should redraw, and
	 *               <code>false</code> otherwise
	 * 
	 * @see #update()
	 * @see PaintListener
	 * @see #addPaintListener
	 * @see #print(GC)
	 */
	public void redraw(final int x, final int y, final int width, final int height, final boolean all) {
		this.myLabel.redraw(x, y, width, height, all);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when the control is moved or resized.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see ControlListener
	 * @see #addControlListener(ControlListener)
	 */
	public void removeControlListener(final ControlListener listener) {
		this.myLabel.removeControlListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when the widget is disposed.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see DisposeListener
	 * @see #addDisposeListener
	 */
	public void removeDisposeListener(final DisposeListener listener) {
		this.myLabel.removeDisposeListener(listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 * 
	 * @see DragDetectListener
	 * @see #addDragDetectListener
	 */
	public void removeDragDetectListener(final DragDetectListener listener) {
		this.myLabel.removeDragDetectListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when the control gains or loses focus.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see FocusListener
	 * @see #addFocusListener(FocusListener)
	 */
	public void removeFocusListener(final FocusListener listener) {
		this.myLabel.removeFocusListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when help events are generated for the control.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see HelpListener
	 * @see #addHelpListener
	 */
	public void removeHelpListener(final HelpListener listener) {
		this.myLabel.removeHelpListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when keys are pressed and released on the system keyboard.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see KeyListener
	 * @see #addKeyListener(KeyListener)
	 */
	public void removeKeyListener(final KeyListener listener) {
		this.myLabel.removeKeyListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when an event of the given type occurs.
	 * 
	 * @param eventType the type of event to listen for
	 * @param listener  the listener which should no longer be notified
	 * 
	 * @see Listener
	 * @see #addListener
	 */
	public void removeListener(final int eventType, final Listener listener) {
		this.myLabel.removeListener(eventType, listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 * 
	 * @see MenuDetectListener
	 * @see #addMenuDetectListener
	 */
	public void removeMenuDetectListener(final MenuDetectListener listener) {
		this.myLabel.removeMenuDetectListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when mouse buttons are pressed and released.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see MouseListener
	 * @see #addMouseListener(MouseListener)
	 */
	public void removeMouseListener(final MouseListener listener) {
		this.myLabel.removeMouseListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when the mouse moves in the control.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see MouseMoveListener
	 * @see #addMouseMoveListener(MouseMoveListener)
	 */
	public void removeMouseMoveListener(final MouseMoveListener listener) {
		this.myLabel.removeMouseMoveListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when the mouse passes or hovers over a control.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see MouseTrackListener
	 * @see #addMouseTrackListener
	 */
	public void removeMouseTrackListener(final MouseTrackListener listener) {
		this.myLabel.removeMouseTrackListener(listener);
	}

	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 * 
	 * @see MouseWheelListener
	 * @see #addMouseWheelListener
	 */
	public void removeMouseWheelListener(final MouseWheelListener listener) {
		this.myLabel.removeMouseWheelListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when the control is painted.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see PaintListener
	 * @see #addPaintListener
	 */
	public void removePaintListener(final PaintListener listener) {
		this.myLabel.removePaintListener(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will be notified
	 * when traversal events occur.
	 * 
	 * @param listener the listener which should no longer be notified
	 * 
	 * @see TraverseListener
	 * @see #addTraverseListener
	 */
	public void removeTraverseListener(final TraverseListener listener) {
		this.myLabel.removeTraverseListener(listener);
	}

	/**
	 * Controls how the text and image will be displayed in the receiver. The
	 * argument should be one of <code>CENTER</code>, <code>RIGHT</code> or
	 * <code>LEFT</code>.
	 *
	 * @param alignment the new alignment
	 */
	public void setAlignment(final int alignment) {
		this.myLabel.setAlignment(alignment);
	}

	/**
	 * Sets the receiver's background color to the color specified by the argument,
	 * or to the default system color for the control if the argument is null.
	 * 
	 * @param color the new color (or null)
	 * 
	 * @see #getBackground()
	 */
	public void setBackground(final Color color) {
		this.myLabel.setBackground(color);
	}

	/**
	 * Sets the receiver's background image to the image specified by the argument,
	 * or to the default system color for the control if the argument is null.
	 * <p>
	 * Note: This operation is a hint and may be overridden by the platform.
	 * </p>
	 * 
	 * @param image the new image (or null)
	 * 
	 * @see #getBackgroundImage()
	 */
	public void setBackgroundImage(final Image image) {
		this.myLabel.setBackgroundImage(image);
	}

	/**
	 * Sets the receiver's size and location to the rectangular area specified by
	 * the arguments.
	 *
	 * @param x      the new x coordinate for the receiver
	 * @param y      the new y coordinate for the receiver
	 * @param width  the new width for the receiver
	 * @param height the new height for the receiver
	 * 
	 * @see #computeSize(int, int, boolean)
	 */
	public void setBounds(final int x, final int y, final int width, final int height) {
		this.myLabel.setBounds(x, y, width, height);
	}

	/**
	 * Sets the receiver's size and location to the rectangular area specified by
	 * the argument. The <code>x</code> and <code>y</code> fields of the rectangle
	 * are relative to the receiver's parent (or its display if its parent is
	 * null).
	 */
	public void setBounds(final Rectangle rect) {
		this.myLabel.setBounds(rect);
	}

	/**
	 * If the argument is <code>true</code>, causes the receiver to have all mouse
	 * events delivered to it until the method is called with <code>false</code>.
	 */
	public void setCapture(final boolean capture) {
		this.myLabel.setCapture(capture);
	}

	/**
	 * Sets the receiver's cursor to the cursor specified by the argument, or to the
	 * default cursor for that kind of control if the argument is null.
	 * <p>
	 * When the mouse pointer passes over a control its appearance is changed to
	 * match the control's cursor.
	 * </p>
	 * 
	 * @param cursor the new cursor (or null)
	 */
	public void setCursor(final Cursor cursor) {
		this.myLabel.setCursor(cursor);
	}

	/**
	 * Sets the application defined widget data associated with the receiver to be
	 * the argument. The <em>widget data</em> is a single, unnamed field that is
	 * stored with every widget.
	 * <p>
	 * Applications may put arbitrary objects in this field. If the object stored in
	 * the widget data needs to be notified when the widget is disposed of, it is
	 * the application's responsibility to hook the Dispose event on the widget and
	 * do so.
	 * </p>
	 *
	 * @param data the widget data
	 * 
	 * @see #getData()
	 */
	public void setData(final Object data) {
		this.myLabel.setData(data);
	}

	/**
	 * Sets the application defined property of the receiver with the specified name
	 * to the given value.
	 * <p>
	 * Applications may associate arbitrary objects with the receiver in this
	 * fashion. If the objects stored in the properties need to be notified when the
	 * widget is disposed of, it is the application's responsibility to hook the
	 * Dispose event on the widget and do so.
	 * </p>
	 * 
	 * @param key   the name of the property
	 * @param value the new value for the property
	 * 
	 * @see #getData(String)
	 */
	public void setData(final String key, final Object value) {
		// The "prefix" key lives in this storage, so setting it here changes what
		// setTextWithPrefix prepends.
		this.myLabel.setData(key, value);
	}

	/**
	 * Enables or disables drag detection for the receiver.
	 *
	 * @param dragDetect the new drag detect state
	 * 
	 * @see #getDragDetect
	 */
	public void setDragDetect(final boolean dragDetect) {
		this.myLabel.setDragDetect(dragDetect);
	}

	/**
	 * Enables the receiver if the argument is <code>true</code>, and disables it
	 * otherwise.
	 * <p>
	 * A disabled control is typically not selectable from the user interface and
	 * draws with an inactive or "grayed" look.
	 * </p>
	 * 
	 * @param enabled the new enabled state
	 * 
	 * @see #getEnabled
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		// Declared by IControl, so callers holding only the interface can enable or disable the
		// label.
		this.myLabel.setEnabled(enabled);
	}

	/**
	 * Causes the receiver to have the <em>keyboard focus</em>, such that all
	 * keyboard events will be delivered to it. Focus reassignment will respect
	 * applicable platform constraints.
	 *
	 * @return <code>true</code> if the control got focus, and
	 *         <code>false</code> if it was unable to.
	 * 
	 * @see #forceFocus
	 */
	public boolean setFocus() {
		return this.myLabel.setFocus();
	}

	/**
	 * Changes the label's font by the given size increment and style.
	 * 
	 * @param fontDeltaPlus the font size increment
	 * @param style         the font style
	 * 
	 * @see #getFont
	 */
	public void setFont(final int fontDeltaPlus, final int style) {
		// Takes a size increment and a style, not a Font. This wrapper has no setFont(Font), so
		// every font change goes through the label's handling of the increment.
		this.myLabel.setFont(fontDeltaPlus, style);
	}

	/**
	 * Sets the receiver's foreground color to the color specified by the argument,
	 * or to the default system color for the control if the argument is null.
	 * 
	 * @param color the new color (or null)
	 * 
	 * @see #getForeground()
	 */
	public void setForeground(final Color color) {
		this.myLabel.setForeground(color);
	}

	/**
	 * Sets the receiver's image to the argument, which may be null indicating that
	 * no image should be displayed.
	 * 
	 * @param image the image to display on the receiver (may be null)
	 * 
	 * @see #getImage
	 */
	public void setImage(final Image image) {
		this.myLabel.setImage(image);
	}

	/**
	 * Sets the layout data associated with the receiver to the argument.
	 *
	 * @param layoutData the new layout data for the receiver.
	 * 
	 * @see #getLayoutData
	 */
	public void setLayoutData(final Object layoutData) {
		this.myLabel.setLayoutData(layoutData);
	}

	/**
	 * Sets the receiver's location to the point specified by the arguments which
	 * are relative to the receiver's parent (or its display if its parent is null).
	 * 
	 * @param x the new x coordinate for the receiver
	 * @param y the new y coordinate for the receiver
	 */
	public void setLocation(final int x, final int y) {
		this.myLabel.setLocation(x, y);
	}

	/**
	 * Sets the receiver's location to the point specified by the argument which is
	 * relative to the receiver's parent (or its display if its parent is null).
	 * 
	 * @param location the new location for the receiver
	 * 
	 * @see #setBounds(int, int, int, int)
	 */
	public void setLocation(final Point location) {
		this.myLabel.setLocation(location);
	}

	/**
	 * Sets the receiver's pop up menu to the argument. All controls may optionally
	 * have a pop up menu that is displayed when the user requests one for the
	 * control. The sequence of key strokes, button presses and/or button releases
	 * that are used to request a pop up menu is platform specific.
	 * <p>
	 * Note: Disposing of a control that has a pop up menu will dispose of the menu.
	 * To avoid this behavior, set the menu to null before the control is disposed.
	 * </p>
	 * 
	 * @param menu the new pop up menu
	 * 
	 * @see #getMenu
	 */
	public void setMenu(final Menu menu) {
		this.myLabel.setMenu(menu);
	}

	/**
	 * Changes the parent of the receiver to the argument if the underlying
	 * operating system supports reparenting.
	 *
	 * @param parent the new parent for the control.
	 * @return <code>true</code> if the parent is changed and
	 *         <code>false</code> otherwise.
	 * 
	 * @see #getParent
	 * @see #isReparentable
	 */
	public boolean setParent(final Composite parent) {
		return this.myLabel.setParent(parent);
	}

	/**
	 * If the argument is <code>false</code>, causes subsequent drawing operations
	 * in the receiver to be ignored. No drawing of any kind can occur in the
	 * control until the flag is set to true. Graphics operations that occurred
	 * while the flag was <code>false</code> are lost. When the flag is set to
	 * <code>true</code>, the entire widget is marked as needing to be redrawn.
	 * Nested calls to this method are stacked.
	 * <p>
	 * Note: This operation is a hint and may not be supported on some platforms or
	 * for some widgets.
	 * </p>
	 * 
	 * @param redraw the new redraw state
	 * 
	 * @see #redraw()
	 * @see #update()
	 */
	public void setRedraw(final boolean redraw) {
		this.myLabel.setRedraw(redraw);
	}

	/**
	 * Sets the region that defines the shape of the control. If the argument is
	 * null, the control has its default shape.
	 * 
	 * @param region the region that defines the shape of the label (or null)
	 * 
	 * @see #getRegion
	 */
	public void setRegion(final Region region) {
		this.myLabel.setRegion(region);
	}

	/**
	 * Sets the receiver's size to the point specified by the arguments.
	 * <p>
	 * Note: Attempting to set the width or height of the receiver to a negative
	 * number will cause that value to be set to zero instead.
	 * </p>
	 *
	 * @param width  the new width for the receiver
	 * @param height the new height for the receiver
	 * 
	 * @see #computeSize(int, int, boolean)
	 */
	public void setSize(final int width, final int height) {
		this.myLabel.setSize(width, height);
	}

	/**
	 * Sets the receiver's size to the point specified by the argument.
	 * <p>
	 * Note: Attempting to set the width or height of the receiver to a negative
	 * number will cause that value to be set to zero instead.
	 * </p>
	 * 
	 * @param size the new size for the receiver
	 * 
	 * @see #computeSize(int, int, boolean)
	 */
	public void setSize(final Point size) {
		this.myLabel.setSize(size);
	}

	/**
	 * Sets the receiver's text; <code>null</code> is shown as an empty string.
	 * 
	 * @param string the new text
	 */
	public void setText(final String string) {
		// Mapping null to an empty string means the label never receives null text through this
		// wrapper. The stored prefix is left alone, so a later setTextWithPrefix still uses the
		// prefix, not the text set here.
		this.myLabel.setText(string == null ? "" : string);
	}

	/**
	 * Shows the given value, preceded by the stored "prefix" data if there is one.
	 */
	public void setTextWithPrefix(final Object e) {
		// A null value is shown as an empty string, so only the prefix stays on screen. For
		// example, with prefix "Qty: ", a value of 5 shows "Qty: 5" and null shows "Qty: ".
		Object e0 = e == null ? "" : e;
		// For a non-null value this is its toString(), so any object can be passed. s is never
		// null here, which is why the label is set directly below without going through setText's
		// null mapping.
		String s = String.valueOf(e0);
		// This reads the same "prefix" key that the text constructor and setPrefix write. The
		// stored value can be any object, because setData(String, Object) is public, and the
		// concatenation below uses its string form.
		Object prefix = getData("prefix");
		// Without a prefix the value is shown alone. This is the case after the constructor that
		// takes no text, or one given a null text, until setPrefix is called.
		if (prefix != null) {
			myLabel.setText(prefix + s);
		} else {
			myLabel.setText(s);
		}
	}

	/**
	 * Sets the receiver's tool tip text to the argument, which may be null
	 * indicating that the default tool tip for the control will be shown.
	 * <p>
	 * The mnemonic indicator (character '&amp;') is not displayed in a tool tip. To
	 * display a single '&amp;' in the tool tip, the character '&amp;' can be
	 * escaped by doubling it in the string.
	 * </p>
	 * 
	 * @param string the new tool tip text (or null)
	 */
	public void setToolTipText(final String string) {
		this.myLabel.setToolTipText(string);
	}

	/**
	 * Marks the receiver as visible if the argument is <code>true</code>, and marks
	 * it invisible otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some other condition
	 * makes the receiver not visible, marking it visible may not actually cause it
	 * to be displayed.
	 * </p>
	 * 
	 * @param visible the new visibility state
	 */
	public void setVisible(final boolean visible) {
		this.myLabel.setVisible(visible);
	}

	/**
	 * Returns a point which is the result of converting the argument, which is
	 * specified in display relative coordinates, to coordinates relative to the
	 * receiver.
	 * 
	 * @param x the x coordinate of the point to be translated
	 * @param y the y coordinate of the point to be translated
	 * @return the translated coordinates
	 * 
	 * @see #toControl(Point)
	 */
	public Point toControl(final int x, final int y) {
		return this.myLabel.toControl(x, y);
	}

	/**
	 * Returns a point which is the result of converting the argument, which is
	 * specified in display relative coordinates, to coordinates relative to the
	 * receiver.
	 * 
	 * @param point the point to be translated (must not be null)
	 * @return the translated coordinates
	 * 
	 * @see #toControl(int,int)
	 */
	public Point toControl(final Point point) {
		return this.myLabel.toControl(point);
	}

	/**
	 * Returns a point which is the result of converting the argument, which is
	 * specified in coordinates relative to the receiver, to display relative
	 * coordinates.
	 * 
	 * @param x the x coordinate of the point to be translated
	 * @param y the y coordinate of the point to be translated
	 * @return the translated coordinates
	 */
	public Point toDisplay(final int x, final int y) {
		return this.myLabel.toDisplay(x, y);
	}

	/**
	 * Returns a point which is the result of converting the argument, which is
	 * specified in coordinates relative to the receiver, to display relative
	 * coordinates.
	 * 
	 * @param point the point to be translated (must not be null)
	 * @return the translated coordinates
	 */
	public Point toDisplay(final Point point) {
		return this.myLabel.toDisplay(point);
	}

	/**
	 * Returns the wrapped label's string representation.
	 */
	@Override
	public String toString() {
		return this.myLabel.toString();
	}

	/**
	 * Based on the argument, perform the indicated traversal (Arrow key, Page key,
	 * Return, Tab, etc.), returning
	 * <code>true</code> if the traversal succeeded.
	 * 
	 * @param traversal the type of traversal
	 * @return <code>true</code> if the traversal succeeded and
	 *         <code>false</code> otherwise
	 */
	public boolean traverse(final int traversal) {
		return this.myLabel.traverse(traversal);
	}

	/**
	 * Forces all outstanding paint requests for the receiver to be processed
	 * immediately.
	 * 
	 * @see #redraw()
	 * @see #redraw(int, int, int, int, boolean)
	 */
	public void update() {
		this.myLabel.update();
	}

	/**
	 * Stores the text shown before the value in {@link #setTextWithPrefix(Object)}.
	 */
	public void setPrefix(final String prefix) {
		// Replaces any prefix the constructor stored. The text already shown does not change until
		// setTextWithPrefix is called again. This is the same key that setData(String, Object)
		// writes, so setting "prefix" there has the same effect.
		setData("prefix", prefix);
	}
}
