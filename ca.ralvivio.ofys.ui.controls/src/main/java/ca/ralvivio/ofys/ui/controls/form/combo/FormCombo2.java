/*
 * Wraps one SWT Combo by delegation rather than by subclassing, so this object is not itself a
 * Control. The combo is created directly in the given parent, and nearly every method forwards its
 * arguments and result to it unchanged. The optional FormToolkit is used in two places: to adapt
 * the combo when it is built, and to recolor its background in setEnabled. equals and hashCode
 * follow the inner combo, and getControl hands out the raw widget to code that needs a real
 * Control.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Combo make it easy to handle the transparent enabled, etc issues.
 */

public class FormCombo2 {

	/**
	 * The only widget this wrapper owns. It is final, so a wrapper always stands for the same
	 * combo, even after that combo is disposed.
	 */
	protected final Combo myCombo;
	/**
	 * May be null, and every use checks for that. Without a toolkit, setEnabled only toggles the
	 * enabled state.
	 */
	private final FormToolkit toolkit;
	
	/**
	 * Passes a null toolkit, so the combo keeps the platform look and setEnabled leaves colors
	 * alone.
	 */
	public FormCombo2(final Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * The combo is a direct child of parent, with no composite in between. The parent's layout
	 * therefore positions it, and setLayoutData below sets the data that layout reads. Style bits
	 * go straight to the Combo constructor.
	 */
	public FormCombo2(final Composite parent, int style, FormToolkit toolkit) {
		this.toolkit = toolkit;
		this.myCombo = new Combo(parent, style);
		if (toolkit != null) {
			toolkit.adapt(myCombo);
		}
	}


	/**
	 * SWT throws IllegalArgumentException when index is outside 0..getItemCount(). An index equal
	 * to the count appends the item.
	 */
	public void add(String string, int index) {
		myCombo.add(string, index);
	}


	public void add(String string) {
		myCombo.add(string);
	}


	public void addControlListener(ControlListener listener) {
		myCombo.addControlListener(listener);
	}


	public void addDisposeListener(DisposeListener listener) {
		myCombo.addDisposeListener(listener);
	}


	public void addDragDetectListener(DragDetectListener listener) {
		myCombo.addDragDetectListener(listener);
	}


	public void addFocusListener(FocusListener listener) {
		myCombo.addFocusListener(listener);
	}


	public void addHelpListener(HelpListener listener) {
		myCombo.addHelpListener(listener);
	}


	public void addKeyListener(KeyListener listener) {
		myCombo.addKeyListener(listener);
	}


	/**
	 * Registers a raw listener for an SWT event type constant directly on the combo. The wrapper
	 * keeps no listener list of its own, so removeListener must be given the same instance and
	 * type.
	 */
	public void addListener(int eventType, Listener listener) {
		myCombo.addListener(eventType, listener);
	}


	public void addMenuDetectListener(MenuDetectListener listener) {
		myCombo.addMenuDetectListener(listener);
	}


	public void addModifyListener(ModifyListener listener) {
		myCombo.addModifyListener(listener);
	}


	public void addMouseListener(MouseListener listener) {
		myCombo.addMouseListener(listener);
	}


	public void addMouseMoveListener(MouseMoveListener listener) {
		myCombo.addMouseMoveListener(listener);
	}


	public void addMouseTrackListener(MouseTrackListener listener) {
		myCombo.addMouseTrackListener(listener);
	}


	public void addMouseWheelListener(MouseWheelListener listener) {
		myCombo.addMouseWheelListener(listener);
	}


	public void addPaintListener(PaintListener listener) {
		myCombo.addPaintListener(listener);
	}


	public void addSelectionListener(SelectionListener listener) {
		myCombo.addSelectionListener(listener);
	}


	public void addTraverseListener(TraverseListener listener) {
		myCombo.addTraverseListener(listener);
	}


	public void addVerifyListener(VerifyListener listener) {
		myCombo.addVerifyListener(listener);
	}


	public void changed(Control[] changed) {
		myCombo.changed(changed);
	}


	public void clearSelection() {
		myCombo.clearSelection();
	}


	/**
	 * Hints pass through unchanged, and SWT.DEFAULT for a hint lets the combo choose that
	 * dimension itself.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return myCombo.computeSize(wHint, hHint, changed);
	}


	public Point computeSize(int wHint, int hHint) {
		return myCombo.computeSize(wHint, hHint);
	}


	public Rectangle computeTrim(int x, int y, int width, int height) {
		return myCombo.computeTrim(x, y, width, height);
	}


	public void copy() {
		myCombo.copy();
	}


	public void cut() {
		myCombo.cut();
	}


	public void deselect(int index) {
		myCombo.deselect(index);
	}


	public void deselectAll() {
		myCombo.deselectAll();
	}


	/**
	 * Disposes the combo itself. Afterwards isDisposed reports true, and most other forwarded
	 * calls make SWT throw a widget-disposed error.
	 */
	public void dispose() {
		myCombo.dispose();
	}


	public boolean dragDetect(Event event) {
		return myCombo.dragDetect(event);
	}


	public boolean dragDetect(MouseEvent event) {
		return myCombo.dragDetect(event);
	}


	/**
	 * A wrapper equals itself, any FormCombo2 whose combo equals this one, and any object the
	 * combo itself reports as equal, so the raw Combo from getControl also matches. hashCode uses
	 * the same combo, which keeps equal wrappers in the same hash bucket.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == this || (obj instanceof FormCombo2 ? myCombo.equals(((FormCombo2) obj).myCombo) : myCombo.equals(obj));
	}


	public boolean forceFocus() {
		return myCombo.forceFocus();
	}


	public Accessible getAccessible() {
		return myCombo.getAccessible();
	}


	public Color getBackground() {
		return myCombo.getBackground();
	}


	public Image getBackgroundImage() {
		return myCombo.getBackgroundImage();
	}


	public int getBackgroundMode() {
		return myCombo.getBackgroundMode();
	}


	public int getBorderWidth() {
		return myCombo.getBorderWidth();
	}


	public Rectangle getBounds() {
		return myCombo.getBounds();
	}


	public Control[] getChildren() {
		return myCombo.getChildren();
	}


	public Rectangle getClientArea() {
		return myCombo.getClientArea();
	}


	public Cursor getCursor() {
		return myCombo.getCursor();
	}


	public Object getData() {
		return myCombo.getData();
	}


	public Object getData(String key) {
		return myCombo.getData(key);
	}


	public Display getDisplay() {
		return myCombo.getDisplay();
	}


	public boolean getDragDetect() {
		return myCombo.getDragDetect();
	}


	public boolean getEnabled() {
		return myCombo.getEnabled();
	}


	public Font getFont() {
		return myCombo.getFont();
	}


	public Color getForeground() {
		return myCombo.getForeground();
	}


	public ScrollBar getHorizontalBar() {
		return myCombo.getHorizontalBar();
	}


	/**
	 * Valid indexes run from 0 to getItemCount() - 1, and SWT rejects others with
	 * IllegalArgumentException.
	 */
	public String getItem(int index) {
		return myCombo.getItem(index);
	}


	public int getItemCount() {
		return myCombo.getItemCount();
	}


	public int getItemHeight() {
		return myCombo.getItemHeight();
	}


	public String[] getItems() {
		return myCombo.getItems();
	}


	public Layout getLayout() {
		return myCombo.getLayout();
	}


	public Object getLayoutData() {
		return myCombo.getLayoutData();
	}


	public boolean getLayoutDeferred() {
		return myCombo.getLayoutDeferred();
	}


	public boolean getListVisible() {
		return myCombo.getListVisible();
	}


	public Listener[] getListeners(int eventType) {
		return myCombo.getListeners(eventType);
	}


	public Point getLocation() {
		return myCombo.getLocation();
	}


	public Menu getMenu() {
		return myCombo.getMenu();
	}


	public Monitor getMonitor() {
		return myCombo.getMonitor();
	}


	public int getOrientation() {
		return myCombo.getOrientation();
	}


	public Composite getParent() {
		return myCombo.getParent();
	}


	public Region getRegion() {
		return myCombo.getRegion();
	}


	/**
	 * Returns the text selection range of the edit field, with x as the start offset and y as the
	 * end offset. It does not report the chosen list item: getSelectionIndex does that, and it
	 * gives -1 when no item is selected.
	 */
	public Point getSelection() {
		return myCombo.getSelection();
	}


	public int getSelectionIndex() {
		return myCombo.getSelectionIndex();
	}


	public Shell getShell() {
		return myCombo.getShell();
	}


	public Point getSize() {
		return myCombo.getSize();
	}


	public int getStyle() {
		return myCombo.getStyle();
	}


	public Control[] getTabList() {
		return myCombo.getTabList();
	}


	public String getText() {
		return myCombo.getText();
	}


	public int getTextHeight() {
		return myCombo.getTextHeight();
	}


	public int getTextLimit() {
		return myCombo.getTextLimit();
	}


	public String getToolTipText() {
		return myCombo.getToolTipText();
	}


	public ScrollBar getVerticalBar() {
		return myCombo.getVerticalBar();
	}


	public boolean getVisible() {
		return myCombo.getVisible();
	}


	public int getVisibleItemCount() {
		return myCombo.getVisibleItemCount();
	}


	@Override
	public int hashCode() {
		return myCombo.hashCode();
	}


	/**
	 * Searches from start onward and returns the first matching index, or -1 when the string is
	 * not present.
	 */
	public int indexOf(String string, int start) {
		return myCombo.indexOf(string, start);
	}


	public int indexOf(String string) {
		return myCombo.indexOf(string);
	}


	/**
	 * These two pass the native device-context handle, as a long, and the GC data straight to the
	 * combo's platform hooks, which are used when a GC is created on the combo or released from
	 * it.
	 */
	public void internal_dispose_GC(long hDC, GCData data) {
		myCombo.internal_dispose_GC(hDC, data);
	}


	public long internal_new_GC(GCData data) {
		return myCombo.internal_new_GC(data);
	}


	public boolean isDisposed() {
		return myCombo.isDisposed();
	}


	public boolean isEnabled() {
		return myCombo.isEnabled();
	}


	public boolean isFocusControl() {
		return myCombo.isFocusControl();
	}


	public boolean isLayoutDeferred() {
		return myCombo.isLayoutDeferred();
	}


	public boolean isListening(int eventType) {
		return myCombo.isListening(eventType);
	}


	public boolean isReparentable() {
		return myCombo.isReparentable();
	}


	public boolean isVisible() {
		return myCombo.isVisible();
	}


	/**
	 * All four layout overloads arrange the combo's own children; they do not move the combo
	 * within its parent. To reposition the combo, lay out its parent.
	 */
	public void layout() {
		myCombo.layout();
	}


	public void layout(boolean changed, boolean all) {
		myCombo.layout(changed, all);
	}


	public void layout(boolean changed) {
		myCombo.layout(changed);
	}


	public void layout(Control[] changed) {
		myCombo.layout(changed);
	}


	public void moveAbove(Control control) {
		myCombo.moveAbove(control);
	}


	public void moveBelow(Control control) {
		myCombo.moveBelow(control);
	}


	public void notifyListeners(int eventType, Event event) {
		myCombo.notifyListeners(eventType, event);
	}


	/**
	 * Resizes the combo to the preferred size it computes with default hints.
	 */
	public void pack() {
		myCombo.pack();
	}


	public void pack(boolean changed) {
		myCombo.pack(changed);
	}


	public void paste() {
		myCombo.paste();
	}


	public boolean print(GC gc) {
		return myCombo.print(gc);
	}


	public void redraw() {
		myCombo.redraw();
	}


	public void redraw(int x, int y, int width, int height, boolean all) {
		myCombo.redraw(x, y, width, height, all);
	}


	/**
	 * Removes items start through end, with both ends inclusive: remove(1, 2) on [A, B, C, D]
	 * leaves [A, D].
	 */
	public void remove(int start, int end) {
		myCombo.remove(start, end);
	}


	/**
	 * Later items shift down by one, so removing index 0 from [A, B, C] leaves B at index 0.
	 */
	public void remove(int index) {
		myCombo.remove(index);
	}


	/**
	 * Removes the first item equal to string. SWT throws IllegalArgumentException when no item
	 * matches.
	 */
	public void remove(String string) {
		myCombo.remove(string);
	}


	public void removeAll() {
		myCombo.removeAll();
	}


	public void removeControlListener(ControlListener listener) {
		myCombo.removeControlListener(listener);
	}


	public void removeDisposeListener(DisposeListener listener) {
		myCombo.removeDisposeListener(listener);
	}


	public void removeDragDetectListener(DragDetectListener listener) {
		myCombo.removeDragDetectListener(listener);
	}


	public void removeFocusListener(FocusListener listener) {
		myCombo.removeFocusListener(listener);
	}


	public void removeHelpListener(HelpListener listener) {
		myCombo.removeHelpListener(listener);
	}


	public void removeKeyListener(KeyListener listener) {
		myCombo.removeKeyListener(listener);
	}


	public void removeListener(int eventType, Listener listener) {
		myCombo.removeListener(eventType, listener);
	}


	public void removeMenuDetectListener(MenuDetectListener listener) {
		myCombo.removeMenuDetectListener(listener);
	}


	public void removeModifyListener(ModifyListener listener) {
		myCombo.removeModifyListener(listener);
	}


	public void removeMouseListener(MouseListener listener) {
		myCombo.removeMouseListener(listener);
	}


	public void removeMouseMoveListener(MouseMoveListener listener) {
		myCombo.removeMouseMoveListener(listener);
	}


	public void removeMouseTrackListener(MouseTrackListener listener) {
		myCombo.removeMouseTrackListener(listener);
	}


	public void removeMouseWheelListener(MouseWheelListener listener) {
		myCombo.removeMouseWheelListener(listener);
	}


	public void removePaintListener(PaintListener listener) {
		myCombo.removePaintListener(listener);
	}


	public void removeSelectionListener(SelectionListener listener) {
		myCombo.removeSelectionListener(listener);
	}


	public void removeTraverseListener(TraverseListener listener) {
		myCombo.removeTraverseListener(listener);
	}


	public void removeVerifyListener(VerifyListener listener) {
		myCombo.removeVerifyListener(listener);
	}


	/**
	 * Nothing is caught here, unlike FormCombo.select, but SWT ignores out-of-range indexes, so
	 * select(-1) or select(getItemCount()) does not change the selection.
	 */
	public void select(int index) {
		myCombo.select(index);
	}


	public void setBackground(Color color) {
		myCombo.setBackground(color);
	}


	public void setBackgroundImage(Image image) {
		myCombo.setBackgroundImage(image);
	}


	public void setBackgroundMode(int mode) {
		myCombo.setBackgroundMode(mode);
	}


	public void setBounds(int x, int y, int width, int height) {
		myCombo.setBounds(x, y, width, height);
	}


	public void setBounds(Rectangle rect) {
		myCombo.setBounds(rect);
	}


	public void setCapture(boolean capture) {
		myCombo.setCapture(capture);
	}


	public void setCursor(Cursor cursor) {
		myCombo.setCursor(cursor);
	}


	/**
	 * There is no disposed check here, so calling it after dispose lets SWT's error reach the
	 * caller.
	 */
	public void setData(Object data) {
		myCombo.setData(data);
	}


	public void setData(String key, Object value) {
		myCombo.setData(key, value);
	}


	public void setDragDetect(boolean dragDetect) {
		myCombo.setDragDetect(dragDetect);
	}


	/**
	 * With a toolkit, the background is changed before the enabled flag. Enabling restores the
	 * toolkit's normal background, and disabling uses the color the toolkit holds under the
	 * DISABLED_BACKGROUND_COLOR key. With no toolkit only the flag changes, so the platform's own
	 * disabled look applies.
	 */
	public void setEnabled(boolean enabled) {
		if (toolkit != null) {
			if (enabled)
				myCombo.setBackground(toolkit.getColors().getBackground());
			else
				myCombo.setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR"));
		}
		myCombo.setEnabled(enabled);
	}


	public boolean setFocus() {
		return myCombo.setFocus();
	}


	public void setFont(Font font) {
		myCombo.setFont(font);
	}


	public void setForeground(Color color) {
		myCombo.setForeground(color);
	}


	public void setItem(int index, String string) {
		myCombo.setItem(index, string);
	}


	/**
	 * Replaces every current item with the array's entries, in order.
	 */
	public void setItems(String[] items) {
		myCombo.setItems(items);
	}


	/**
	 * Sets the layout used for the combo's own children. The combo's place in its parent is driven
	 * by setLayoutData instead.
	 */
	public void setLayout(Layout layout) {
		myCombo.setLayout(layout);
	}


	public void setLayoutData(Object layoutData) {
		myCombo.setLayoutData(layoutData);
	}


	public void setLayoutDeferred(boolean defer) {
		myCombo.setLayoutDeferred(defer);
	}


	public void setListVisible(boolean visible) {
		myCombo.setListVisible(visible);
	}


	public void setLocation(int x, int y) {
		myCombo.setLocation(x, y);
	}


	public void setLocation(Point location) {
		myCombo.setLocation(location);
	}


	public void setMenu(Menu menu) {
		myCombo.setMenu(menu);
	}


	public void setOrientation(int orientation) {
		myCombo.setOrientation(orientation);
	}


	/**
	 * Moves the combo to another parent where the platform allows it and returns false otherwise.
	 * The wrapper keeps pointing at the same combo either way.
	 */
	public boolean setParent(Composite parent) {
		return myCombo.setParent(parent);
	}


	public void setRedraw(boolean redraw) {
		myCombo.setRedraw(redraw);
	}


	public void setRegion(Region region) {
		myCombo.setRegion(region);
	}


	/**
	 * x and y are the start and end offsets of the text to select in the edit field.
	 */
	public void setSelection(Point selection) {
		myCombo.setSelection(selection);
	}


	public void setSize(int width, int height) {
		myCombo.setSize(width, height);
	}


	public void setSize(Point size) {
		myCombo.setSize(size);
	}


	public void setTabList(Control[] tabList) {
		myCombo.setTabList(tabList);
	}


	public void setText(String string) {
		myCombo.setText(string);
	}


	/**
	 * Caps how many characters the edit field accepts. SWT rejects a limit of zero with an error.
	 */
	public void setTextLimit(int limit) {
		myCombo.setTextLimit(limit);
	}


	public void setToolTipText(String string) {
		myCombo.setToolTipText(string);
	}


	public void setVisible(boolean visible) {
		myCombo.setVisible(visible);
	}


	/**
	 * Sets how many rows the drop-down list shows before it scrolls. SWT ignores negative counts.
	 */
	public void setVisibleItemCount(int count) {
		myCombo.setVisibleItemCount(count);
	}


	/**
	 * Converts display coordinates into coordinates relative to the combo, and toDisplay below
	 * does the reverse.
	 */
	public Point toControl(int x, int y) {
		return myCombo.toControl(x, y);
	}


	public Point toControl(Point point) {
		return myCombo.toControl(point);
	}


	public Point toDisplay(int x, int y) {
		return myCombo.toDisplay(x, y);
	}


	public Point toDisplay(Point point) {
		return myCombo.toDisplay(point);
	}


	@Override
	public String toString() {
		// Delegates so that log output and debugging show the combo's own description.
		return myCombo.toString();
	}


	public boolean traverse(int traversal) {
		return myCombo.traverse(traversal);
	}


	public void update() {
		myCombo.update();
	}

	/**
	 * Exposes the wrapped widget to callers that need a real Control, for example as a tab-list
	 * entry or a layout target.
	 */
	public Combo getControl() {
		return myCombo;
	}
}
