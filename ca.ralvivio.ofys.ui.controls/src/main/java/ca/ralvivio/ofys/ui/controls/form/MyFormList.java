/*
 * Wraps an SWT List so that it holds typed items instead of strings. Each item is kept in a
 * parallel ArrayList at the same index as its row in the List, and a label provider, or
 * String.valueOf when none is set, turns items into row text. Methods that add, replace or remove
 * rows change both lists together. Selecting by item maps items to row indices through indexOf,
 * and getSelection maps the List's selected indices back to items. Most other methods pass
 * straight to the List, which getControl exposes directly.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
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

public class MyFormList<E> {
    
    /**
     * The shown control; rows must be changed only through this wrapper, since edits made on it
     * directly would leave items out of step.
     */
    private final List myList;
    /**
     * Items in row order: the item at index i is the one whose label is row i, so the List's
     * indices work with getItem and indexOf.
     */
    private final ArrayList<E> items = new ArrayList<E>();
    /**
     * When this is null, labels come from String.valueOf, which shows a null item as "null".
     */
    private ProviderAR<E, String> labelProvider;
    
    public MyFormList(Composite parent, int style) {
        myList = new List(parent, style);
    }
    
    /**
     * Affects only rows added or replaced after the call; rows already in the List keep their
     * text.
     */
    public void setLabelProvider(ProviderAR<E, String> labelProvider) {
        this.labelProvider = labelProvider;
    }
    
    private String getStringForItem(E item) {
        if (labelProvider != null) {
            return labelProvider.get(item);
        } else {
            return String.valueOf(item);
        }
    }
    
    /**
     * Appends to both lists, so the new item and its row share the index size()-1.
     */
    public void add(E item) {
        items.add(item);
        myList.add(getStringForItem(item));
    }
    
    /**
     * The ArrayList insert runs first, so an index outside 0..size throws before the List is
     * touched.
     */
    public void add(E item, int i) {
        items.add(i, item);
        myList.add(getStringForItem(item), i);
    }

    /**
     * Listeners are registered on the List, so events report the List as their widget, not this
     * wrapper.
     */
    public void addControlListener(ControlListener listener) {
        myList.addControlListener(listener);
    }

    public void addDisposeListener(DisposeListener listener) {
        myList.addDisposeListener(listener);
    }

    public void addFocusListener(FocusListener listener) {
        myList.addFocusListener(listener);
    }

    public void addHelpListener(HelpListener listener) {
        myList.addHelpListener(listener);
    }

    public void addKeyListener(KeyListener listener) {
        myList.addKeyListener(listener);
    }

    public void addListener(int eventType, Listener listener) {
        myList.addListener(eventType, listener);
    }

    public void addMouseListener(MouseListener listener) {
        myList.addMouseListener(listener);
    }

    public void addMouseMoveListener(MouseMoveListener listener) {
        myList.addMouseMoveListener(listener);
    }

    public void addMouseTrackListener(MouseTrackListener listener) {
        myList.addMouseTrackListener(listener);
    }

    public void addPaintListener(PaintListener listener) {
        myList.addPaintListener(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
        myList.addSelectionListener(listener);
    }

    public void addTraverseListener(TraverseListener listener) {
        myList.addTraverseListener(listener);
    }

    public org.eclipse.swt.graphics.Point computeSize(int hint, int hint2, boolean changed) {
        return myList.computeSize(hint, hint2, changed);
    }

    public org.eclipse.swt.graphics.Point computeSize(int hint, int hint2) {
        return myList.computeSize(hint, hint2);
    }

    public org.eclipse.swt.graphics.Rectangle computeTrim(int x, int y, int width, int height) {
        return myList.computeTrim(x, y, width, height);
    }

    /**
     * Range and index methods work on row indices, which equal positions in items; the end of a
     * range is inclusive, as in SWT.
     */
    public void deselect(int start, int end) {
        myList.deselect(start, end);
    }

    /**
     * Looks up the first equal item; an item that is not in the list leaves the selection
     * unchanged.
     */
    public void deselect(E e) {
        int index = items.indexOf(e);
        if (index != -1) {
            myList.deselect(index);
        }
    }

    public void deselect(int index) {
        myList.deselect(index);
    }

    /**
     * Items that are not present are dropped by getIndicesOf, so only rows for matching items are
     * deselected.
     */
    public void deselect(java.util.List<E> items) {
        myList.deselect((getIndicesOf(items)));
    }

    /**
     * Maps each given item to the row of its first equal entry, skips items not present, then
     * trims the array. Example: items [a, b, c] and query [c, x, a] fill indices [2, 0, 0] with
     * count 2, and the result is [2, 0].
     */
    private int[] getIndicesOf(java.util.List<E> items) {
        int[] indices = new int[items.size()];
        int count = 0;
        for (int i = 0; i< indices.length; i++) {
            int indexOf = this.items.indexOf(items.get(i));
            if (indexOf != -1) {
                indices[count] = indexOf;
                count++;
            }
        }
        return copyOf(indices, count);
    }

    /**
     * Copies the first newLength values, and any slots past the source length stay zero; count
     * never exceeds the array length here.
     */
    private static int[] copyOf(int[] original, int newLength) {
        int[] copy = new int[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    public void deselect(int[] indices) {
        myList.deselect(indices);
    }

    public void deselectAll() {
        myList.deselectAll();
    }

    /**
     * Disposes only the List; the items stay in the ArrayList.
     */
    public void dispose() {
        myList.dispose();
    }

    /**
     * Equal to itself and to whatever the List counts as equal, so a wrapper compares equal to its
     * own List control; hashCode also delegates, so the two agree.
     */
    public boolean equals(Object obj) {
        return obj == this || myList.equals(obj);
    }

    public boolean forceFocus() {
        return myList.forceFocus();
    }

    public Accessible getAccessible() {
        return myList.getAccessible();
    }

    public Color getBackground() {
        return myList.getBackground();
    }

    public Image getBackgroundImage() {
        return myList.getBackgroundImage();
    }

    public int getBorderWidth() {
        return myList.getBorderWidth();
    }

    public org.eclipse.swt.graphics.Rectangle getBounds() {
        return myList.getBounds();
    }

    public org.eclipse.swt.graphics.Rectangle getClientArea() {
        return myList.getClientArea();
    }

    public Object getData() {
        return myList.getData();
    }

    public Object getData(String key) {
        return myList.getData(key);
    }

    public Display getDisplay() {
        return myList.getDisplay();
    }

    public boolean getEnabled() {
        return myList.getEnabled();
    }

    public int getFocusIndex() {
        return myList.getFocusIndex();
    }

    public Font getFont() {
        return myList.getFont();
    }

    public Color getForeground() {
        return myList.getForeground();
    }

    public ScrollBar getHorizontalBar() {
        return myList.getHorizontalBar();
    }

    /**
     * Reads from items, so the valid index range is that of the ArrayList.
     */
    public E getItem(int index) {
        return items.get(index);
    }

    /**
     * Counted by the List; with both lists kept in step, this equals the number of items.
     */
    public int getItemCount() {
        return myList.getItemCount();
    }

    public int getItemHeight() {
        return myList.getItemHeight();
    }

    /**
     * Returns a copy, so changing it does not alter the rows.
     */
    public java.util.List<E> getItems() {
        return new ArrayList<E>(items);
    }

    public Object getLayoutData() {
        return myList.getLayoutData();
    }

    public org.eclipse.swt.graphics.Point getLocation() {
        return myList.getLocation();
    }

    public Menu getMenu() {
        return myList.getMenu();
    }

    public Monitor getMonitor() {
        return myList.getMonitor();
    }

    public Composite getParent() {
        return myList.getParent();
    }

    /**
     * Each selected row index is looked up in items, in the order the List reports the indices.
     */
    public java.util.List<E> getSelection() {
        final int[] selectionIndices = myList.getSelectionIndices();
        final java.util.List<E> selection = new ArrayList<E>(selectionIndices.length);
        for (int i = 0; i < selectionIndices.length; i++) {
            selection.add(items.get(selectionIndices[i]));
        }
        return selection;
    }

    public int getSelectionCount() {
        return myList.getSelectionCount();
    }

    /**
     * SWT returns -1 when nothing is selected; otherwise the index can be passed to getItem.
     */
    public int getSelectionIndex() {
        return myList.getSelectionIndex();
    }

    public int[] getSelectionIndices() {
        return myList.getSelectionIndices();
    }

    public Shell getShell() {
        return myList.getShell();
    }

    public org.eclipse.swt.graphics.Point getSize() {
        return myList.getSize();
    }

    public int getStyle() {
        return myList.getStyle();
    }

    public String getToolTipText() {
        return myList.getToolTipText();
    }

    public int getTopIndex() {
        return myList.getTopIndex();
    }

    public ScrollBar getVerticalBar() {
        return myList.getVerticalBar();
    }

    public boolean getVisible() {
        return myList.getVisible();
    }

    public int hashCode() {
        return myList.hashCode();
    }

    /**
     * Returns the first item equal under equals, or -1 when it is absent.
     */
    public int indexOf(E item) {
        return items.indexOf(item);
    }

    public void internal_dispose_GC(long hdc, GCData data) {
        myList.internal_dispose_GC(hdc, data);
    }

    public long internal_new_GC(GCData data) {
        return myList.internal_new_GC(data);
    }

    public boolean isDisposed() {
        return myList.isDisposed();
    }

    public boolean isEnabled() {
        return myList.isEnabled();
    }

    public boolean isFocusControl() {
        return myList.isFocusControl();
    }

    public boolean isListening(int eventType) {
        return myList.isListening(eventType);
    }

    public boolean isReparentable() {
        return myList.isReparentable();
    }

    public boolean isSelected(int index) {
        return myList.isSelected(index);
    }

    public boolean isVisible() {
        return myList.isVisible();
    }

    public void moveAbove(Control control) {
        myList.moveAbove(control);
    }

    public void moveBelow(Control control) {
        myList.moveBelow(control);
    }

    public void notifyListeners(int eventType, Event event) {
        myList.notifyListeners(eventType, event);
    }

    public void pack() {
        myList.pack();
    }
    
    public void pack(boolean changed) {
        myList.pack(changed);
    }

    public void redraw() {
        myList.redraw();
    }

    public void redraw(int x, int y, int width, int height, boolean all) {
        myList.redraw(x, y, width, height, all);
    }

    /**
     * subList is a view, so clearing it removes start..end from items before the List drops the
     * same rows. Example: start 1 and end 2 on [a, b, c, d] leave [a, d].
     */
    public void remove(int start, int end) {
        // the end index is inclusive, as in the SWT list
        final java.util.List<E> subList = items.subList(start, end + 1);
        subList.clear();
        myList.remove(start, end);
    }

    /**
     * The ArrayList removal runs first, so a bad index throws before the row is removed.
     */
    public void remove(int index) {
        items.remove(index);
        myList.remove(index);
    }

    public void remove(int[] indices) {
        // remove from the highest index down so the lower indices stay valid
        final int[] sorted = indices.clone();
        Arrays.sort(sorted);
        int last = -1;
        for (int i = sorted.length - 1; i >= 0; i--) {
            // last skips repeated indices: [1, 3, 1] sorts to [1, 1, 3], so row 3 is removed and
            // then row 1 once.
            if (sorted[i] != last) {
                items.remove(sorted[i]);
                last = sorted[i];
            }
        }
        // The List receives the indices as the caller gave them.
        myList.remove(indices);
    }

    /**
     * Only the first equal item and its row are removed, and nothing happens when no item matches.
     */
    public void remove(E item) {
        final int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            myList.remove(index);
        }
    }

    /**
     * Clears both lists, so they stay in step at size zero.
     */
    public void removeAll() {
        items.clear();
        myList.removeAll();
    }

    public void removeControlListener(ControlListener listener) {
        myList.removeControlListener(listener);
    }

    public void removeDisposeListener(DisposeListener listener) {
        myList.removeDisposeListener(listener);
    }

    public void removeFocusListener(FocusListener listener) {
        myList.removeFocusListener(listener);
    }

    public void removeHelpListener(HelpListener listener) {
        myList.removeHelpListener(listener);
    }

    public void removeKeyListener(KeyListener listener) {
        myList.removeKeyListener(listener);
    }

    public void removeListener(int eventType, Listener listener) {
        myList.removeListener(eventType, listener);
    }

    public void removeMouseListener(MouseListener listener) {
        myList.removeMouseListener(listener);
    }

    public void removeMouseMoveListener(MouseMoveListener listener) {
        myList.removeMouseMoveListener(listener);
    }

    public void removeMouseTrackListener(MouseTrackListener listener) {
        myList.removeMouseTrackListener(listener);
    }

    public void removePaintListener(PaintListener listener) {
        myList.removePaintListener(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        myList.removeSelectionListener(listener);
    }

    public void removeTraverseListener(TraverseListener listener) {
        myList.removeTraverseListener(listener);
    }

    /**
     * Items that are not present are dropped by getIndicesOf, so an empty or unmatched list
     * selects nothing.
     */
    public void select(java.util.List<E> items) {
        myList.select(getIndicesOf(items));
    }

    /**
     * Passes the indexOf result straight through, so an absent item gives -1, which SWT's select
     * ignores as out of range.
     */
    public void select(E item) {
        myList.select(items.indexOf(item));
    }

    public void select(int start, int end) {
        myList.select(start, end);
    }

    public void select(int index) {
        myList.select(index);
    }

    public void select(int[] indices) {
        myList.select(indices);
    }

    public void selectAll() {
        myList.selectAll();
    }

    public void setBackground(Color color) {
        myList.setBackground(color);
    }

    public void setBackgroundImage(Image image) {
        myList.setBackgroundImage(image);
    }

    public void setBounds(int x, int y, int width, int height) {
        myList.setBounds(x, y, width, height);
    }

    public void setBounds(org.eclipse.swt.graphics.Rectangle rect) {
        myList.setBounds(rect);
    }

    public void setCapture(boolean capture) {
        myList.setCapture(capture);
    }

    public void setCursor(Cursor cursor) {
        myList.setCursor(cursor);
    }

    public void setData(Object data) {
        myList.setData(data);
    }

    public void setData(String key, Object value) {
        myList.setData(key, value);
    }

    public void setEnabled(boolean enabled) {
        myList.setEnabled(enabled);
    }

    public boolean setFocus() {
        return myList.setFocus();
    }

    public void setFont(Font font) {
        myList.setFont(font);
    }

    public void setForeground(Color color) {
        myList.setForeground(color);
    }

    /**
     * Replaces the item and relabels its row with the current label provider.
     */
    public void setItem(int index, E item) {
        items.set(index, item);
        myList.setItem(index, getStringForItem(item));
    }

    /**
     * Copies the given list, so later changes to it do not reach this control; all labels are
     * built first and set in one List call, and an empty list clears both.
     */
    public void setItems(java.util.List<E> items) {
        this.items.clear();
        this.items.addAll(items);
        final String[] strings = new String[this.items.size()];
        for (int i = 0; i < this.items.size(); i++) {
            strings[i] = getStringForItem(this.items.get(i));
        }
        myList.setItems(strings);
    }

    public void setLayoutData(Object layoutData) {
        myList.setLayoutData(layoutData);
    }

    public void setLocation(int x, int y) {
        myList.setLocation(x, y);
    }

    public void setLocation(org.eclipse.swt.graphics.Point location) {
        myList.setLocation(location);
    }
    
    public void setMenu(Menu menu) {
        myList.setMenu(menu);
    }

    public boolean setParent(Composite parent) {
        return myList.setParent(parent);
    }

    public void setRedraw(boolean redraw) {
        myList.setRedraw(redraw);
    }

    public void setSelection(int start, int end) {
        myList.setSelection(start, end);
    }

    public void setSelection(int index) {
        myList.setSelection(index);
    }

    public void setSelection(int[] indices) {
        myList.setSelection(indices);
    }

    /**
     * Matches row text, not items, so items that share a label cannot be told apart here.
     */
    public void setSelection(String[] items) {
        myList.setSelection(items);
    }

    public void setSize(int width, int height) {
        myList.setSize(width, height);
    }

    public void setSize(org.eclipse.swt.graphics.Point size) {
        myList.setSize(size);
    }

    public void setToolTipText(String string) {
        myList.setToolTipText(string);
    }

    public void setTopIndex(int index) {
        myList.setTopIndex(index);
    }

    public void setVisible(boolean visible) {
        myList.setVisible(visible);
    }

    public void showSelection() {
        myList.showSelection();
    }

    public org.eclipse.swt.graphics.Point toControl(int x, int y) {
        return myList.toControl(x, y);
    }

    public org.eclipse.swt.graphics.Point toControl(org.eclipse.swt.graphics.Point point) {
        return myList.toControl(point);
    }

    public org.eclipse.swt.graphics.Point toDisplay(int x, int y) {
        return myList.toDisplay(x, y);
    }

    public org.eclipse.swt.graphics.Point toDisplay(org.eclipse.swt.graphics.Point point) {
        return myList.toDisplay(point);
    }

    public String toString() {
        return myList.toString();
    }

    public boolean traverse(int traversal) {
        return myList.traverse(traversal);
    }

    public void update() {
        myList.update();
    }

    /**
     * The raw List, for layout or styling not offered here; adding or removing rows on it directly
     * bypasses items.
     */
    public List getControl() {
        return myList;
    }
}
