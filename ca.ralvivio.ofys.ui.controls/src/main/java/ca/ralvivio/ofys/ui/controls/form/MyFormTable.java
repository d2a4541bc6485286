/*
 * Shows a list of objects of type E in an SWT table (a FontAwareTable) and keeps a parallel
 * ArrayList whose position i holds the object drawn in row i. A row's cell texts come from the
 * label provider, which turns an element into one string per column when it is added. The select,
 * deselect and remove overloads that take elements find rows with indexOf, so they rely on equals.
 * Most other methods pass straight through to the wrapped table. Rows must be added and removed
 * only through this wrapper, because changes made through getControl() would leave the list and
 * the rows out of step.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Arrays;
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
 * Elements are matched with equals, so when a list holds equal duplicates, every lookup by element
 * finds only the first one.
 */
public class MyFormTable<E> {

	
	/**
	 * The wrapped control, created once in the constructor; every index-based call reaches it
	 * directly.
	 */
	private final FontAwareTable myTable;
	/**
	 * Row model: entry i is the element shown in table row i, and each add or remove changes this
	 * list and the table at the same position.
	 */
	private final ArrayList<E> items = new ArrayList<E>();
	/**
	 * Maps an element to its cell texts, one per column; it stays null until setLabelProvider is
	 * called, and adding then fails.
	 */
	private ProviderAR<E, String[]> labelProvider;
	
	/**
	 * The style bits go to the table unchanged; the table starts with no columns until setColumns
	 * is called.
	 */
	public MyFormTable(Composite parent, int style) {
		myTable = new FontAwareTable(parent, style);
	}

	/**
	 * Replaces the columns rather than appending: every old column is disposed, then each name
	 * becomes a left-aligned column 100 pixels wide. A null array throws before anything changes,
	 * and rows already present are not passed to the label provider again.
	 */
	public void setColumns(String ... columns){
		if (columns == null)
			throw new NullPointerException("columns");
		for (TableColumn c: myTable.getColumns()) {
			c.dispose();
		}
		for (String c : columns) {
			TableColumn tc = new TableColumn(myTable, SWT.LEFT);
			tc.setText(c);
			tc.setWidth(100);
		}
	}

	public void setLabelProvider(ProviderAR<E, String[]> labelProvider) {
		this.labelProvider = labelProvider;
	}
	
	/**
	 * Throws IllegalStateException rather than returning null, so a missing provider is reported
	 * as soon as a row is added.
	 */
	private String[] getStringForItem(final E item){
		if (labelProvider != null)
			return this.labelProvider.get(item);
		throw new IllegalStateException("labelProvider not set");
	}
	
	/**
	 * Appends to the end of both the list and the table; the label provider must already be set.
	 */
	public void add(final E item){
		items.add(item);
		final TableItem tbItem = new TableItem(myTable, SWT.DEFAULT);
		tbItem.setText(getStringForItem(item));
	}
	
	/**
	 * Inserts at position i in both; i must be from 0 to the current size, and an index outside
	 * that range makes the list throw before any table row is created.
	 */
	public void add(final E item, final int i){
		items.add(i, item);
		final TableItem tbItem = new TableItem(myTable, SWT.DEFAULT, i);
		tbItem.setText(getStringForItem(item));
	}

	public void addControlListener(ControlListener listener) {
		myTable.addControlListener(listener);
	}

	public void addDisposeListener(DisposeListener listener) {
		myTable.addDisposeListener(listener);
	}

	public void addFocusListener(FocusListener listener) {
		myTable.addFocusListener(listener);
	}

	public void addHelpListener(HelpListener listener) {
		myTable.addHelpListener(listener);
	}

	public void addKeyListener(KeyListener listener) {
		myTable.addKeyListener(listener);
	}

	public void addListener(int eventType, Listener listener) {
		myTable.addListener(eventType, listener);
	}

	public void addMouseListener(MouseListener listener) {
		myTable.addMouseListener(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener) {
		myTable.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener) {
		myTable.addMouseTrackListener(listener);
	}

	public void addPaintListener(PaintListener listener) {
		myTable.addPaintListener(listener);
	}

	public void addSelectionListener(SelectionListener listener) {
		myTable.addSelectionListener(listener);
	}

	public void addTraverseListener(TraverseListener listener) {
		myTable.addTraverseListener(listener);
	}

	public Point computeSize(int hint, int hint2, boolean changed) {
		return myTable.computeSize(hint, hint2, changed);
	}

	public Point computeSize(int hint, int hint2) {
		return myTable.computeSize(hint, hint2);
	}

	public Rectangle computeTrim(int x, int y, int width, int height) {
		return myTable.computeTrim(x, y, width, height);
	}

	/**
	 * Works on row positions, not elements; the range passes to the table unchanged.
	 */
	public void deselect(int start, int end) {
		myTable.deselect(start, end);
	}

	/**
	 * Finds the first equal element; one that is not in the list is ignored rather than passed on
	 * as -1.
	 */
	public void deselect(E e) {
		int index = items.indexOf(e);
		if (index != -1)
			myTable.deselect(index);
	}
	
	public void deselect(int index) {
		myTable.deselect(index);
	}
	
	/**
	 * Elements that are not in the table are dropped from the index array before it reaches the
	 * table.
	 */
	public void deselect(List<E> items) {
		myTable.deselect(getIndicesOf(items));
	}
	
	/**
	 * Turns elements into row indices and keeps only the ones found. Example: with rows [a,b,c]
	 * and query [c,x,a], c gives 2 and x is skipped, a gives 0, count ends at 2, and the result is
	 * [2,0].
	 */
	private int[] getIndicesOf(List<E> items) {
		int[] indices = new int[items.size()];
		int count = 0;
		for (int i = 0; i < indices.length; i++) {
			int indexOf = this.items.indexOf(items.get(i));
			if (indexOf != -1) {
				indices[count] = indexOf;
				count++;
			}
		}
		return copyOf(indices, count);
	}
	
	/**
	 * Returns the first newLength entries; here newLength never exceeds the array length, so the
	 * array is only trimmed.
	 */
	private static int[] copyOf(int[] original, int newLength) {
        int[] copy = new int[newLength];
        System.arraycopy(original, 0, copy, 0,
                         Math.min(original.length, newLength));
        return copy;
    }
	
	public void deselect(int[] indices) {
		myTable.deselect(indices);
	}

	public void deselectAll() {
		myTable.deselectAll();
	}

	public void dispose() {
		myTable.dispose();
	}

	/**
	 * Compares equal to itself and to anything the wrapped table equals; hashCode below also uses
	 * the table's value.
	 */
	public boolean equals(Object obj) {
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

	public Object getData(String key) {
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
	 * Reads the list, not the table; an index out of range throws IndexOutOfBoundsException.
	 */
	public E getItem(int index) {
		return items.get(index);
	}

	/**
	 * Counts table rows, which matches the list size as long as rows change only through this
	 * wrapper.
	 */
	public int getItemCount() {
		return myTable.getItemCount();
	}

	public int getItemHeight() {
		return myTable.getItemHeight();
	}

	/**
	 * Returns a new ArrayList, so changing it has no effect on the rows.
	 */
	public List<E> getItems() {
		return new ArrayList<E>(this.items);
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
	 * Maps each selected row index to its element, in the order the table reports them; nothing
	 * selected gives an empty list.
	 */
	public List<E> getSelection() {
		int[] selectionIndices = myTable.getSelectionIndices();
		List<E> selection = new ArrayList<E>(selectionIndices.length);
		for (int i = 0; i< selectionIndices.length; i++)
			selection.add(items.get(selectionIndices[i]));
		return selection;
	}
	
	/**
	 * Returns null when nothing is selected; otherwise the element for the first index the table
	 * reports.
	 */
	public E getFirstSelectedItem() {
		int[] selectionIndices = myTable.getSelectionIndices();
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

	public int hashCode() {
		return myTable.hashCode();
	}

	/**
	 * Gives -1 when no equal element is present.
	 */
	public int indexOf(E item) {
		return items.indexOf(item);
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

	public boolean isListening(int eventType) {
		return myTable.isListening(eventType);
	}

	public boolean isReparentable() {
		return myTable.isReparentable();
	}

	public boolean isSelected(int index) {
		return myTable.isSelected(index);
	}

	public boolean isVisible() {
		return myTable.isVisible();
	}

	public void moveAbove(Control control) {
		myTable.moveAbove(control);
	}

	public void moveBelow(Control control) {
		myTable.moveBelow(control);
	}

	public void notifyListeners(int eventType, Event event) {
		myTable.notifyListeners(eventType, event);
	}

	public void pack() {
		myTable.pack();
	}

	public void pack(boolean changed) {
		myTable.pack(changed);
	}

	public void redraw() {
		myTable.redraw();
	}

	public void redraw(int x, int y, int width, int height, boolean all) {
		myTable.redraw(x, y, width, height, all);
	}

	/**
	 * Example: start=1, end=3 clears subList(1,4), which removes rows 1, 2 and 3 from the list
	 * before the table. A bad range throws from subList before the table is touched.
	 */
	public void remove(int start, int end) {
		// the table range is inclusive of end
		items.subList(start, end + 1).clear();
		myTable.remove(start, end);
	}

	public void remove(int index) {
		items.remove(index);
		myTable.remove(index);
	}

	/**
	 * Duplicate indices are removed once only: [3,1,3] sorts to [1,3,3], the loop removes 3, skips
	 * the second 3 because it equals its right neighbour, then removes 1. The table gets the
	 * original array; sorted[i] is an int, so the index form of remove is used.
	 */
	public void remove(int[] indices) {
		// remove from the highest index down so earlier removals don't shift later ones
		int[] sorted = indices.clone();
		Arrays.sort(sorted);
		for (int i=sorted.length-1; i>=0; i--)
			if (i == sorted.length-1 || sorted[i] != sorted[i+1])
				items.remove(sorted[i]);
		myTable.remove(indices);
	}
	
	/**
	 * Removes only the first equal element; an element that is absent leaves both the list and the
	 * table unchanged.
	 */
	public void remove(E item) {
		int index = items.indexOf(item);
		if (index != -1) {
			items.remove(index);
			myTable.remove(index);
		}
	}
	
	/**
	 * Clears the list and the table together so the two stay aligned at size zero.
	 */
	public void removeAll() {
		items.clear();
		myTable.removeAll();
	}

	public void removeControlListener(ControlListener listener) {
		myTable.removeControlListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener) {
		myTable.removeDisposeListener(listener);
	}

	public void removeFocusListener(FocusListener listener) {
		myTable.removeFocusListener(listener);
	}

	public void removeHelpListener(HelpListener listener) {
		myTable.removeHelpListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		myTable.removeKeyListener(listener);
	}

	public void removeListener(int eventType, Listener listener) {
		myTable.removeListener(eventType, listener);
	}

	public void removeMouseListener(MouseListener listener) {
		myTable.removeMouseListener(listener);
	}

	public void removeMouseMoveListener(MouseMoveListener listener) {
		myTable.removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(MouseTrackListener listener) {
		myTable.removeMouseTrackListener(listener);
	}

	public void removePaintListener(PaintListener listener) {
		myTable.removePaintListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		myTable.removeSelectionListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener) {
		myTable.removeTraverseListener(listener);
	}

	/**
	 * Adds to the current selection; elements that are not found are skipped.
	 */
	public void select(List<E> items) {
		myTable.select(getIndicesOf(items));
	}
		
	/**
	 * An element that is not in the list gives -1, and that value is passed to the table as it is.
	 */
	public void select(E item) {
		myTable.select(items.indexOf(item));
	}
	
	/**
	 * Row positions, not elements; the range goes to the table unchanged.
	 */
	public void select(int start, int end) {
		myTable.select(start, end);
	}

	public void select(int index) {
		myTable.select(index);
	}

	public void select(int[] indices) {
		myTable.select(indices);
	}

	public void selectAll() {
		myTable.selectAll();
	}

	public void setBackground(Color color) {
		myTable.setBackground(color);
	}

	public void setBackgroundImage(Image image) {
		myTable.setBackgroundImage(image);
	}

	public void setBounds(int x, int y, int width, int height) {
		myTable.setBounds(x, y, width, height);
	}

	public void setBounds(Rectangle rect) {
		myTable.setBounds(rect);
	}

	public void setCapture(boolean capture) {
		myTable.setCapture(capture);
	}

	public void setCursor(Cursor cursor) {
		myTable.setCursor(cursor);
	}

	public void setData(Object data) {
		myTable.setData(data);
	}

	public void setData(String key, Object value) {
		myTable.setData(key, value);
	}

	public void setEnabled(boolean enabled) {
		myTable.setEnabled(enabled);
	}

	public boolean setFocus() {
		return myTable.setFocus();
	}

	public void setFont(Font font) {
		myTable.setFont(font);
	}

	public void setForeground(Color color) {
		myTable.setForeground(color);
	}

	/**
	 * Always clears first; null leaves the table empty, and otherwise each element is appended
	 * through add, so a non-empty list needs the label provider set.
	 */
	public void setItems(List<E> items) {
		this.removeAll();
		if (items != null) {
			for (E e: items)
				this.add(e);
		}
	}

	public void setLayoutData(Object layoutData) {
		myTable.setLayoutData(layoutData);
	}

	public void setLocation(int x, int y) {
		myTable.setLocation(x, y);
	}

	public void setLocation(Point location) {
		myTable.setLocation(location);
	}

	public void setMenu(Menu menu) {
		myTable.setMenu(menu);
	}

	public boolean setParent(Composite parent) {
		return myTable.setParent(parent);
	}

	public void setRedraw(boolean redraw) {
		myTable.setRedraw(redraw);
	}

	/**
	 * Replaces the current selection, using row positions.
	 */
	public void setSelection(int start, int end) {
		myTable.setSelection(start, end);
	}

	public void setSelection(int index) {
		myTable.setSelection(index);
	}

	/**
	 * The table picks its rows from these positions; use getIndicesOf-based overloads when
	 * starting from elements.
	 */
	public void setSelection(int[] indices) {
		myTable.setSelection(indices);
	}

	public void setSize(int width, int height) {
		myTable.setSize(width, height);
	}

	public void setSize(Point size) {
		myTable.setSize(size);
	}

	public void setToolTipText(String string) {
		myTable.setToolTipText(string);
	}

	public void setTopIndex(int index) {
		myTable.setTopIndex(index);
	}

	public void setVisible(boolean visible) {
		myTable.setVisible(visible);
	}

	public void showSelection() {
		myTable.showSelection();
	}

	public Point toControl(int x, int y) {
		return myTable.toControl(x, y);
	}

	public Point toControl(Point point) {
		return myTable.toControl(point);
	}

	public Point toDisplay(int x, int y) {
		return myTable.toDisplay(x, y);
	}

	public Point toDisplay(Point point) {
		return myTable.toDisplay(point);
	}

	public String toString() {
		return myTable.toString();
	}

	public boolean traverse(int traversal) {
		return myTable.traverse(traversal);
	}

	public void update() {
		myTable.update();
	}

	/**
	 * Gives direct access to the table; adding or removing rows here skips the items list and
	 * breaks the row-to-element mapping.
	 */
	public Table getControl() {
		return this.myTable;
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

	public TableColumn getSortColumn() {
		return myTable.getSortColumn();
	}

	public int getSortDirection() {
		return myTable.getSortDirection();
	}

	public void setHeaderVisible(boolean show) {
		myTable.setHeaderVisible(show);
	}

	public void setLinesVisible(boolean show) {
		myTable.setLinesVisible(show);
	}

	public void setOrientation(int orientation) {
		myTable.setOrientation(orientation);
	}

	/**
	 * Only forwards to the table; no rows or list entries are reordered here, so any sorting must
	 * rebuild the rows, for example with setItems.
	 */
	public void setSortColumn(TableColumn column) {
		myTable.setSortColumn(column);
	}

	public void setSortDirection(int direction) {
		myTable.setSortDirection(direction);
	}
}
