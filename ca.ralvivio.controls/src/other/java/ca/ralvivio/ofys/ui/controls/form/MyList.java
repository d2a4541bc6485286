/*
 * Wraps an SWT List widget and keeps a typed model list beside it, so callers can select and read
 * selections as elements of E rather than as strings or row indices. The widget holds only labels:
 * refresh rebuilds them from the model, one row per element in model order, using the label
 * provider when one is set and String.valueOf otherwise. Element-based methods translate between
 * the two through model positions, which line up only while the widget's rows were last built by
 * refresh from the current model. Most other methods forward unchanged to the wrapped widget,
 * whose parent and style are fixed at construction.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.util.ProviderAR;

import java.util.ArrayList;
import java.util.Collections;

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
import org.eclipse.swt.events.SelectionListener;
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
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

public class MyList<E> {
	/**
	 * The wrapped widget, created in the constructor and never replaced; every delegating method
	 * and getList reach this same instance.
	 */
	private final List list;
	/**
	 * Elements behind the widget's rows, position for position after refresh; never null, since
	 * both the constructor and setModel substitute an empty ArrayList.
	 */
	private java.util.List<E> model;
	/**
	 * Optional; when null, labels fall back to String.valueOf. Changing it does not relabel the
	 * widget until refresh runs.
	 */
	private ProviderAR<E, String> labelProvider;

	public MyList(final Composite parent, final int style) {
		this.list = new List(parent, style);
		this.model = new ArrayList<E>();
	}

	public void setLabelProvider(final ProviderAR<E, String> labelProvider) {
		this.labelProvider = labelProvider;
	}

	/**
	 * Label for one element: the provider's result when a provider is set, else String.valueOf, so
	 * a null element with no provider shows as the text "null".
	 */
	private String getStringForItem(final E item) {
		if (labelProvider != null) {
			return labelProvider.get(item);
		}
		return String.valueOf(item);
	}

	public void deselect(final int start, final int end) {
		list.deselect(start, end);
	}

	/**
	 * Looks the element up with indexOf, so the first element equal to e by equals is deselected;
	 * an element not in the model yields -1, which is passed to the widget unchanged.
	 */
	public void deselect2(final E e) {
		deselect(model.indexOf(e));
	}

	public void deselect(final int index) {
		list.deselect(index);
	}

	public void deselect(final int[] indices) {
		list.deselect(indices);
	}

	public void deselectAll() {
		list.deselectAll();
	}

	/**
	 * Rebuilds every row from the current model. Clearing first matters for the empty case: an
	 * empty model returns early and leaves the widget with no rows instead of stale ones. Example:
	 * model [3, 7] with no provider produces rows "3" and "7". Any earlier selection is not
	 * re-applied after the rebuild.
	 */
	public void refresh() {
		removeAll();
		if (model.isEmpty()) {
			return;
		}

		// Labels are collected into one array so the widget receives them in a single setItems
		// call, in model order, which keeps row i matching model element i.
		final String[] items = new String[model.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getStringForItem(model.get(i));
		}
		list.setItems(items);
	}

	/**
	 * Replaces any previous selection with the first element equal to e, whereas select adds to it
	 * in multi-selection styles; an element not in the model gives -1, passed on unchanged.
	 */
	public void setSelection(final E e) {
		list.setSelection(model.indexOf(e));
	}

	public void select(final E e) {
		list.select(model.indexOf(e));
	}

	public void selectAll() {
		list.selectAll();
	}

	/**
	 * Alias for setModel, so it also treats null as empty and refreshes the widget.
	 */
	public void setItems(final java.util.List<E> model) {
		setModel(model);
	}

	/**
	 * The given list is stored as is, not copied, so later changes to it show in getModel at once
	 * but reach the widget only through refresh. Null is treated as an empty model, which clears
	 * the widget.
	 */
	public void setModel(final java.util.List<E> model) {
		if (model == null) {
			this.model = new ArrayList<E>();
		} else {
			this.model = model;
		}
		refresh();
	}

	/**
	 * Returns the live model list; edits made through it take effect on screen only after refresh.
	 */
	public java.util.List<E> getModel() {
		return model;
	}

	/**
	 * Gives direct access to the underlying widget, for calls this class does not forward.
	 */
	public List getList() {
		return list;
	}

	public void addControlListener(final ControlListener listener) {
		list.addControlListener(listener);
	}

	public void addDisposeListener(final DisposeListener listener) {
		list.addDisposeListener(listener);
	}

	public void addDragDetectListener(final DragDetectListener listener) {
		list.addDragDetectListener(listener);
	}

	public void addFocusListener(final FocusListener listener) {
		list.addFocusListener(listener);
	}

	public void addHelpListener(final HelpListener listener) {
		list.addHelpListener(listener);
	}

	public void addKeyListener(final KeyListener listener) {
		list.addKeyListener(listener);
	}

	/**
	 * Registers an untyped listener on the widget; events report row indices and labels, which map
	 * to elements through getModel only while the rows match the model.
	 */
	public void addListener(final int eventType, final Listener listener) {
		list.addListener(eventType, listener);
	}

	public void addMenuDetectListener(final MenuDetectListener listener) {
		list.addMenuDetectListener(listener);
	}

	public void addMouseListener(final MouseListener listener) {
		list.addMouseListener(listener);
	}

	public void addMouseMoveListener(final MouseMoveListener listener) {
		list.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(final MouseTrackListener listener) {
		list.addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(final MouseWheelListener listener) {
		list.addMouseWheelListener(listener);
	}

	public void addPaintListener(final PaintListener listener) {
		list.addPaintListener(listener);
	}

	/**
	 * Selection events fire on the widget, so handlers can read the chosen elements back through
	 * getSelection2 or getSelection3.
	 */
	public void addSelectionListener(final SelectionListener listener) {
		list.addSelectionListener(listener);
	}

	public void addTraverseListener(final TraverseListener listener) {
		list.addTraverseListener(listener);
	}

	public Point computeSize(final int wHint, final int hHint, final boolean changed) {
		return list.computeSize(wHint, hHint, changed);
	}

	public Point computeSize(final int wHint, final int hHint) {
		return list.computeSize(wHint, hHint);
	}

	public Rectangle computeTrim(final int x, final int y, final int width, final int height) {
		return list.computeTrim(x, y, width, height);
	}

	/**
	 * Disposes only the widget; the model and label provider stay referenced by this object.
	 */
	public void dispose() {
		list.dispose();
	}

	public boolean dragDetect(final Event event) {
		return list.dragDetect(event);
	}

	public boolean dragDetect(final MouseEvent event) {
		return list.dragDetect(event);
	}

	/**
	 * True for itself and for anything the wrapped widget equals, so a MyList compares equal to
	 * its own List widget.
	 */
	@Override
	public boolean equals(final Object obj) {
		return obj == this || list.equals(obj);
	}

	public boolean forceFocus() {
		return list.forceFocus();
	}

	public Accessible getAccessible() {
		return list.getAccessible();
	}

	public Color getBackground() {
		return list.getBackground();
	}

	public Image getBackgroundImage() {
		return list.getBackgroundImage();
	}

	public int getBorderWidth() {
		return list.getBorderWidth();
	}

	public Rectangle getBounds() {
		return list.getBounds();
	}

	public Rectangle getClientArea() {
		return list.getClientArea();
	}

	public Cursor getCursor() {
		return list.getCursor();
	}

	public Object getData() {
		return list.getData();
	}

	public Object getData(final String key) {
		return list.getData(key);
	}

	public Display getDisplay() {
		return list.getDisplay();
	}

	public boolean getDragDetect() {
		return list.getDragDetect();
	}

	public boolean getEnabled() {
		return list.getEnabled();
	}

	public int getFocusIndex() {
		return list.getFocusIndex();
	}

	public Font getFont() {
		return list.getFont();
	}

	public Color getForeground() {
		return list.getForeground();
	}

	public ScrollBar getHorizontalBar() {
		return list.getHorizontalBar();
	}

	/**
	 * Returns the displayed label at that row, not the model element; use getSelection2,
	 * getSelection3 or getModel for elements.
	 */
	public String getItem(final int index) {
		return list.getItem(index);
	}

	public int getItemCount() {
		return list.getItemCount();
	}

	public int getItemHeight() {
		return list.getItemHeight();
	}

	public String[] getItems() {
		return list.getItems();
	}

	public Object getLayoutData() {
		return list.getLayoutData();
	}

	public Listener[] getListeners(final int eventType) {
		return list.getListeners(eventType);
	}

	public Point getLocation() {
		return list.getLocation();
	}

	public Menu getMenu() {
		return list.getMenu();
	}

	public Monitor getMonitor() {
		return list.getMonitor();
	}

	public Composite getParent() {
		return list.getParent();
	}

	public Region getRegion() {
		return list.getRegion();
	}

	/**
	 * Maps each selected row index to the model element at the same position, in the order the
	 * widget reports them. With nothing selected it returns the shared empty list; otherwise an
	 * unmodifiable list. Example: rows 0 and 2 selected over model [a, b, c] gives [a, c]. If the
	 * model changed since the last refresh, an index may point at a different element or past the
	 * end, where get throws IndexOutOfBoundsException.
	 */
	public java.util.List<E> getSelection2() {
		final int[] selectionIndices = getSelectionIndices();
		if (selectionIndices.length == 0) {
			return Collections.emptyList();
		}
		// This local named list hides the widget field for the rest of the method.
		final ArrayList<E> list = new ArrayList<E>(selectionIndices.length);
		for (final int i : selectionIndices) {
			list.add(model.get(i));
		}
		return Collections.unmodifiableList(list);
	}

	/**
	 * Element of the first reported selected row, or null when nothing is selected; a null element
	 * in the model also returns null, so null alone does not tell the two cases apart.
	 */
	public E getSelection3() {
		final int[] selectionIndices = getSelectionIndices();
		if (selectionIndices.length == 0) {
			return null;
		}
		return model.get(selectionIndices[0]);
	}

	public int getSelectionCount() {
		return list.getSelectionCount();
	}

	public int getSelectionIndex() {
		return list.getSelectionIndex();
	}

	public int[] getSelectionIndices() {
		return list.getSelectionIndices();
	}

	public Shell getShell() {
		return list.getShell();
	}

	public Point getSize() {
		return list.getSize();
	}

	public int getStyle() {
		return list.getStyle();
	}

	public String getToolTipText() {
		return list.getToolTipText();
	}

	public int getTopIndex() {
		return list.getTopIndex();
	}

	public ScrollBar getVerticalBar() {
		return list.getVerticalBar();
	}

	public boolean getVisible() {
		return list.getVisible();
	}

	/**
	 * Uses the widget's hash, consistent with equals treating this object and its widget as equal.
	 */
	@Override
	public int hashCode() {
		return list.hashCode();
	}

	/**
	 * Searches the displayed labels, not the model, so with a label provider the argument must be
	 * the label text.
	 */
	public int indexOf(final String string, final int start) {
		return list.indexOf(string, start);
	}

	public int indexOf(final String string) {
		return list.indexOf(string);
	}

	public void internal_dispose_GC(final int hDC, final GCData data) {
		list.internal_dispose_GC(hDC, data);
	}

	public int internal_new_GC(final GCData data) {
		return (int) list.internal_new_GC(data);
	}

	public boolean isDisposed() {
		return list.isDisposed();
	}

	public boolean isEnabled() {
		return list.isEnabled();
	}

	public boolean isFocusControl() {
		return list.isFocusControl();
	}

	public boolean isListening(final int eventType) {
		return list.isListening(eventType);
	}

	public boolean isReparentable() {
		return list.isReparentable();
	}

	public boolean isSelected(final int index) {
		return list.isSelected(index);
	}

	public boolean isVisible() {
		return list.isVisible();
	}

	public void moveAbove(final Control control) {
		list.moveAbove(control);
	}

	public void moveBelow(final Control control) {
		list.moveBelow(control);
	}

	public void notifyListeners(final int eventType, final Event event) {
		list.notifyListeners(eventType, event);
	}

	public void pack() {
		list.pack();
	}

	public void pack(final boolean changed) {
		list.pack(changed);
	}

	public boolean print(final GC gc) {
		return list.print(gc);
	}

	public void redraw() {
		list.redraw();
	}

	public void redraw(final int x, final int y, final int width, final int height, final boolean all) {
		list.redraw(x, y, width, height, all);
	}

	/**
	 * The remove methods change only the widget's rows; the model keeps its elements, so after a
	 * removal row positions and model positions can differ until refresh rebuilds them.
	 */
	public void remove(final int start, final int end) {
		list.remove(start, end);
	}

	public void remove(final int index) {
		list.remove(index);
	}

	public void remove(final int[] indices) {
		list.remove(indices);
	}

	public void remove(final String string) {
		list.remove(string);
	}

	/**
	 * Also the first step of refresh; called alone it clears the rows while the model keeps its
	 * elements.
	 */
	public void removeAll() {
			list.removeAll();
	}

	public void removeControlListener(final ControlListener listener) {
		list.removeControlListener(listener);
	}

	public void removeDisposeListener(final DisposeListener listener) {
		list.removeDisposeListener(listener);
	}

	public void removeDragDetectListener(final DragDetectListener listener) {
		list.removeDragDetectListener(listener);
	}

	public void removeFocusListener(final FocusListener listener) {
		list.removeFocusListener(listener);
	}

	public void removeHelpListener(final HelpListener listener) {
		list.removeHelpListener(listener);
	}

	public void removeKeyListener(final KeyListener listener) {
		list.removeKeyListener(listener);
	}

	public void removeListener(final int eventType, final Listener listener) {
		list.removeListener(eventType, listener);
	}

	public void removeMenuDetectListener(final MenuDetectListener listener) {
		list.removeMenuDetectListener(listener);
	}

	public void removeMouseListener(final MouseListener listener) {
		list.removeMouseListener(listener);
	}

	public void removeMouseMoveListener(final MouseMoveListener listener) {
		list.removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(final MouseTrackListener listener) {
		list.removeMouseTrackListener(listener);
	}

	public void removeMouseWheelListener(final MouseWheelListener listener) {
		list.removeMouseWheelListener(listener);
	}

	public void removePaintListener(final PaintListener listener) {
		list.removePaintListener(listener);
	}

	public void removeSelectionListener(final SelectionListener listener) {
		list.removeSelectionListener(listener);
	}

	public void removeTraverseListener(final TraverseListener listener) {
		list.removeTraverseListener(listener);
	}

	public void setBackground(final Color color) {
		list.setBackground(color);
	}

	public void setBackgroundImage(final Image image) {
		list.setBackgroundImage(image);
	}

	public void setBounds(final int x, final int y, final int width, final int height) {
		list.setBounds(x, y, width, height);
	}

	public void setBounds(final Rectangle rect) {
		list.setBounds(rect);
	}

	public void setCapture(final boolean capture) {
		list.setCapture(capture);
	}

	public void setCursor(final Cursor cursor) {
		list.setCursor(cursor);
	}

	public void setData(final Object data) {
		list.setData(data);
	}

	public void setData(final String key, final Object value) {
		list.setData(key, value);
	}

	public void setDragDetect(final boolean dragDetect) {
		list.setDragDetect(dragDetect);
	}

	public void setEnabled(final boolean enabled) {
		list.setEnabled(enabled);
	}

	public boolean setFocus() {
		return list.setFocus();
	}

	public void setFont(final Font font) {
		list.setFont(font);
	}

	public void setForeground(final Color color) {
		list.setForeground(color);
	}

	public void setLayoutData(final Object layoutData) {
		list.setLayoutData(layoutData);
	}

	public void setLocation(final int x, final int y) {
		list.setLocation(x, y);
	}

	public void setLocation(final Point location) {
		list.setLocation(location);
	}

	public void setMenu(final Menu menu) {
		list.setMenu(menu);
	}

	public boolean setParent(final Composite parent) {
		return list.setParent(parent);
	}

	public void setRedraw(final boolean redraw) {
		list.setRedraw(redraw);
	}

	public void setRegion(final Region region) {
		list.setRegion(region);
	}

	public void setSize(final int width, final int height) {
		list.setSize(width, height);
	}

	public void setSize(final Point size) {
		list.setSize(size);
	}

	public void setToolTipText(final String string) {
		list.setToolTipText(string);
	}

	/**
	 * Takes a row index; for an element, its model position from getModel gives the same index
	 * only while the rows match the model.
	 */
	public void setTopIndex(final int index) {
		list.setTopIndex(index);
	}

	public void setVisible(final boolean visible) {
		list.setVisible(visible);
	}

	public void showSelection() {
		list.showSelection();
	}

	public Point toControl(final int x, final int y) {
		return list.toControl(x, y);
	}

	public Point toControl(final Point point) {
		return list.toControl(point);
	}

	public Point toDisplay(final int x, final int y) {
		return list.toDisplay(x, y);
	}

	public Point toDisplay(final Point point) {
		return list.toDisplay(point);
	}

	/**
	 * Reports the widget's description, so text output shows the wrapped List rather than the
	 * model contents.
	 */
	@Override
	public String toString() {
		return list.toString();
	}

	public boolean traverse(final int traversal) {
		return list.traverse(traversal);
	}

	public void update() {
		list.update();
	}
}
