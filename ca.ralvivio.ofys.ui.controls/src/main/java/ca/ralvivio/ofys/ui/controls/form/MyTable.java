/*
 * Wraps an SWT Table and keeps a parallel list of domain objects, so the table row at index i
 * always shows the element at index i of the list. Adding an element turns it into row text
 * through a label provider. That provider is either built from per-column providers passed to
 * addColumn or set whole with setLabelProvider, and without one the text falls back to
 * String.valueOf. Selection, checking and removal convert between elements and row indices through
 * the list's indexOf. Most other methods forward unchanged to the table. Every change to rows must
 * go through this class, or the list and the rows drift apart.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * E is the row element type; equality, hashing and toString all come from the wrapped table, so a
 * MyTable compares equal to its own Table widget.
 */
public class MyTable<E> implements IControl {

    /**
     * Created once in the constructor and never replaced; getControl hands out this same instance.
     */
    private final Table myTable;
    /**
     * Holds one element per table row in row order; each add and remove below changes this list
     * and the table together. Duplicates are allowed, but element-based lookups only ever find the
     * first equal one.
     */
    private final ArrayList<E> items = new ArrayList<>();

    /**
     * Null means a single column of String.valueOf text; addColumn installs a LabelProviderAsList
     * the first time it runs, and setLabelProvider replaces whatever is here.
     */
    private ProviderAR<E, String[]> labelProvider;

    public MyTable(final Composite parent, final int style) {
        super();
        // The style bits go straight to the table, so check boxes for getCheckedItems and
        // setChecked depend on the caller passing SWT.CHECK here.
        myTable = new FontAwareTable(parent, style);
    }

    /**
     * Column order follows call order, because each call appends both a provider and a
     * TableColumn. The cast assumes any existing provider came from addColumn; a provider set
     * earlier with setLabelProvider makes it throw ClassCastException. Rows already present keep
     * their old text until updateLabels runs.
     */
    public void addColumn(final int width, final String title, final int align, final ProviderAR<E, String> provider) {
        if (labelProvider == null)
            labelProvider = new LabelProviderAsList<>();
        ((LabelProviderAsList<E>)labelProvider).add(provider);

        final TableColumn tc = new TableColumn(myTable, align);
        tc.setText(title);
        tc.setWidth(width);
    }

    /**
     * Replaces all columns with left-aligned, 100-pixel-wide ones titled by the arguments. It
     * leaves labelProvider untouched, so providers registered by addColumn still produce the row
     * text.
     */
    public void setColumns(final String... columns) {
        if (columns == null)
            throw new NullPointerException("columns");

        // Columns are disposed before new ones are created, so the result holds exactly the given
        // titles and no old ones.
        for (final TableColumn column: myTable.getColumns()) {
            column.dispose();
        }

        for (final String column: columns) {
            final TableColumn tc = new TableColumn(myTable, SWT.LEFT);
            tc.setText(column);
            tc.setWidth(100);
        }
    }

    public void setLabelProvider(final ProviderAR<E, String[]> labelProvider) {
        this.labelProvider = labelProvider;
    }

    /**
     * Recomputes every row's text from the element at the same index, for use after elements
     * change or a provider is swapped. It relies on the row count matching the list size.
     */
    public void updateLabels() {
        final TableItem[] tableItems = myTable.getItems();

        for (int i = 0; i < tableItems.length; i++) {
            tableItems[i].setText(getStringForItem(items.get(i)));
        }

        // Forces pending paint work to run now so the new text shows at once.
        myTable.update();
    }

    /**
     * For example, with no provider an element 42 becomes {"42"} and a null element becomes
     * {"null"}; with a provider, the array's length decides how many columns get text.
     */
    private String[] getStringForItem(final E item) {
        if (labelProvider != null) {
            return labelProvider.get(item);
        }

        return new String[] { String.valueOf(item) };
    }

    /**
     * Appends to the list first and then creates the matching last row; the returned item lets
     * callers set images or check state directly.
     */
    public TableItem add(final E item) {
        items.add(item);

        final TableItem tbItem = new TableItem(myTable, -1);
        tbItem.setText(getStringForItem(item));

        return tbItem;
    }

    /**
     * The list insert runs first, so an index above the current size throws
     * IndexOutOfBoundsException before any row is created.
     */
    public TableItem add(final E item, final int i) {
        items.add(i, item);

        final TableItem tbItem = new TableItem(myTable, -1, i);
        tbItem.setText(getStringForItem(item));

        return tbItem;
    }

    /**
     * From here on, methods that take no element forward straight to the table and never touch the
     * element list.
     */
    public void addControlListener(final ControlListener listener) {
        myTable.addControlListener(listener);
    }

    public void addDisposeListener(final DisposeListener listener) {
        myTable.addDisposeListener(listener);
    }

    public void addFocusListener(final FocusListener listener) {
        myTable.addFocusListener(listener);
    }

    public void addHelpListener(final HelpListener listener) {
        myTable.addHelpListener(listener);
    }

    public void addKeyListener(final KeyListener listener) {
        myTable.addKeyListener(listener);
    }

    public void addListener(final int eventType, final Listener listener) {
        myTable.addListener(eventType, listener);
    }

    public void addMouseListener(final MouseListener listener) {
        myTable.addMouseListener(listener);
    }

    public void addMouseMoveListener(final MouseMoveListener listener) {
        myTable.addMouseMoveListener(listener);
    }

    public void addMouseTrackListener(final MouseTrackListener listener) {
        myTable.addMouseTrackListener(listener);
    }

    public void addPaintListener(final PaintListener listener) {
        myTable.addPaintListener(listener);
    }

    public void addSelectionListener(final SelectionListener listener) {
        myTable.addSelectionListener(listener);
    }

    public void addTraverseListener(final TraverseListener listener) {
        myTable.addTraverseListener(listener);
    }

    public Point computeSize(final int hint, final int hint2, final boolean changed) {
        return myTable.computeSize(hint, hint2, changed);
    }

    public Point computeSize(final int hint, final int hint2) {
        return myTable.computeSize(hint, hint2);
    }

    public Rectangle computeTrim(final int x, final int y, final int width, final int height) {
        return myTable.computeTrim(x, y, width, height);
    }

    public void deselect(final int start, final int end) {
        myTable.deselect(start, end);
    }

    /**
     * An element that is not in the table is ignored.
     */
    public void deselect(final E e) {
        final int index = items.indexOf(e);
        if (index != -1) {
            myTable.deselect(index);
        }
    }

    public void deselect(final int index) {
        myTable.deselect(index);
    }

    /**
     * Elements missing from the table are skipped, as in getIndicesOf.
     */
    public void deselect(final List<E> items) {
        myTable.deselect(getIndicesOf(items));
    }

    /**
     * Builds the indices in argument order and drops unknown elements. For example, with items [a,
     * b, c] and the argument [c, x, a], the buffer becomes [2, 0, 0] with count 2, and the method
     * returns [2, 0]. A repeated argument yields a repeated index.
     */
    private int[] getIndicesOf(final List<E> items) {
        final int[] indices = new int[items.size()];
        int count = 0;

        for (int i = 0; i < indices.length; i++) {
            final int indexOf = this.items.indexOf(items.get(i));
            if (indexOf != -1) {
                indices[count] = indexOf;
                count++;
            }
        }

        // Trims the unused tail of the buffer so stray zeros don't refer to row 0.
        return copyOf(indices, count);
    }

    /**
     * Works like Arrays.copyOf for ints: it truncates to newLength, or pads with zeros if
     * newLength is larger.
     */
    private static int[] copyOf(final int[] original, final int newLength) {
        final int[] copy = new int[newLength];

        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));

        return copy;
    }

    public void deselect(final int[] indices) {
        myTable.deselect(indices);
    }

    public void deselectAll() {
        myTable.deselectAll();
    }

    public void dispose() {
        myTable.dispose();
    }

    /**
     * Compares equal to itself or to the wrapped Table; the check is one-sided, since the Table
     * does not see itself as equal to this wrapper.
     */
    @Override
    public boolean equals(final Object obj) {
        return obj == this || myTable.equals(obj);
    }

    public boolean forceFocus() {
        return myTable.forceFocus();
    }

    public Accessible getAccessible() {
        return myTable.getAccessible();
    }

    public Color getBackground() {
        return myTable.getBackground();
    }

    public Image getBackgroundImage() {
        return myTable.getBackgroundImage();
    }

    public int getBorderWidth() {
        return myTable.getBorderWidth();
    }

    public Rectangle getBounds() {
        return myTable.getBounds();
    }

    public Rectangle getClientArea() {
        return myTable.getClientArea();
    }

    public Object getData() {
        return myTable.getData();
    }

    public Object getData(final String key) {
        return myTable.getData(key);
    }

    public Display getDisplay() {
        return myTable.getDisplay();
    }

    public boolean getEnabled() {
        return myTable.getEnabled();
    }

    public Font getFont() {
        return myTable.getFont();
    }

    public Color getForeground() {
        return myTable.getForeground();
    }

    public ScrollBar getHorizontalBar() {
        return myTable.getHorizontalBar();
    }

    /**
     * Reads the list, not the row, so an index outside 0 to size - 1 throws
     * IndexOutOfBoundsException.
     */
    public E getItem(final int index) {
        return items.get(index);
    }

    public int getItemCount() {
        return myTable.getItemCount();
    }

    public int getItemHeight() {
        return myTable.getItemHeight();
    }

    /**
     * Returns a copy, so changing the result neither adds nor removes rows.
     */
    public List<E> getItems() {
        return new ArrayList<>(items);
    }

    public Object getLayoutData() {
        return myTable.getLayoutData();
    }

    public Point getLocation() {
        return myTable.getLocation();
    }

    public Menu getMenu() {
        return myTable.getMenu();
    }

    public Monitor getMonitor() {
        return myTable.getMonitor();
    }

    public Composite getParent() {
        return myTable.getParent();
    }

    /**
     * Gives the same result as getFirstSelectedItem: null when nothing is selected, otherwise the
     * element of the first index the table reports.
     */
    public E getSelection3() {
        final int[] selectionIndices = getSelectionIndices();
        if (selectionIndices.length == 0)
            return null;

        return items.get(selectionIndices[0]);
    }

    /**
     * Maps each selected row index to its element, keeping the order the table reports the indices
     * in.
     */
    public List<E> getSelection() {
        final int[] selectionIndices = myTable.getSelectionIndices();
        final List<E> selection = new ArrayList<>(selectionIndices.length);
        for (int i = 0; i < selectionIndices.length; i++) {
            selection.add(items.get(selectionIndices[i]));
        }

        return selection;
    }

    /**
     * Walks the rows in order and collects the element at each checked row's index; the local
     * array shadows the field, so the element list is reached through this.items.
     */
    public List<E> getCheckedItems() {
        final List<E> list = new ArrayList<>();

        final TableItem[] items = myTable.getItems();
        for (int i = 0; i < items.length; i++) {
            final TableItem row = items[i];
            if (row.getChecked()) {
                list.add(this.items.get(i));
            }
        }

        return list;
    }

    public E getFirstSelectedItem() {
        final int[] selectionIndices = myTable.getSelectionIndices();
        if (selectionIndices.length == 0)
            return null;
        return items.get(selectionIndices[0]);
    }

    public int getSelectionCount() {
        return myTable.getSelectionCount();
    }

    public int getSelectionIndex() {
        return myTable.getSelectionIndex();
    }

    public int[] getSelectionIndices() {
        return myTable.getSelectionIndices();
    }

    public Shell getShell() {
        return myTable.getShell();
    }

    public Point getSize() {
        return myTable.getSize();
    }

    public int getStyle() {
        return myTable.getStyle();
    }

    public String getToolTipText() {
        return myTable.getToolTipText();
    }

    public int getTopIndex() {
        return myTable.getTopIndex();
    }

    public ScrollBar getVerticalBar() {
        return myTable.getVerticalBar();
    }

    public boolean getVisible() {
        return myTable.getVisible();
    }

    /**
     * Matches equals by hashing the wrapped table.
     */
    @Override
    public int hashCode() {
        return myTable.hashCode();
    }

    /**
     * Returns the first equal element's index, or -1 when the element is absent.
     */
    public int indexOf(final E item) {
        return items.indexOf(item);
    }

    public void internal_dispose_GC(final int hdc, final GCData data) {
        myTable.internal_dispose_GC(hdc, data);
    }

    public boolean isDisposed() {
        return myTable.isDisposed();
    }

    public boolean isEnabled() {
        return myTable.isEnabled();
    }

    public boolean isFocusControl() {
        return myTable.isFocusControl();
    }

    public boolean isListening(final int eventType) {
        return myTable.isListening(eventType);
    }

    public boolean isReparentable() {
        return myTable.isReparentable();
    }

    public boolean isSelected(final int index) {
        return myTable.isSelected(index);
    }

    public boolean isVisible() {
        return myTable.isVisible();
    }

    public void moveAbove(final Control control) {
        myTable.moveAbove(control);
    }

    public void moveBelow(final Control control) {
        myTable.moveBelow(control);
    }

    public void notifyListeners(final int eventType, final Event event) {
        myTable.notifyListeners(eventType, event);
    }

    public void pack() {
        myTable.pack();
    }

    public void pack(final boolean changed) {
        myTable.pack(changed);
    }

    public void redraw() {
        myTable.redraw();
    }

    public void redraw(final int x, final int y, final int width, final int height, final boolean all) {
        myTable.redraw(x, y, width, height, all);
    }

    /**
     * Both ends are inclusive, so start 1 and end 3 removes elements 1, 2 and 3 through subList(1,
     * 4). A bad range throws from the list before the table changes.
     */
    public void remove(final int start, final int end) {
        // the table's range end is inclusive
        items.subList(start, end + 1).clear();
        myTable.remove(start, end);
    }

    /**
     * The list goes first, so an invalid index throws before any row is removed.
     */
    public void remove(final int index) {
        items.remove(index);
        myTable.remove(index);
    }

    /**
     * Each element removes only its first occurrence, so an element listed twice removes two equal
     * rows.
     */
    public void remove(final Collection<E> c) {
        for (final E e : c) {
            remove(e);
        }
    }

    public void remove(final int[] indices) {
        // remove from the highest index down so earlier removals don't shift later ones
        final int[] sorted = indices.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            // A repeated index is removed only once. For example, [3, 1, 3] sorts to [1, 3, 3]:
            // the pass removes 3 at i = 2, skips i = 1 because it equals its neighbour, then
            // removes 1. The table still receives the original array.
            if (i == sorted.length - 1 || sorted[i] != sorted[i + 1]) {
                items.remove(sorted[i]);
            }
        }
        myTable.remove(indices);
    }

    /**
     * An element that is not in the table leaves both the list and the rows unchanged.
     */
    public void remove(final E item) {
        final int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
            myTable.remove(index);
        }
    }

    /**
     * The list is emptied first; then the selection, the row contents, the rows themselves and the
     * item count are each reset on the table, leaving both sides empty.
     */
    public void removeAll() {
        items.clear();
        myTable.deselectAll();
        myTable.clearAll();
        myTable.removeAll();
        myTable.setItemCount(0);
    }

    public void removeControlListener(final ControlListener listener) {
        myTable.removeControlListener(listener);
    }

    public void removeDisposeListener(final DisposeListener listener) {
        myTable.removeDisposeListener(listener);
    }

    public void removeFocusListener(final FocusListener listener) {
        myTable.removeFocusListener(listener);
    }

    public void removeHelpListener(final HelpListener listener) {
        myTable.removeHelpListener(listener);
    }

    public void removeKeyListener(final KeyListener listener) {
        myTable.removeKeyListener(listener);
    }

    public void removeListener(final int eventType, final Listener listener) {
        myTable.removeListener(eventType, listener);
    }

    public void removeMouseListener(final MouseListener listener) {
        myTable.removeMouseListener(listener);
    }

    public void removeMouseMoveListener(final MouseMoveListener listener) {
        myTable.removeMouseMoveListener(listener);
    }

    public void removeMouseTrackListener(final MouseTrackListener listener) {
        myTable.removeMouseTrackListener(listener);
    }

    public void removePaintListener(final PaintListener listener) {
        myTable.removePaintListener(listener);
    }

    public void removeSelectionListener(final SelectionListener listener) {
        myTable.removeSelectionListener(listener);
    }

    public void removeTraverseListener(final TraverseListener listener) {
        myTable.removeTraverseListener(listener);
    }

    /**
     * Selects in argument order and skips elements that are not in the table.
     */
    public void select(final List<E> items) {
        myTable.select(getIndicesOf(items));
    }

    /**
     * Varargs form of the list version below, with the same replace-all behaviour.
     */
    public void setChecked(final E... items) {
        setChecked(Arrays.asList(items));
    }

    /**
     * The result is exactly the given elements checked: all rows are unchecked first, then each
     * known element's row is checked. Unknown elements are ignored.
     */
    public void setChecked(final List<E> items) {
        final int[] indices = getIndicesOf(items);

        final TableItem[] tableItems = myTable.getItems();
        for (final TableItem i : tableItems) {
            i.setChecked(false);
        }

        for (final int index : indices) {
            tableItems[index].setChecked(true);
        }
    }

    /**
     * An absent element passes -1 to the table, which ignores out-of-range indices, so nothing
     * changes.
     */
    public void select(final E item) {
        myTable.select(items.indexOf(item));
    }

    public void select(final int start, final int end) {
        myTable.select(start, end);
    }

    public void select(final int index) {
        myTable.select(index);
    }

    public void select(final int[] indices) {
        myTable.select(indices);
    }

    public void selectAll() {
        myTable.selectAll();
    }

    public void setBackground(final Color color) {
        myTable.setBackground(color);
    }

    public void setBackgroundImage(final Image image) {
        myTable.setBackgroundImage(image);
    }

    public void setBounds(final int x, final int y, final int width, final int height) {
        myTable.setBounds(x, y, width, height);
    }

    public void setBounds(final Rectangle rect) {
        myTable.setBounds(rect);
    }

    public void setCapture(final boolean capture) {
        myTable.setCapture(capture);
    }

    public void setCursor(final Cursor cursor) {
        myTable.setCursor(cursor);
    }

    public void setData(final Object data) {
        myTable.setData(data);
    }

    public void setData(final String key, final Object value) {
        myTable.setData(key, value);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        myTable.setEnabled(enabled);
    }

    public boolean setFocus() {
        return myTable.setFocus();
    }

    public void setFont(final Font font) {
        myTable.setFont(font);
    }

    public void setForeground(final Color color) {
        myTable.setForeground(color);
    }

    /**
     * Replaces the whole contents, and null just clears the table. Each row's text comes from the
     * label provider at the time of the call, so columns and providers should be set up before
     * this.
     */
    public void setItems(final E[] items) {
        removeAll();
        if (items != null) {
            for (final E item : items) {
                add(item);
            }
        }
    }

    /**
     * Same as the array form, adding elements in the collection's iteration order.
     */
    public void setItems(final Collection<E> items) {
        removeAll();
        if (items != null) {
            for (final E item : items) {
                add(item);
            }
        }
    }

    public void setLayoutData(final Object layoutData) {
        myTable.setLayoutData(layoutData);
    }

    public void setLocation(final int x, final int y) {
        myTable.setLocation(x, y);
    }

    public void setLocation(final Point location) {
        myTable.setLocation(location);
    }

    public void setMenu(final Menu menu) {
        myTable.setMenu(menu);
    }

    public boolean setParent(final Composite parent) {
        return myTable.setParent(parent);
    }

    public void setRedraw(final boolean redraw) {
        myTable.setRedraw(redraw);
    }

    public void setSelection(final int start, final int end) {
        myTable.setSelection(start, end);
    }

    public void setSelection(final int index) {
        myTable.setSelection(index);
    }

    public void setSelection(final int[] indices) {
        myTable.setSelection(indices);
    }

    public void setSize(final int width, final int height) {
        myTable.setSize(width, height);
    }

    public void setSize(final Point size) {
        myTable.setSize(size);
    }

    public void setToolTipText(final String string) {
        myTable.setToolTipText(string);
    }

    public void setTopIndex(final int index) {
        myTable.setTopIndex(index);
    }

    public void setVisible(final boolean visible) {
        myTable.setVisible(visible);
    }

    public void showSelection() {
        myTable.showSelection();
    }

    public Point toControl(final int x, final int y) {
        return myTable.toControl(x, y);
    }

    public Point toControl(final Point point) {
        return myTable.toControl(point);
    }

    public Point toDisplay(final int x, final int y) {
        return myTable.toDisplay(x, y);
    }

    public Point toDisplay(final Point point) {
        return myTable.toDisplay(point);
    }

    @Override
    public String toString() {
        return myTable.toString();
    }

    public boolean traverse(final int traversal) {
        return myTable.traverse(traversal);
    }

    public void update() {
        myTable.update();
    }

    /**
     * Exposes the raw widget; adding or removing rows through it bypasses the element list and
     * breaks the row-to-element match.
     */
    @Override
    public Table getControl() {
        return myTable;
    }

    public int getGridLineWidth() {
        return myTable.getGridLineWidth();
    }

    public int getHeaderHeight() {
        return myTable.getHeaderHeight();
    }

    public boolean getHeaderVisible() {
        return myTable.getHeaderVisible();
    }

    public boolean getLinesVisible() {
        return myTable.getLinesVisible();
    }

    /**
     * The sort column and direction only drive the header indicator; they do not reorder the rows
     * or the element list.
     */
    public TableColumn getSortColumn() {
        return myTable.getSortColumn();
    }

    public int getSortDirection() {
        return myTable.getSortDirection();
    }

    /**
     * Header visibility only affects display; column titles set through addColumn or setColumns
     * stay as they are.
     */
    public void setHeaderVisible(final boolean show) {
        myTable.setHeaderVisible(show);
    }

    public void setLinesVisible(final boolean show) {
        myTable.setLinesVisible(show);
    }

    public void setOrientation(final int orientation) {
        myTable.setOrientation(orientation);
    }

    public void setSortColumn(final TableColumn column) {
        myTable.setSortColumn(column);
    }

    public void setSortDirection(final int direction) {
        myTable.setSortDirection(direction);
    }
}
