/*
 * Wraps an SWT Combo so callers work with typed elements rather than strings, keeping a list of
 * elements whose positions match the widget's items one for one. Strings shown in the drop-down
 * come from an optional label provider, or from String.valueOf when none is set; setItems, add and
 * setLabelProvider keep the two lists aligned, and getSelection turns the widget's selected index
 * back into an element. A form toolkit, when given, styles the widget and supplies the enabled and
 * disabled backgrounds. The remaining public methods pass straight to the widget and leave the
 * element list untouched. Disposing the widget clears the wrapper's state through a dispose
 * listener.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.util.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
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

public class MySimpleCombo<E> {
	/**
	 * The wrapped widget; it is created in the constructor and owned by this object.
	 */
	private final Combo myCombo;
	/**
	 * Elements in the same order as the widget's items, so element i is shown as item i; every
	 * method that edits one list must edit the other the same way.
	 */
	private final ArrayList<E> myItems = new ArrayList<>();
	/**
	 * Turns an element into its label; null means String.valueOf is used instead.
	 */
	private ProviderAR<E, String> labelProvider;
	/**
	 * May be null, in which case no adapting or background changes take place.
	 */
	private final FormToolkit toolkit;
	public MySimpleCombo(final Composite parent, final int style) {
		this(parent, style, null);
	}
	/**
	 * The widget is created first so the dispose listener and the toolkit adaptation have
	 * something to attach to; the drop-down then shows up to 10 rows before it scrolls.
	 */
	public MySimpleCombo(final Composite parent, final int style, final FormToolkit formToolkit) {
		myCombo = new Combo(parent, style);
		// When the widget is disposed, the element list and label provider are released through
		// dispose().
		myCombo.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				dispose();
			}
		});
		toolkit = formToolkit;
		if (toolkit != null) {
			toolkit.adapt(myCombo);
		}
		setVisibleItemCount(10);
	}
	/**
	 * The check is by reference, so passing the same provider again skips the rebuild, while a
	 * different provider relabels every item at once through updateAll.
	 */
	public void setLabelProvider(final ProviderAR<E, String> labelProvider) {
		if (this.labelProvider != labelProvider) {
			this.labelProvider = labelProvider;
			updateAll();
		}
	}
	/**
	 * With no provider a null element is shown as the text "null", because String.valueOf is
	 * applied to it as an Object.
	 */
	private String getStringForItem(final E item) {
		if (labelProvider != null) {
			return labelProvider.get(item);
		}
		return String.valueOf(item);
	}
	/**
	 * The cast picks the List overload of setItems, since a bare null would fit both overloads;
	 * null is handled there as an empty list.
	 */
	public void removeAll() {
		setItems((List<E>) null);
	}
	/**
	 * Replaces the whole contents: a null array leaves the combo empty, and duplicates are kept as
	 * separate items.
	 */
	public void setItems(final E[] elements) {
		myItems.clear();
		if (elements != null) {
			for (final E e : elements) {
				myItems.add(e);
			}
		}
		updateAll();
	}
	/**
	 * Copies the list's elements, so later changes to the caller's list have no effect here; null
	 * clears the combo.
	 */
	public void setItems(final List<E> col) {
		myItems.clear();
		if (col != null) {
			myItems.addAll(col);
		}
		updateAll();
	}
	
	/**
	 * Rebuilds every widget item from the element list so index i in the widget shows
	 * myItems.get(i); for example, elements [7, 9] with no provider become items ["7", "9"]. Call
	 * it after anything that changes how labels are computed.
	 */
	public void updateAll() {
		myCombo.removeAll();
		final String[] items = new String[myItems.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getStringForItem(myItems.get(i));
		}
		myCombo.setItems(items);
		myCombo.update();
	}
	/**
	 * Compares with equals, not identity.
	 */
	public boolean contains(final E e) {
		return (myItems.contains(e));
	}
	public void forceSelect(final E e) {
		forceSelect(e, false);
	}
	/**
	 * Adds e only when no equal element is present, then selects it; for example, with elements
	 * [A, B], forceSelect(C) gives [A, B, C] and selects index 2, while forceSelect(A) just
	 * selects index 0.
	 */
	public void forceSelect(final E e, final boolean keepTextSelection) {
		if (!contains(e)) {
			add(e);
		}
		select(e, keepTextSelection);
	}
	public void selectNone() {
		myCombo.deselectAll();
	}
	/**
	 * Appends to both lists together so positions stay aligned; an element already present is
	 * added again as a second item.
	 */
	public void add(final E e) {
		myItems.add(e);
		myCombo.add(getStringForItem(e));
	}
	/**
	 * The text selection is read before select() because selecting an item replaces the combo's
	 * text; with keepTextSelection the earlier range is written back afterwards. indexOf gives the
	 * first equal element, so with duplicates the earliest one is chosen, and an absent element
	 * gives -1.
	 */
	public void select(final E e, final boolean keepTextSelection) {
		final Point selection = myCombo.getSelection();
		final int indexOf = myItems.indexOf(e);
		myCombo.select(indexOf);
		if (keepTextSelection) {
			myCombo.setSelection(selection);
		}
	}
	public void select(final E e) {
		select(e, false);
	}
	/**
	 * @return null if no selection
	 */
	public E getSelection() {
		final int selectionIndex = myCombo.getSelectionIndex();
		if (selectionIndex == -1) {
			return null;
		}
		return myItems.get(selectionIndex);
	}
	
	/**
	 * With a toolkit the background is switched before the widget's enabled state changes: the
	 * toolkit's normal background when enabled, its colour under the "DISABLED_BACKGROUND_COLOR"
	 * key when disabled. Without a toolkit only the enabled state changes.
	 */
	public void setEnabled(final boolean enabled) {
		if (toolkit != null) {
			if (enabled) {
				myCombo.setBackground(toolkit.getColors().getBackground());
			} else {
				myCombo.setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR"));
			}
		}
		myCombo.setEnabled(enabled);
	}
	/**
	 * Run from the widget's dispose listener; it releases the elements and the provider but leaves
	 * the widget itself alone.
	 */
	void dispose() {
		myItems.clear();
		labelProvider = null;
	}
	/**
	 * Gives direct access to the widget, for example for layout; changes made to its items there
	 * bypass the element list.
	 */
	public Control getControl() {
		return (myCombo);
	}
	/**
	 * From here on, each method passes the call unchanged to the wrapped widget.
	 */
	public void addDisposeListener(final DisposeListener listener) {
		myCombo.addDisposeListener(listener);
	}

	public void addControlListener(final ControlListener listener) {
		myCombo.addControlListener(listener);
	}

	public void addDragDetectListener(final DragDetectListener listener) {
		myCombo.addDragDetectListener(listener);
	}

	public void addFocusListener(final FocusListener listener) {
		myCombo.addFocusListener(listener);
	}

	public void addHelpListener(final HelpListener listener) {
		myCombo.addHelpListener(listener);
	}

	public void addKeyListener(final KeyListener listener) {
		myCombo.addKeyListener(listener);
	}

	public void addListener(final int eventType, final Listener listener) {
		myCombo.addListener(eventType, listener);
	}

	public void addMenuDetectListener(final MenuDetectListener listener) {
		myCombo.addMenuDetectListener(listener);
	}

	public void addModifyListener(final ModifyListener listener) {
		myCombo.addModifyListener(listener);
	}

	public void addMouseListener(final MouseListener listener) {
		myCombo.addMouseListener(listener);
	}

	public void addMouseMoveListener(final MouseMoveListener listener) {
		myCombo.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(final MouseTrackListener listener) {
		myCombo.addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(final MouseWheelListener listener) {
		myCombo.addMouseWheelListener(listener);
	}

	public void addPaintListener(final PaintListener listener) {
		myCombo.addPaintListener(listener);
	}

	public void addSelectionListener(final SelectionListener listener) {
		myCombo.addSelectionListener(listener);
	}

	public void addTraverseListener(final TraverseListener listener) {
		myCombo.addTraverseListener(listener);
	}

	public void addVerifyListener(final VerifyListener listener) {
		myCombo.addVerifyListener(listener);
	}

	public void changed(final Control[] changed) {
		myCombo.changed(changed);
	}

	/**
	 * Acts on the text selection range in the editable field, not on the selected item.
	 */
	public void clearSelection() {
		myCombo.clearSelection();
	}

	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return myCombo.computeSize(wHint, hHint, changed);
	}

	public Point computeSize(final int wHint, final int hHint) {
		return myCombo.computeSize(wHint, hHint);
	}

	public Rectangle computeTrim(final int x, final int y, final int width, final int height) {
		return myCombo.computeTrim(x, y, width, height);
	}


	public void copy() {
		myCombo.copy();
	}

	public void cut() {
		myCombo.cut();
	}

	/**
	 * Works on widget indices, which match element-list indices while the lists stay aligned.
	 */
	public void deselect(final int index) {
		myCombo.deselect(index);
	}

	public void deselectAll() {
		myCombo.deselectAll();
	}

	public boolean dragDetect(final Event event) {
		return myCombo.dragDetect(event);
	}

	public boolean dragDetect(final MouseEvent event) {
		return myCombo.dragDetect(event);
	}

	/**
	 * True for this wrapper or for anything the wrapped widget considers equal to itself, so a
	 * wrapper can be compared against its own widget.
	 */
	@Override
	public boolean equals(final Object obj) {
		return this == obj || myCombo.equals(obj);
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
	 * Returns the displayed label at that index, not the element; use getSelection for the
	 * element.
	 */
	public String getItem(final int index) {
		return myCombo.getItem(index);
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

	public Listener[] getListeners(final int eventType) {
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
	 * Named differently from getSelection, which returns the selected element; this returns the
	 * widget's text selection range as a Point.
	 */
	public Point getSelectionPoint() {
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

	public int getVisibleItemCount() {
		return myCombo.getVisibleItemCount();
	}

	/**
	 * Uses the widget's hash so that it agrees with equals, which also goes to the widget.
	 */
	@Override
	public int hashCode() {
		return myCombo.hashCode();
	}

	public int indexOf(final String string, final int start) {
		return myCombo.indexOf(string, start);
	}

	public int indexOf(final String string) {
		return myCombo.indexOf(string);
	}

	public void internal_dispose_GC(final int hDC, final GCData data) {
		myCombo.internal_dispose_GC(hDC, data);
	}

	/**
	 * The widget returns the native handle, which is narrowed to int here.
	 */
	public int internal_new_GC(final GCData data) {
		return (int) myCombo.internal_new_GC(data);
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

	public boolean isListening(final int eventType) {
		return myCombo.isListening(eventType);
	}

	public boolean isReparentable() {
		return myCombo.isReparentable();
	}

	public boolean isVisible() {
		return myCombo.isVisible();
	}

	public void layout() {
		myCombo.layout();
	}

	public void layout(final boolean changed, final boolean all) {
		myCombo.layout(changed, all);
	}

	public void layout(final boolean changed) {
		myCombo.layout(changed);
	}

	public void layout(final Control[] changed) {
		myCombo.layout(changed);
	}

	public void moveAbove(final Control control) {
		myCombo.moveAbove(control);
	}

	public void moveBelow(final Control control) {
		myCombo.moveBelow(control);
	}

	public void pack() {
		myCombo.pack();
	}

	public void pack(final boolean changed) {
		myCombo.pack(changed);
	}

	public void paste() {
		myCombo.paste();
	}

	public boolean print(final GC gc) {
		return myCombo.print(gc);
	}

	public void redraw() {
		myCombo.redraw();
	}

	public void redraw(final int x, final int y, final int width, final int height, final boolean all) {
		myCombo.redraw(x, y, width, height, all);
	}

	public void removeControlListener(final ControlListener listener) {
		myCombo.removeControlListener(listener);
	}

	public void removeDisposeListener(final DisposeListener listener) {
		myCombo.removeDisposeListener(listener);
	}

	public void removeDragDetectListener(final DragDetectListener listener) {
		myCombo.removeDragDetectListener(listener);
	}

	public void removeFocusListener(final FocusListener listener) {
		myCombo.removeFocusListener(listener);
	}

	public void removeHelpListener(final HelpListener listener) {
		myCombo.removeHelpListener(listener);
	}

	public void removeKeyListener(final KeyListener listener) {
		myCombo.removeKeyListener(listener);
	}

	public void removeListener(final int eventType, final Listener listener) {
		myCombo.removeListener(eventType, listener);
	}

	public void removeMenuDetectListener(final MenuDetectListener listener) {
		myCombo.removeMenuDetectListener(listener);
	}

	public void removeModifyListener(final ModifyListener listener) {
		myCombo.removeModifyListener(listener);
	}

	public void removeMouseListener(final MouseListener listener) {
		myCombo.removeMouseListener(listener);
	}

	public void removeMouseMoveListener(final MouseMoveListener listener) {
		myCombo.removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(final MouseTrackListener listener) {
		myCombo.removeMouseTrackListener(listener);
	}

	public void removeMouseWheelListener(final MouseWheelListener listener) {
		myCombo.removeMouseWheelListener(listener);
	}

	public void removePaintListener(final PaintListener listener) {
		myCombo.removePaintListener(listener);
	}

	public void removeSelectionListener(final SelectionListener listener) {
		myCombo.removeSelectionListener(listener);
	}

	public void removeTraverseListener(final TraverseListener listener) {
		myCombo.removeTraverseListener(listener);
	}

	public void removeVerifyListener(final VerifyListener listener) {
		myCombo.removeVerifyListener(listener);
	}

	public void setBackground(final Color color) {
		myCombo.setBackground(color);
	}

	public void setBackgroundImage(final Image image) {
		myCombo.setBackgroundImage(image);
	}

	public void setBackgroundMode(final int mode) {
		myCombo.setBackgroundMode(mode);
	}

	public void setBounds(final int x, final int y, final int width, final int height) {
		myCombo.setBounds(x, y, width, height);
	}

	public void setBounds(final Rectangle rect) {
		myCombo.setBounds(rect);
	}

	public void setCapture(final boolean capture) {
		myCombo.setCapture(capture);
	}

	public void setCursor(final Cursor cursor) {
		myCombo.setCursor(cursor);
	}

	public void setData(final Object data) {
		myCombo.setData(data);
	}

	public void setData(final String key, final Object value) {
		myCombo.setData(key, value);
	}

	public void setDragDetect(final boolean dragDetect) {
		myCombo.setDragDetect(dragDetect);
	}

	public void setFont(final Font font) {
		myCombo.setFont(font);
	}

	public void setForeground(final Color color) {
		myCombo.setForeground(color);
	}

	public void setLayout(final Layout layout) {
		myCombo.setLayout(layout);
	}

	public void setLayoutData(final Object layoutData) {
		myCombo.setLayoutData(layoutData);
	}

	public void setLayoutDeferred(final boolean defer) {
		myCombo.setLayoutDeferred(defer);
	}

	public void setListVisible(final boolean visible) {
		myCombo.setListVisible(visible);
	}

	public void setLocation(final int x, final int y) {
		myCombo.setLocation(x, y);
	}

	public void setLocation(final Point location) {
		myCombo.setLocation(location);
	}

	public void setMenu(final Menu menu) {
		myCombo.setMenu(menu);
	}

	public void setOrientation(final int orientation) {
		myCombo.setOrientation(orientation);
	}

	public boolean setParent(final Composite parent) {
		return myCombo.setParent(parent);
	}

	public void setRedraw(final boolean redraw) {
		myCombo.setRedraw(redraw);
	}


	public void setRegion(final Region region) {
		myCombo.setRegion(region);
	}

	/**
	 * Sets the text selection range only; it does not change which element is selected.
	 */
	public void setSelection(final Point selection) {
		myCombo.setSelection(selection);
	}


	public void setSize(final int width, final int height) {
		myCombo.setSize(width, height);
	}


	public void setSize(final Point size) {
		myCombo.setSize(size);
	}


	public void setTabList(final Control[] tabList) {
		myCombo.setTabList(tabList);
	}


	/**
	 * Changes only the displayed text; the element list and getSelection are not affected unless
	 * the widget's selected index changes.
	 */
	public void setText(final String string) {
		myCombo.setText(string);
	}


	public void setTextLimit(final int limit) {
		myCombo.setTextLimit(limit);
	}

	public void setToolTipText(final String string) {
		myCombo.setToolTipText(string);
	}


	public void setVisible(final boolean visible) {
		myCombo.setVisible(visible);
	}


	/**
	 * The constructor sets this to 10; calling it later overrides that.
	 */
	public void setVisibleItemCount(final int count) {
		myCombo.setVisibleItemCount(count);
	}


	public Point toControl(final int x, final int y) {
		return myCombo.toControl(x, y);
	}


	public Point toControl(final Point point) {
		return myCombo.toControl(point);
	}


	public Point toDisplay(final int x, final int y) {
		return myCombo.toDisplay(x, y);
	}


	public Point toDisplay(final Point point) {
		return myCombo.toDisplay(point);
	}

	@Override
	public String toString() {
		return myCombo.toString();
	}

	public boolean traverse(final int traversal) {
		return myCombo.traverse(traversal);
	}

	public void update() {
		myCombo.update();
	}


	public void notifyListeners(final int eventType, final Event event) {
		myCombo.notifyListeners(eventType, event);
	}


	public Object getData() {
		return myCombo.getData();
	}


	public Object getData(final String key) {
		return myCombo.getData(key);
	}


	/**
	 * Counts widget items, which equals the number of elements as long as items are only changed
	 * through this wrapper's element methods.
	 */
	public int getItemCount() {
		return myCombo.getItemCount();
	}


	public String getText() {
		return myCombo.getText();
	}


	public boolean getVisible() {
		return myCombo.getVisible();
	}


	public boolean setFocus() {
		return myCombo.setFocus();
	}
	
	
}
