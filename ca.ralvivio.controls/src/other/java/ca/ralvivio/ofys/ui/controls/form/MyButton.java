package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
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
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Button;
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
 * A final wrapper that holds an SWT Button rather than subclassing it. Most methods forward
 * unchanged to the wrapped button. The additions are tracking and release of the image, null-safe
 * text, a disposal-safe getSelection, and the shared standard width that follows the font.
 */
public final class MyButton
{

    /**
     * The fixed baseline that setFont scales. It is deliberately separate from
     * STANDARD_BUTTON_WIDTH so that repeated setFont calls do not compound: each call recomputes
     * from 100.0.
     */
    private static final double STANDARD_BUTTON_WIDTH_INITIAL = 100.0;

    /**
     * Public, static and mutable. The static block sets it per platform, setFont on any instance
     * overwrites it, and any caller may assign it. Code that reads it sees whatever value was last
     * written.
     */
    public static int STANDARD_BUTTON_WIDTH;

    static
    {
	// Carbon starts with a wider default of 130 against 100 elsewhere. This only lasts until the
	// first setFont call, which recomputes the width from the 100.0 baseline.
	if (UI.OS_CARBON)
	    STANDARD_BUTTON_WIDTH = 130;
	else
	    STANDARD_BUTTON_WIDTH = 100;
    }

    public static int
	    getStandardButtonHeight()
    {
	// The height stays fixed at 30 whatever font is set, unlike the width, which setFont rescales.
	return 30;
    }

    public static int
	    getStandardButtonWidth()
    {
	// Returns the current shared value, which depends on the last setFont call made on any
	// MyButton, not on this class's defaults alone.
	return STANDARD_BUTTON_WIDTH;
    }

    /**
     * Public and final, so callers can reach the button directly. Calls made through this field
     * bypass the image tracking, the null-text mapping and the font rules of this class.
     */
    public final Button myButton;

    private final FormToolkit toolkit;

    Image imageIcon;

    /**
     * Wraps a button created elsewhere. No text or font is applied, and the wrapper takes over
     * image disposal for images set through setImage.
     */
    public
	    MyButton(Button button)
    {
	this.toolkit = null;
	this.myButton = button;
	initialize();
    }

    /**
     * A null toolkit is allowed and selects the plain SWT path. Either way the toolkit is only
     * used during construction and is kept in a field afterwards.
     */
    public
	    MyButton(Composite parent, String text, int style, final FormToolkit formToolkit)
    {
	this.toolkit = formToolkit;
	if (this.toolkit != null)
	{
	    // FormToolkit.createButton creates the button and adapts it to the toolkit's look. It also
	    // skips setText when text is null, so this branch accepts a null label.
	    this.myButton = this.toolkit.createButton(parent, text, style);
	    initialize();
	}
	else
	{
	    // This branch builds a plain Button and goes through this class's setText, so a null text
	    // here gets the same null mapping.
	    this.myButton = new Button(parent, style);
	    setText(text);
	    initialize();
	}
    }

    /**
     * Creates an unlabeled plain button with no toolkit. The text stays at SWT's default until
     * setText is called.
     */
    public
	    MyButton(Composite parent, int style)
    {
	this.toolkit = null;
	this.myButton = new Button(parent, style);
	initialize();
    }

    private void
	    initialize()
    {
	// Every constructor reaches this method, so each wrapped button, including one passed in from
	// outside, gets exactly one of these listeners. It releases only the image recorded through
	// setImage. An image put on myButton directly, or via setBackgroundImage, is never tracked
	// here.
	this.myButton.addDisposeListener(new DisposeListener()
	{

	    @Override
	    public void
		    widgetDisposed(final DisposeEvent e)
	    {
		// The isDisposed check keeps an image that was already released elsewhere from going
		// through ResourceGetter.dispose a second time.
		if (MyButton.this.imageIcon != null && MyButton.this.imageIcon.isDisposed() == false)
		    ResourceGetter.dispose(MyButton.this.imageIcon);
	    }
	});
    }

    /**
     * Exposes the wrapped button as a plain Control, for layout and parent code that needs a
     * widget rather than this wrapper.
     */
    public Control
	    getControl()
    {
	return this.myButton;
    }


    /**
     * Stored only. Nothing in this class applies this color to the button; it is just returned by
     * getActiveForegroundColor. A null value means no active color has been set.
     */
    Color activeColor = null;


    public void
	    setActiveForegroundColor(Color c)
    {
	this.activeColor = c;
    }

    protected Color
	    getActiveForegroundColor()
    {
	return this.activeColor;
    }

    /**
     * The image set here is released when the button is disposed, through the listener added in
     * initialize. Setting a new image replaces the one that will be released.
     */
    public void
	    setImage(Image image)
    {
	// A live previous image that differs from the new one is passed to ResourceGetter.dispose
	// before the field is overwritten below.
	if (this.imageIcon != null && this.imageIcon != image && this.imageIcon.isDisposed() == false)
	    ResourceGetter.dispose(this.imageIcon);

	// From here on this image is the one the dispose listener hands to ResourceGetter.dispose when
	// the button goes away. Passing an image that other widgets still show ties its release to
	// this button. Passing null clears both the tracking and the button's image.
	this.imageIcon = image;
	this.myButton.setImage(image);
    }

    public void
	    setFont(Font font)
    {
	// Scale the standard button width to the font size; radio and check buttons keep their font
	FontData[] fd = font.getFontData();
	// Only the first FontData entry is read, so a font with an empty FontData array fails here
	// with an index error, and a null font fails one line earlier. The height is in points.
	double size = fd[0].getHeight();
	double standardSize = UI.OS_CARBON ? 10 : 9;
	// The ratio reduces to size / standardSize. For example, a 12-point font off Carbon gives (12
	// - 9) / 9 + 1 = 1.333, so the width becomes (int) 133.3 = 133. A 9-point font gives exactly
	// 100.
	double ratio = (size - standardSize) / standardSize + 1;
	// This writes the static shared by every MyButton, so the last setFont call on any button sets
	// the standard width for all of them. It always starts from the 100.0 baseline and not from
	// the Carbon value of 130, so on Carbon a 10-point font yields 100. The cast truncates toward
	// zero.
	STANDARD_BUTTON_WIDTH = (int) (STANDARD_BUTTON_WIDTH_INITIAL * ratio);

	// The whole style word is compared for equality, not a single bit. A button keeps its font
	// only when its style is exactly SWT.CHECK or exactly SWT.RADIO; any other bits set alongside
	// them make it take the font. The shared width above is updated in every case.
	if (this.myButton.getStyle() != SWT.CHECK && this.myButton.getStyle() != SWT.RADIO)
	    this.myButton.setFont(font);
    }

    public void
	    setText(String text)
    {
	// SWT's Button.setText rejects null with an IllegalArgumentException, so null is mapped first:
	// to a single space on Carbon and to an empty string everywhere else. Non-null text, including
	// an empty string, passes through unchanged.
	this.myButton.setText(text == null ? UI.OS_CARBON ? " " : "" : text);
    }

    /**
     * @see org.eclipse.swt.widgets.Button#addSelectionListener(org.eclipse.swt.events.SelectionListener)
     */
    public void
	    addSelectionListener(final SelectionListener sl)
    {
	this.myButton.addSelectionListener(sl);
    }

    /**
     * @see org.eclipse.swt.widgets.Button#setSelection(boolean)
     */
    public void
	    setSelection(final boolean val)
    {
	this.myButton.setSelection(val);
    }

    /**
     * @see org.eclipse.swt.widgets.Button#getSelection()
     */
    public boolean
	    getSelection()
    {
	// After the button is disposed this reports false instead of raising the SWT "widget is
	// disposed" exception. The other forwarding methods in this class have no such guard and throw
	// once the button is gone.
	return this.myButton.isDisposed() ? false : this.myButton.getSelection();
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addControlListener(org.eclipse.swt.events.ControlListener)
     */
    public void
	    addControlListener(ControlListener listener)
    {
	this.myButton.addControlListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Widget#addDisposeListener(org.eclipse.swt.events.DisposeListener)
     */
    public void
	    addDisposeListener(DisposeListener listener)
    {
	this.myButton.addDisposeListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addDragDetectListener(org.eclipse.swt.events.DragDetectListener)
     */
    public void
	    addDragDetectListener(DragDetectListener listener)
    {
	this.myButton.addDragDetectListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addFocusListener(org.eclipse.swt.events.FocusListener)
     */
    public void
	    addFocusListener(FocusListener listener)
    {
	this.myButton.addFocusListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addHelpListener(org.eclipse.swt.events.HelpListener)
     */
    public void
	    addHelpListener(HelpListener listener)
    {
	this.myButton.addHelpListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addKeyListener(org.eclipse.swt.events.KeyListener)
     */
    public void
	    addKeyListener(KeyListener listener)
    {
	this.myButton.addKeyListener(listener);
    }

    /**
     * @param eventType
     * @param listener
     * @see org.eclipse.swt.widgets.Widget#addListener(int,
     *      org.eclipse.swt.widgets.Listener)
     */
    public void
	    addListener(int eventType,
			Listener listener)
    {
	this.myButton.addListener(eventType, listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addMenuDetectListener(org.eclipse.swt.events.MenuDetectListener)
     */
    public void
	    addMenuDetectListener(MenuDetectListener listener)
    {
	this.myButton.addMenuDetectListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addMouseListener(org.eclipse.swt.events.MouseListener)
     */
    public void
	    addMouseListener(MouseListener listener)
    {
	this.myButton.addMouseListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addMouseMoveListener(org.eclipse.swt.events.MouseMoveListener)
     */
    public void
	    addMouseMoveListener(MouseMoveListener listener)
    {
	this.myButton.addMouseMoveListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addMouseTrackListener(org.eclipse.swt.events.MouseTrackListener)
     */
    public void
	    addMouseTrackListener(MouseTrackListener listener)
    {
	this.myButton.addMouseTrackListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addMouseWheelListener(org.eclipse.swt.events.MouseWheelListener)
     */
    public void
	    addMouseWheelListener(MouseWheelListener listener)
    {
	this.myButton.addMouseWheelListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addPaintListener(org.eclipse.swt.events.PaintListener)
     */
    public void
	    addPaintListener(PaintListener listener)
    {
	this.myButton.addPaintListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#addTraverseListener(org.eclipse.swt.events.TraverseListener)
     */
    public void
	    addTraverseListener(TraverseListener listener)
    {
	this.myButton.addTraverseListener(listener);
    }

    /**
     * @param hint
     * @param hint2
     * @param changed
     * @return
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
     */
    public Point
	    computeSize(int hint,
			int hint2,
			boolean changed)
    {
	return this.myButton.computeSize(hint, hint2, changed);
    }

    /**
     * @param hint2
     * @param hint
     * @return
     * @see org.eclipse.swt.widgets.Control#computeSize(int, int)
     */
    public Point
	    computeSize(int hint,
			int hint2)
    {
	return this.myButton.computeSize(hint, hint2);
    }

    /**
     *
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    public void
	    dispose()
    {
	// Disposing the button fires the listener added in initialize, which releases the tracked
	// image. Listeners added through addDisposeListener run on the same event.
	this.myButton.dispose();
    }

    /**
     * @param e
     * @return
     * @see org.eclipse.swt.widgets.Control#dragDetect(org.eclipse.swt.widgets.Event)
     */
    public boolean
	    dragDetect(Event e)
    {
	return this.myButton.dragDetect(e);
    }

    /**
     * @param e
     * @return
     * @see org.eclipse.swt.widgets.Control#dragDetect(org.eclipse.swt.events.MouseEvent)
     */
    public boolean
	    dragDetect(MouseEvent e)
    {
	return this.myButton.dragDetect(e);
    }

    /**
     * @param obj
     * @return
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean
	    equals(Object obj)
    {
	// Returns true for this wrapper itself, and otherwise compares the wrapped button against obj,
	// so this also returns true when obj is the wrapped Button itself. hashCode is not overridden
	// and still comes from Object.
	return obj == this || this.myButton.equals(obj);
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#forceFocus()
     */
    public boolean
	    forceFocus()
    {
	return this.myButton.forceFocus();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getAccessible()
     */
    public Accessible
	    getAccessible()
    {
	return this.myButton.getAccessible();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Button#getAlignment()
     */
    public int
	    getAlignment()
    {
	return this.myButton.getAlignment();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getBackground()
     */
    public Color
	    getBackground()
    {
	return this.myButton.getBackground();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getBackgroundImage()
     */
    public Image
	    getBackgroundImage()
    {
	return this.myButton.getBackgroundImage();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getBorderWidth()
     */
    public int
	    getBorderWidth()
    {
	return this.myButton.getBorderWidth();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getBounds()
     */
    public Rectangle
	    getBounds()
    {
	return this.myButton.getBounds();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getCursor()
     */
    public Cursor
	    getCursor()
    {
	return this.myButton.getCursor();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Widget#getData()
     */
    public Object
	    getData()
    {
	return this.myButton.getData();
    }

    /**
     * @param name
     * @return
     * @see org.eclipse.swt.widgets.Widget#getData(java.lang.String)
     */
    public Object
	    getData(String name)
    {
	return this.myButton.getData(name);
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Widget#getDisplay()
     */
    public Display
	    getDisplay()
    {
	return this.myButton.getDisplay();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getDragDetect()
     */
    public boolean
	    getDragDetect()
    {
	return this.myButton.getDragDetect();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getEnabled()
     */
    public boolean
	    getEnabled()
    {
	return this.myButton.getEnabled();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getFont()
     */
    public Font
	    getFont()
    {
	return this.myButton.getFont();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getForeground()
     */
    public Color
	    getForeground()
    {
	return this.myButton.getForeground();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Button#getGrayed()
     */
    public boolean
	    getGrayed()
    {
	return this.myButton.getGrayed();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Button#getImage()
     */
    public Image
	    getImage()
    {
	return this.myButton.getImage();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getLayoutData()
     */
    public Object
	    getLayoutData()
    {
	return this.myButton.getLayoutData();
    }

    /**
     * @param eventType
     * @return
     * @see org.eclipse.swt.widgets.Widget#getListeners(int)
     */
    public Listener[]
	    getListeners(int eventType)
    {
	return this.myButton.getListeners(eventType);
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getLocation()
     */
    public Point
	    getLocation()
    {
	return this.myButton.getLocation();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getMenu()
     */
    public Menu
	    getMenu()
    {
	return this.myButton.getMenu();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getMonitor()
     */
    public Monitor
	    getMonitor()
    {
	return this.myButton.getMonitor();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getParent()
     */
    public Composite
	    getParent()
    {
	return this.myButton.getParent();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getRegion()
     */
    public Region
	    getRegion()
    {
	return this.myButton.getRegion();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getShell()
     */
    public Shell
	    getShell()
    {
	return this.myButton.getShell();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getSize()
     */
    public Point
	    getSize()
    {
	return this.myButton.getSize();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Widget#getStyle()
     */
    public int
	    getStyle()
    {
	return this.myButton.getStyle();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Button#getText()
     */
    public String
	    getText()
    {
	return this.myButton.getText();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getToolTipText()
     */
    public String
	    getToolTipText()
    {
	return this.myButton.getToolTipText();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#getVisible()
     */
    public boolean
	    getVisible()
    {
	return this.myButton.getVisible();
    }

    /**
     * @param handle
     * @param data
     * @see org.eclipse.swt.widgets.Control#internal_dispose_GC(int,
     *      org.eclipse.swt.graphics.GCData)
     */
    public void
	    internal_dispose_GC(int handle,
			GCData data)
    {
	this.myButton.internal_dispose_GC(handle, data);
    }

    /**
     * @param data
     * @return
     * @see org.eclipse.swt.widgets.Control#internal_new_GC(org.eclipse.swt.graphics.GCData)
     */
    public int
	    internal_new_GC(GCData data)
    {
	return (int) this.myButton.internal_new_GC(data);
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Widget#isDisposed()
     */
    public boolean
	    isDisposed()
    {
	return this.myButton.isDisposed();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#isEnabled()
     */
    public boolean
	    isEnabled()
    {
	return this.myButton.isEnabled();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#isFocusControl()
     */
    public boolean
	    isFocusControl()
    {
	return this.myButton.isFocusControl();
    }

    /**
     * @param eventType
     * @return
     * @see org.eclipse.swt.widgets.Widget#isListening(int)
     */
    public boolean
	    isListening(int eventType)
    {
	return this.myButton.isListening(eventType);
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#isReparentable()
     */
    public boolean
	    isReparentable()
    {
	return this.myButton.isReparentable();
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#isVisible()
     */
    public boolean
	    isVisible()
    {
	return this.myButton.isVisible();
    }

    /**
     * @param control
     * @see org.eclipse.swt.widgets.Control#moveAbove(org.eclipse.swt.widgets.Control)
     */
    public void
	    moveAbove(Control control)
    {
	this.myButton.moveAbove(control);
    }

    /**
     * @param control
     * @see org.eclipse.swt.widgets.Control#moveBelow(org.eclipse.swt.widgets.Control)
     */
    public void
	    moveBelow(Control control)
    {
	this.myButton.moveBelow(control);
    }

    /**
     * @param eventType
     * @param event
     * @see org.eclipse.swt.widgets.Widget#notifyListeners(int,
     *      org.eclipse.swt.widgets.Event)
     */
    public void
	    notifyListeners(int eventType,
			Event event)
    {
	this.myButton.notifyListeners(eventType, event);
    }

    /**
     * @see org.eclipse.swt.widgets.Control#pack()
     */
    public void
	    pack()
    {
	this.myButton.pack();
    }

    /**
     * @param changed
     * @see org.eclipse.swt.widgets.Control#pack(boolean)
     */
    public void
	    pack(boolean changed)
    {
	this.myButton.pack(changed);
    }

    /**
     * @param gc
     * @return
     * @see org.eclipse.swt.widgets.Control#print(org.eclipse.swt.graphics.GC)
     */
    public boolean
	    print(GC gc)
    {
	return this.myButton.print(gc);
    }

    /**
     * @see org.eclipse.swt.widgets.Control#redraw()
     */
    public void
	    redraw()
    {
	this.myButton.redraw();
    }

    /**
     * @param all
     * @param height
     * @param width
     * @param y
     * @param x
     * @see org.eclipse.swt.widgets.Control#redraw(int, int, int, int, boolean)
     */
    public void
	    redraw(int x,
			int y,
			int width,
			int height,
			boolean all)
    {
	this.myButton.redraw(x, y, width, height, all);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeControlListener(org.eclipse.swt.events.ControlListener)
     */
    public void
	    removeControlListener(ControlListener listener)
    {
	this.myButton.removeControlListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Widget#removeDisposeListener(org.eclipse.swt.events.DisposeListener)
     */
    public void
	    removeDisposeListener(DisposeListener listener)
    {
	this.myButton.removeDisposeListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeDragDetectListener(org.eclipse.swt.events.DragDetectListener)
     */
    public void
	    removeDragDetectListener(DragDetectListener listener)
    {
	this.myButton.removeDragDetectListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeFocusListener(org.eclipse.swt.events.FocusListener)
     */
    public void
	    removeFocusListener(FocusListener listener)
    {
	this.myButton.removeFocusListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeHelpListener(org.eclipse.swt.events.HelpListener)
     */
    public void
	    removeHelpListener(HelpListener listener)
    {
	this.myButton.removeHelpListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeKeyListener(org.eclipse.swt.events.KeyListener)
     */
    public void
	    removeKeyListener(KeyListener listener)
    {
	this.myButton.removeKeyListener(listener);
    }

    /**
     * @param eventType
     * @param listener
     * @see org.eclipse.swt.widgets.Widget#removeListener(int,
     *      org.eclipse.swt.widgets.Listener)
     */
    public void
	    removeListener(int eventType,
			Listener listener)
    {
	this.myButton.removeListener(eventType, listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeMenuDetectListener(org.eclipse.swt.events.MenuDetectListener)
     */
    public void
	    removeMenuDetectListener(MenuDetectListener listener)
    {
	this.myButton.removeMenuDetectListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeMouseListener(org.eclipse.swt.events.MouseListener)
     */
    public void
	    removeMouseListener(MouseListener listener)
    {
	this.myButton.removeMouseListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeMouseMoveListener(org.eclipse.swt.events.MouseMoveListener)
     */
    public void
	    removeMouseMoveListener(MouseMoveListener listener)
    {
	this.myButton.removeMouseMoveListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeMouseTrackListener(org.eclipse.swt.events.MouseTrackListener)
     */
    public void
	    removeMouseTrackListener(MouseTrackListener listener)
    {
	this.myButton.removeMouseTrackListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeMouseWheelListener(org.eclipse.swt.events.MouseWheelListener)
     */
    public void
	    removeMouseWheelListener(MouseWheelListener listener)
    {
	this.myButton.removeMouseWheelListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removePaintListener(org.eclipse.swt.events.PaintListener)
     */
    public void
	    removePaintListener(PaintListener listener)
    {
	this.myButton.removePaintListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Button#removeSelectionListener(org.eclipse.swt.events.SelectionListener)
     */
    public void
	    removeSelectionListener(SelectionListener listener)
    {
	this.myButton.removeSelectionListener(listener);
    }

    /**
     * @param listener
     * @see org.eclipse.swt.widgets.Control#removeTraverseListener(org.eclipse.swt.events.TraverseListener)
     */
    public void
	    removeTraverseListener(TraverseListener listener)
    {
	this.myButton.removeTraverseListener(listener);
    }

    /**
     * @param alignment
     * @see org.eclipse.swt.widgets.Button#setAlignment(int)
     */
    public void
	    setAlignment(int alignment)
    {
	this.myButton.setAlignment(alignment);
    }

    /**
     * @param color
     * @see org.eclipse.swt.widgets.Control#setBackground(org.eclipse.swt.graphics.Color)
     */
    public void
	    setBackground(Color color)
    {
	this.myButton.setBackground(color);
    }

    /**
     * @param image
     * @see org.eclipse.swt.widgets.Control#setBackgroundImage(org.eclipse.swt.graphics.Image)
     */
    public void
	    setBackgroundImage(Image image)
    {
	this.myButton.setBackgroundImage(image);
    }

    /**
     * @param height
     * @param width
     * @param y
     * @param x
     * @see org.eclipse.swt.widgets.Control#setBounds(int, int, int, int)
     */
    public void
	    setBounds(int x,
			int y,
			int width,
			int height)
    {
	this.myButton.setBounds(x, y, width, height);
    }

    /**
     * @param rect
     * @see org.eclipse.swt.widgets.Control#setBounds(org.eclipse.swt.graphics.Rectangle)
     */
    public void
	    setBounds(Rectangle rect)
    {
	this.myButton.setBounds(rect);
    }

    /**
     * @param capture
     * @see org.eclipse.swt.widgets.Control#setCapture(boolean)
     */
    public void
	    setCapture(boolean capture)
    {
	this.myButton.setCapture(capture);
    }

    /**
     * @param cursor
     * @see org.eclipse.swt.widgets.Control#setCursor(org.eclipse.swt.graphics.Cursor)
     */
    public void
	    setCursor(Cursor cursor)
    {
	this.myButton.setCursor(cursor);
    }

    /**
     * @param data
     * @see org.eclipse.swt.widgets.Widget#setData(java.lang.Object)
     */
    public void
	    setData(Object data)
    {
	this.myButton.setData(data);
    }

    /**
     * @param key
     * @param value
     * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String,
     *      java.lang.Object)
     */
    public void
	    setData(String key,
			Object value)
    {
	this.myButton.setData(key, value);
    }

    /**
     * @param dragDetect
     * @see org.eclipse.swt.widgets.Control#setDragDetect(boolean)
     */
    public void
	    setDragDetect(boolean dragDetect)
    {
	this.myButton.setDragDetect(dragDetect);
    }

    /**
     * @param enabled
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    public void
	    setEnabled(boolean enabled)
    {
	this.myButton.setEnabled(enabled);
    }

    /**
     * @return
     * @see org.eclipse.swt.widgets.Control#setFocus()
     */
    public boolean
	    setFocus()
    {
	return this.myButton.setFocus();
    }

    /**
     * @param color
     * @see org.eclipse.swt.widgets.Control#setForeground(org.eclipse.swt.graphics.Color)
     */
    public void
	    setForeground(Color color)
    {
	this.myButton.setForeground(color);
    }

    /**
     * @param grayed
     * @see org.eclipse.swt.widgets.Button#setGrayed(boolean)
     */
    public void
	    setGrayed(boolean grayed)
    {
	this.myButton.setGrayed(grayed);
    }

    /**
     * @param layoutData
     * @see org.eclipse.swt.widgets.Control#setLayoutData(java.lang.Object)
     */
    public void
	    setLayoutData(Object layoutData)
    {
	this.myButton.setLayoutData(layoutData);
    }

    /**
     * @param y
     * @param x
     * @see org.eclipse.swt.widgets.Control#setLocation(int, int)
     */
    public void
	    setLocation(int x,
			int y)
    {
	this.myButton.setLocation(x, y);
    }

    /**
     * @param location
     * @see org.eclipse.swt.widgets.Control#setLocation(org.eclipse.swt.graphics.Point)
     */
    public void
	    setLocation(Point location)
    {
	this.myButton.setLocation(location);
    }

    /**
     * @param menu
     * @see org.eclipse.swt.widgets.Control#setMenu(org.eclipse.swt.widgets.Menu)
     */
    public void
	    setMenu(Menu menu)
    {
	this.myButton.setMenu(menu);
    }

    /**
     * @param parent
     * @return
     * @see org.eclipse.swt.widgets.Control#setParent(org.eclipse.swt.widgets.Composite)
     */
    public boolean
	    setParent(Composite parent)
    {
	return this.myButton.setParent(parent);
    }

    /**
     * @param redraw
     * @see org.eclipse.swt.widgets.Control#setRedraw(boolean)
     */
    public void
	    setRedraw(boolean redraw)
    {
	this.myButton.setRedraw(redraw);
    }

    /**
     * @param region
     * @see org.eclipse.swt.widgets.Control#setRegion(org.eclipse.swt.graphics.Region)
     */
    public void
	    setRegion(Region region)
    {
	this.myButton.setRegion(region);
    }

    /**
     * @param height
     * @param width
     * @see org.eclipse.swt.widgets.Control#setSize(int, int)
     */
    public void
	    setSize(int width,
			int height)
    {
	this.myButton.setSize(width, height);
    }

    /**
     * @param size
     * @see org.eclipse.swt.widgets.Control#setSize(org.eclipse.swt.graphics.Point)
     */
    public void
	    setSize(Point size)
    {
	this.myButton.setSize(size);
    }

    /**
     * @param string
     * @see org.eclipse.swt.widgets.Control#setToolTipText(java.lang.String)
     */
    public void
	    setToolTipText(String string)
    {
	this.myButton.setToolTipText(string);
    }

    /**
     * @param visible
     * @see org.eclipse.swt.widgets.Control#setVisible(boolean)
     */
    public void
	    setVisible(boolean visible)
    {
	this.myButton.setVisible(visible);
    }

    /**
     * @param y
     * @param x
     * @return
     * @see org.eclipse.swt.widgets.Control#toControl(int, int)
     */
    public Point
	    toControl(int x,
			int y)
    {
	return this.myButton.toControl(x, y);
    }

    /**
     * @param point
     * @return
     * @see org.eclipse.swt.widgets.Control#toControl(org.eclipse.swt.graphics.Point)
     */
    public Point
	    toControl(Point point)
    {
	return this.myButton.toControl(point);
    }

    /**
     * @param y
     * @param x
     * @return
     * @see org.eclipse.swt.widgets.Control#toDisplay(int, int)
     */
    public Point
	    toDisplay(int x,
			int y)
    {
	return this.myButton.toDisplay(x, y);
    }

    /**
     * @param point
     * @return
     * @see org.eclipse.swt.widgets.Control#toDisplay(org.eclipse.swt.graphics.Point)
     */
    public Point
	    toDisplay(Point point)
    {
	return this.myButton.toDisplay(point);
    }

    /**
     * @param traversal
     * @return
     * @see org.eclipse.swt.widgets.Control#traverse(int)
     */
    public boolean
	    traverse(int traversal)
    {
	return this.myButton.traverse(traversal);
    }

    /**
     *
     * @see org.eclipse.swt.widgets.Control#update()
     */
    public void
	    update()
    {
	this.myButton.update();
    }
}
