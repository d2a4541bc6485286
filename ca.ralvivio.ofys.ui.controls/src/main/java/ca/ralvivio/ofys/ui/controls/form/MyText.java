/*
 * Wraps an SWT text field (a FontAwareText) behind the IControl interface. Almost every widget
 * call is forwarded straight to it, and a few behaviours are added on top. On creation the field
 * selects all its text when focused, lets Tab move focus onward, records whether any key went
 * through it, and trims its text back to the text limit after each change. Text set from code goes
 * through one private setText path that skips identical text and clears the key flag. With a form
 * toolkit the field gets the toolkit border and background, and setEnabled swaps in a disabled
 * background colour.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareText;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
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
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MyText implements IControl {
	/**
	 * Base from which setFont(Font) scales the shared width; a font at the standard size gives
	 * exactly this value.
	 */
	private static final double STANDARD_BUTTON_WIDTH_INITIAL = 100;
	/**
	 * Static, so it is shared by every instance: set by the static block, then overwritten by each
	 * setFont(Font) call on any instance, so its value follows the last font set anywhere.
	 */
	private static int STANDARD_BUTTON_WIDTH ;   // 100 pour 9 et 130 pour 10
	
	static {
		// Carbon starts at 130 and other platforms at 100; setFont(Font) later recomputes from 100
		// on every platform.
		if (UI.OS_CARBON) {
			STANDARD_BUTTON_WIDTH = 130;
		}
		else {
			STANDARD_BUTTON_WIDTH = 100;
		}
	}

	/**
	 * Returns the current shared width, which reflects the most recent setFont(Font) on any
	 * instance, not necessarily this one's font.
	 */
	public static int getStandardButtonWidth() {
		return STANDARD_BUTTON_WIDTH;
	}

	/**
	 * The wrapped widget; every delegating method acts on it, and equals, hashCode and toString
	 * use it as the identity of this wrapper.
	 */
	private final FontAwareText myText;
	/**
	 * Null when no toolkit was given; setEnabled then changes only the enabled state and leaves
	 * the background alone.
	 */
	private final FormToolkit toolkit;
	/**
	 * Background to restore when the field is re-enabled; taken in initialize and replaced by each
	 * setBackground call.
	 */
	private Color backgroundColor;
	/**
	 * Set to true by any key press or release in the field; only the private setText clears it,
	 * and only when the text really changes.
	 */
	private boolean isEventFromKey;

	/**
	 * Delegates with an empty message, which is passed on to setMessage; a null toolkit gives a
	 * plain field.
	 */
	public MyText(Composite composite, int style, FormToolkit toolkit) {
		this(composite, "", style, toolkit);
	}

	public MyText(Composite composite, String message, int style,
			FormToolkit toolkit) {
		// Without a toolkit the style is used as given; with one, the toolkit's border style is
		// ORed into it and the toolkit background applied.
		if (toolkit == null) {
			this.myText = new FontAwareText(composite, style);
		}
		else {
			this.myText = new FontAwareText(composite, style
					| toolkit.getBorderStyle());
			// Applied before initialize runs, so the saved backgroundColor is the toolkit colour,
			// and setEnabled(true) later restores it.
			myText.setBackground(toolkit.getColors().getBackground());
		}
		// A null message leaves the widget's message unset, while the empty string from the first
		// constructor is passed through.
		if (message != null) {
			myText.setMessage(message);
		}
		this.toolkit = toolkit;
		initialize();
	}

	/**
	 * Shorthand with style 0 and no message.
	 */
	public MyText(Composite parent, FormToolkit toolkit) {
		this(parent, null, 0, toolkit);
	}

	public MyText(Composite composite, FormToolkit toolkit, int style) {
		this(composite, null, style, toolkit);
	}

	/**
	 * Plain field without toolkit or message; it sets the final fields itself and then runs the
	 * same initialize as the other constructors.
	 */
	public MyText(Composite composite, int style) {
		this.toolkit = null;
		this.myText = new FontAwareText(composite, style);
		initialize();
	}

	/**
	 * Needs myText to exist, since it reads its background and hooks listeners onto it; every
	 * constructor ends with this call.
	 */
	private void initialize() {
		this.backgroundColor = getBackground();
		// Selecting everything on focus lets the user replace the whole value simply by typing.
		myText.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				myText.selectAll();
			}
		});
		myText.addTraverseListener(new TraverseListener() {

			public void keyTraversed(TraverseEvent e) {
				// Setting doit for TAB_NEXT makes SWT carry out the traversal even where the
				// widget would otherwise keep the Tab key, as in a multi-line field; other
				// traversals keep the decision SWT made.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
					e.doit = true;
				}
			}

		});
		// Both press and release set the flag; nothing in this listener ever clears it.
		myText.addKeyListener(new KeyListener() {

			public void keyReleased(KeyEvent e) {
				isEventFromKey = true;
			}

			public void keyPressed(KeyEvent e) {
				isEventFromKey = true;
			}

		});
		myText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Enforces the limit after the change: a limit of -1 is skipped, otherwise text
				// longer than the limit is cut to its first textLimit characters. With limit 5,
				// "abcdefg" becomes "abcde". The setText call fires this listener again, which
				// then finds the length within the limit and stops.
				int textLimit = ((Text) e.widget).getTextLimit();
				if (textLimit != -1
						&& ((Text) e.widget).getText().length() > textLimit) {
					((Text) e.widget).setText(((Text) e.widget).getText()
							.substring(0, textLimit));
				}
			}

		});
	}

	@Override
	public Control getControl() {
		// Returns the raw widget; changes made on it directly, such as its own setText, bypass the
		// key-flag handling and stored background kept here.
		return myText;
	}

	public void setFont(Font font) {
		// Only the first FontData entry is read; its height in points drives the width scaling.
		FontData fd[] = font.getFontData();
		double size = fd[0].getHeight();
		double standardSize = UI.OS_CARBON ? 10 : 9;
		// The ratio equals size divided by the standard size. Off Carbon an 11-point font gives 1
		// + 2/9 ≈ 1.222, so the width becomes (int) 122.2 = 122, and a 9-point font gives 100. On
		// Carbon a 10-point font also gives 100.
		double ratio = 1 + ((size - standardSize) / standardSize);
		STANDARD_BUTTON_WIDTH = (int)(STANDARD_BUTTON_WIDTH_INITIAL * ratio);
		
		// Compares the whole style value rather than testing single bits, so a style with other
		// bits also set still gets the font; the shared width above is updated in every case.
		if (myText.getStyle() == 32 || myText.getStyle() == 16) {
			// On ne fait rien
		}
		else {
			myText.setFont(font);
		}
	}

	public void addControlListener(ControlListener listener) {
		myText.addControlListener(listener);
	}

	public void addDisposeListener(DisposeListener listener) {
		myText.addDisposeListener(listener);
	}

	public void addDragDetectListener(DragDetectListener listener) {
		myText.addDragDetectListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		myText.addFocusListener(listener);
	}

	public void addHelpListener(HelpListener listener) {
		myText.addHelpListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		myText.addKeyListener(listener);
	}

	public void addListener(int eventType, Listener listener) {
		myText.addListener(eventType, listener);
	}

	public void addMenuDetectListener(MenuDetectListener listener) {
		myText.addMenuDetectListener(listener);
	}

	public void addModifyListener(ModifyListener listener) {
		myText.addModifyListener(listener);
	}

	public void addMouseListener(MouseListener listener) {
		myText.addMouseListener(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener) {
		myText.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener) {
		myText.addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(MouseWheelListener listener) {
		myText.addMouseWheelListener(listener);
	}

	public void addPaintListener(PaintListener listener) {
		myText.addPaintListener(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		myText.addSelectionListener(listener);
	}

	public void addTraverseListener(TraverseListener listener) {
		myText.addTraverseListener(listener);
	}

	public void addVerifyListener(VerifyListener listener) {
		myText.addVerifyListener(listener);
	}

	public void append(String string) {
		myText.append(string);
	}

	public void clearSelection() {
		myText.clearSelection();
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		return myText.computeSize(wHint, hHint, changed);
	}

	public Point computeSize(int wHint, int hHint) {
		return myText.computeSize(wHint, hHint);
	}

	public Rectangle computeTrim(int x, int y, int width, int height) {
		return myText.computeTrim(x, y, width, height);
	}

	public void copy() {
		myText.copy();
	}

	public void cut() {
		myText.cut();
	}

	public void dispose() {
		myText.dispose();
	}

	public boolean dragDetect(Event event) {
		return myText.dragDetect(event);
	}

	public boolean dragDetect(MouseEvent event) {
		return myText.dragDetect(event);
	}

	@Override
	public boolean equals(Object obj) {
		// Unwraps another MyText, so two wrappers around the same widget are equal, and a wrapper
		// compared with its own bare widget is equal too.
		if (obj instanceof MyText) {
			obj = ((MyText) obj).myText;
		}
		return myText.equals(obj);
	}

	public boolean forceFocus() {
		return myText.forceFocus();
	}

	public Accessible getAccessible() {
		return myText.getAccessible();
	}

	public Color getBackground() {
		// Returns the widget's current colour, which while disabled with a toolkit is the disabled
		// colour rather than the saved backgroundColor.
		return myText.getBackground();
	}

	public Image getBackgroundImage() {
		return myText.getBackgroundImage();
	}

	public int getBorderWidth() {
		return myText.getBorderWidth();
	}

	public Rectangle getBounds() {
		return myText.getBounds();
	}

	public int getCaretLineNumber() {
		return myText.getCaretLineNumber();
	}

	public Point getCaretLocation() {
		return myText.getCaretLocation();
	}

	public int getCaretPosition() {
		return myText.getCaretPosition();
	}

	public int getCharCount() {
		return myText.getCharCount();
	}

	public Rectangle getClientArea() {
		return myText.getClientArea();
	}

	public Cursor getCursor() {
		return myText.getCursor();
	}

	public Object getData() {
		return myText.getData();
	}

	public Object getData(String key) {
		return myText.getData(key);
	}

	public Display getDisplay() {
		return myText.getDisplay();
	}

	public boolean getDoubleClickEnabled() {
		return myText.getDoubleClickEnabled();
	}

	public boolean getDragDetect() {
		return myText.getDragDetect();
	}

	public char getEchoChar() {
		return myText.getEchoChar();
	}

	public boolean getEditable() {
		return myText.getEditable();
	}

	public boolean getEnabled() {
		return myText.getEnabled();
	}

	public Font getFont() {
		return myText.getFont();
	}

	public Color getForeground() {
		return myText.getForeground();
	}

	public ScrollBar getHorizontalBar() {
		return myText.getHorizontalBar();
	}

	public Object getLayoutData() {
		return myText.getLayoutData();
	}

	public int getLineCount() {
		return myText.getLineCount();
	}

	public String getLineDelimiter() {
		return myText.getLineDelimiter();
	}

	public int getLineHeight() {
		return myText.getLineHeight();
	}

	public Listener[] getListeners(int eventType) {
		return myText.getListeners(eventType);
	}

	public Point getLocation() {
		return myText.getLocation();
	}

	public Menu getMenu() {
		return myText.getMenu();
	}

	public String getMessage() {
		return myText.getMessage();
	}

	public Monitor getMonitor() {
		return myText.getMonitor();
	}

	public int getOrientation() {
		return myText.getOrientation();
	}

	public Composite getParent() {
		return myText.getParent();
	}

	public Region getRegion() {
		return myText.getRegion();
	}

	public Point getSelection() {
		return myText.getSelection();
	}

	public int getSelectionCount() {
		return myText.getSelectionCount();
	}

	public String getSelectionText() {
		return myText.getSelectionText();
	}

	public Shell getShell() {
		return myText.getShell();
	}

	public Point getSize() {
		return myText.getSize();
	}

	public int getStyle() {
		return myText.getStyle();
	}

	public int getTabs() {
		return myText.getTabs();
	}

	public String getText() {
		return myText.getText();
	}

	public String getText(int start, int end) {
		return myText.getText(start, end);
	}

	public int getTextLimit() {
		return myText.getTextLimit();
	}

	public String getToolTipText() {
		return myText.getToolTipText();
	}

	public int getTopIndex() {
		return myText.getTopIndex();
	}

	public int getTopPixel() {
		return myText.getTopPixel();
	}

	public ScrollBar getVerticalBar() {
		return myText.getVerticalBar();
	}

	public boolean getVisible() {
		return myText.getVisible();
	}

	@Override
	public int hashCode() {
		return myText.hashCode();
	}

	public void insert(String string) {
		myText.insert(string);
	}

	public boolean isDisposed() {
		return myText.isDisposed();
	}

	public boolean isEnabled() {
		return myText.isEnabled();
	}

	public boolean isFocusControl() {
		return myText.isFocusControl();
	}

	public boolean isListening(int eventType) {
		return myText.isListening(eventType);
	}

	public boolean isReparentable() {
		return myText.isReparentable();
	}

	public boolean isVisible() {
		return myText.isVisible();
	}

	public void moveAbove(Control control) {
		myText.moveAbove(control);
	}

	public void moveBelow(Control control) {
		myText.moveBelow(control);
	}

	public void notifyListeners(int eventType, Event event) {
		myText.notifyListeners(eventType, event);
	}

	public void pack() {
		myText.pack();
	}

	public void pack(boolean changed) {
		myText.pack(changed);
	}

	public void paste() {
		myText.paste();
	}

	public boolean print(GC gc) {
		return myText.print(gc);
	}

	public void redraw() {
		myText.redraw();
	}

	public void redraw(int x, int y, int width, int height, boolean all) {
		myText.redraw(x, y, width, height, all);
	}

	public void removeControlListener(ControlListener listener) {
		myText.removeControlListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener) {
		myText.removeDisposeListener(listener);
	}

	public void removeDragDetectListener(DragDetectListener listener) {
		myText.removeDragDetectListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		myText.removeFocusListener(listener);
	}

	public void removeHelpListener(HelpListener listener) {
		myText.removeHelpListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		myText.removeKeyListener(listener);
	}

	public void removeListener(int eventType, Listener listener) {
		myText.removeListener(eventType, listener);
	}

	public void removeMenuDetectListener(MenuDetectListener listener) {
		myText.removeMenuDetectListener(listener);
	}

	public void removeModifyListener(ModifyListener listener) {
		myText.removeModifyListener(listener);
	}

	public void removeMouseListener(MouseListener listener) {
		myText.removeMouseListener(listener);
	}

	public void removeMouseMoveListener(MouseMoveListener listener) {
		myText.removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(MouseTrackListener listener) {
		myText.removeMouseTrackListener(listener);
	}

	public void removeMouseWheelListener(MouseWheelListener listener) {
		myText.removeMouseWheelListener(listener);
	}

	public void removePaintListener(PaintListener listener) {
		myText.removePaintListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		myText.removeSelectionListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener) {
		myText.removeTraverseListener(listener);
	}

	public void removeVerifyListener(VerifyListener listener) {
		myText.removeVerifyListener(listener);
	}

	public void selectAll() {
		myText.selectAll();
	}

	public void setBackground(Color color) {
		myText.setBackground(color);
		// Also recorded so a later setEnabled(true) restores it; if called while disabled with a
		// toolkit, the colour shows at once and is kept on re-enable.
		backgroundColor = color;
	}

	public void setBackgroundImage(Image backgroundImage) {
		myText.setBackgroundImage(backgroundImage);
	}

	public void setBounds(int x, int y, int width, int height) {
		myText.setBounds(x, y, width, height);
	}

	public void setBounds(Rectangle rect) {
		myText.setBounds(rect);
	}

	public void setCapture(boolean capture) {
		myText.setCapture(capture);
	}

	public void setCursor(Cursor cursor) {
		myText.setCursor(cursor);
	}

	public void setData(Object data) {
		myText.setData(data);
	}

	public void setData(String key, Object value) {
		myText.setData(key, value);
	}

	public void setDoubleClickEnabled(boolean doubleClick) {
		myText.setDoubleClickEnabled(doubleClick);
	}

	public void setDragDetect(boolean dragDetect) {
		myText.setDragDetect(dragDetect);
	}

	public void setEchoChar(char echo) {
		myText.setEchoChar(echo);
	}

	public void setEditable(boolean editable) {
		myText.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// With a toolkit, disabling paints the toolkit colour registered under
		// DISABLED_BACKGROUND_COLOR and enabling puts backgroundColor back; in both cases the
		// colour is set before the enabled state.
		if (toolkit != null) {
			if (enabled) {
				myText.setBackground(backgroundColor);
			}
			else {
				myText.setBackground(toolkit.getColors().getColor(
						"DISABLED_BACKGROUND_COLOR"));
			}
		}
		myText.setEnabled(enabled);
	}

	public boolean setFocus() {
		return myText.setFocus();
	}

	public void setForeground(Color color) {
		myText.setForeground(color);
	}

	public void setLayoutData(Object layoutData) {
		myText.setLayoutData(layoutData);
	}

	public void setLocation(int x, int y) {
		myText.setLocation(x, y);
	}

	public void setLocation(Point location) {
		myText.setLocation(location);
	}

	public void setMenu(Menu menu) {
		myText.setMenu(menu);
	}

	public void setMessage(String message) {
		myText.setMessage(message);
	}

	public void setOrientation(int orientation) {
		myText.setOrientation(orientation);
	}

	public boolean setParent(Composite parent) {
		return myText.setParent(parent);
	}

	public void setRedraw(boolean redraw) {
		myText.setRedraw(redraw);
	}

	public void setRegion(Region region) {
		myText.setRegion(region);
	}

	public void setSelection(int start, int end) {
		myText.setSelection(start, end);
	}

	public void setSelection(int start) {
		myText.setSelection(start);
	}

	public void setSelection(Point selection) {
		myText.setSelection(selection);
	}

	public void setSize(int width, int height) {
		myText.setSize(width, height);
	}

	public void setSize(Point size) {
		myText.setSize(size);
	}

	public void setTabs(int tabs) {
		myText.setTabs(tabs);
	}

	public void clear() {
		// Goes through setText(null), so it counts as a programmatic change: the key flag is
		// cleared unless the field was already empty.
		setText(null);
	}

	public void setText(String string) {
		setText(string, false);
	}

	public void setTextKeepSelection(String string) {
		// Like setText, but the previous selection range is put back after the text is replaced.
		setText(string, true);
	}

	private void setText(String string, boolean keepSelection) {
		// Single path for text set from code; a null argument becomes the empty string.
		if (string == null)
			string = "";
		// Identical text returns early, so no modify event fires and isEventFromKey keeps its
		// value.
		if (!getText().equals(string)) {
			// Cleared before the text changes, so modify listeners notified by the change already
			// see false.
			isEventFromKey = false;
			if (keepSelection) {
				// Read before setText, which replaces the selection, then reapplied as the same
				// start and end pair.
				Point selection = myText.getSelection();
				myText.setText(string);
				myText.setSelection(selection);
			}
			else
				myText.setText(string);

		}
	}

	public void setTextLimit(int limit) {
		// The limit is also enforced by the modify listener from initialize, which trims any text
		// that exceeds it.
		myText.setTextLimit(limit);
	}

	public void setToolTipText(String string) {
		myText.setToolTipText(string);
	}

	public void setTopIndex(int index) {
		myText.setTopIndex(index);
	}

	public void setVisible(boolean visible) {
		myText.setVisible(visible);
	}

	public void showSelection() {
		myText.showSelection();
	}

	public Point toControl(int x, int y) {
		return myText.toControl(x, y);
	}

	public Point toControl(Point point) {
		return myText.toControl(point);
	}

	public Point toDisplay(int x, int y) {
		return myText.toDisplay(x, y);
	}

	public Point toDisplay(Point point) {
		return myText.toDisplay(point);
	}

	@Override
	public String toString() {
		return myText.toString();
	}

	public boolean traverse(int traversal) {
		return myText.traverse(traversal);
	}

	public void update() {
		myText.update();
	}

	public boolean isEventFromKey() {
		// True after any key event since the last programmatic change through setText, clear or
		// setTextKeepSelection, which lets modify listeners tell typing from code; append and
		// insert leave it unchanged.
		return isEventFromKey;
	}

	public void setFont(int fontSizeIncrement, int fontStyle) {
		// Uses a font looked up by size increment and style; unlike setFont(Font) it skips the
		// style check and leaves the shared button width unchanged.
		myText.setFont(ResourceGetter
				.getFont(fontSizeIncrement, fontStyle));
	}
	
	
}
