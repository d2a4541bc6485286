/*
 * Pairs an SWT list widget with a collection of typed elements so that callers can work with
 * elements instead of label strings. setModel() or setItems() stores the collection and calls
 * refresh(). refresh() clears the widget, builds internalModel from the collection (the same List
 * object or an ArrayList copy), sorts it when a comparator is set, and writes one label per
 * element through the label provider or String.valueOf. The element-based calls setSelection(E),
 * select(E) and refresh(E), and the selection readers getSelection2() and getSelection3(), convert
 * between elements and widget indices through internalModel. Most of the remaining methods pass
 * straight through to the widget. internalModel is null until refresh() first runs, so those
 * element-based calls need a prior setModel() or refresh().
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareList;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps an SWT list widget and keeps a typed model next to it. After refresh(), widget item i
 * shows internalModel.get(i), and every lookup by element or by selection index relies on that pairing.
 */
public class MyList<E> implements IControl {

	/**
	 * The wrapped widget; every forwarding method, getList() and getControl() use this one
	 * instance.
	 */
	private FontAwareList list;
	/**
	 * Turns an element into its row label; while it is null, getStringForItem falls back to
	 * String.valueOf.
	 */
	private ProviderAR<E,String> labelProvider;
	/**
	 * The collection given to setModel, stored as given rather than copied; it is never null
	 * because both the constructor and setModel substitute an empty ArrayList.
	 */
	private Collection<E> model;
	/**
	 * The ordered list that widget indices refer to: the same object as model when model is a
	 * List, otherwise a copy made by refresh(). It is null until the first refresh().
	 */
	private List<E> internalModel;
	/**
	 * Optional row order; it is applied only inside refresh(), so a new comparator shows no effect
	 * until the next refresh.
	 */
	private Comparator<E> comparator;
	
	
	/**
	 * Only the widget and an empty model are created here; internalModel stays null, so element
	 * lookups must wait for setModel() or refresh().
	 */
	public MyList(Composite parent,int style){
		this.list = new FontAwareList(parent, style);
		this.model = new ArrayList<E>();
		
	}
	
	
	
	public void setLabelProvider(ProviderAR<E, String> labelProvider) {
		this.labelProvider = labelProvider;
	}
	
	/**
	 * A null element with no label provider becomes the text "null", because
	 * String.valueOf(Object) maps null that way.
	 */
	private String getStringForItem(E obj){
		if (this.labelProvider != null){
			return this.labelProvider.get(obj);
		}
		return String.valueOf(obj);
	}
	
	public void deselect(int arg0, int arg1) {
		this.list.deselect(arg0, arg1);
	}

	public void deselect(int arg0) {
		this.list.deselect(arg0);
	}

	public void deselect(int[] arg0) {
		this.list.deselect(arg0);
	}

	public void deselectAll() {
		this.list.deselectAll();
	}

	/**
	 * Relabels a single row without re-sorting or rebuilding. indexOf uses equals and finds the
	 * first equal element, so only that row changes. Example: with internalModel [a, b, c],
	 * refresh(b) rewrites widget item 1; an element that is not present changes nothing.
	 */
	public void refresh(E obj){
		int indexOf = this.internalModel.indexOf(obj);
		if (indexOf != -1){
			String item = this.getStringForItem(obj);
			this.list.setItem(indexOf, item);
		}
	}
	
	/**
	 * Rebuilds every row from model. Clearing the widget first keeps its item count equal to
	 * internalModel's size, which is what the index lookups depend on; any current selection is
	 * lost.
	 */
	public void refresh(){
		this.removeAll();
		// A List model is used (and sorted) in place; other collections are copied
		if (this.model instanceof List<?>){
			// Because this is the caller's own list, later changes the caller makes to it move the
			// indices used by getSelection2() and the other lookups, while the widget labels stay
			// old until the next refresh().
			this.internalModel = (List<E>) this.model;
		} else {
			this.internalModel = new ArrayList<E>(this.model);
		}
		// Sorting before the labels are built keeps the widget order equal to the internalModel order.
		// Without a comparator, the collection's iteration order is used.
		if (this.comparator != null)
			Collections.sort(this.internalModel, this.comparator);
		// An empty model skips setItems, and the widget is already empty after removeAll().
		// internalModel has the same size as model, so this check also covers internalModel.
		if (!this.model.isEmpty()){
			String[] obj = new String[this.internalModel.size()];
			for (int i=0;i<obj.length;i++){
				obj[i] = this.getStringForItem(this.internalModel.get(i));
			}
			// All labels are installed in one call, so widget item i shows the label of
			// internalModel.get(i).
			this.list.setItems(obj);
		}
	}
	
	/**
	 * Replaces the current selection. An element not in internalModel gives index -1, which SWT ignores
	 * as out of range after clearing the selection, so nothing stays selected.
	 */
	public void setSelection(E obj){
		this.list.setSelection(this.internalModel.indexOf(obj));
	}
	
	/**
	 * Replaces the selection and clamps an index that is too large to the last row. Example: with
	 * 5 items, select(9) selects item 4; with 0 items, the selection is only cleared. A negative
	 * index passes the first test, and setSelection then clears the selection and ignores the
	 * index as out of range.
	 */
	public void select(int arg0) {
		if (this.list.getItemCount() > arg0)
			this.list.setSelection(arg0);
		else if (this.list.getItemCount() > 0) 
			this.list.setSelection(this.list.getItemCount()-1);
		else {
			this.list.deselectAll();
		}
	}

	/**
	 * Adds to the selection rather than replacing it, unlike select(int). An element not in internalModel
	 * gives -1, which SWT ignores.
	 */
	public void select(E obj) {
		this.list.select(this.internalModel.indexOf(obj));
	}

	public void selectAll() {
		this.list.selectAll();
	}
	
	/**
	 * Same as setModel, including the refresh.
	 */
	public void setItems(Collection<E> model){
		this.setModel(model);
	}
	
	/**
	 * A null argument becomes a new empty list. The refresh that follows always rebuilds the
	 * widget, so calling this again with the same collection after changing it brings the rows
	 * back in line.
	 */
	public void setModel(Collection<E> model) {
		if (model == null)
			this.model = new ArrayList<E>();
		else {
			this.model = model;
		}
		this.refresh();
	}

	/**
	 * Returns the stored collection itself, not a copy.
	 */
	public Collection<E> getModel() {
		return this.model;
	}
	
	/**
	 * Returns null before the first refresh(). When model is a List, this is the same object,
	 * sorted by the comparator.
	 */
	public List<E> getInternalModel(){
		return this.internalModel;
	}

	public void addControlListener(ControlListener arg0) {
		this.list.addControlListener(arg0);
	}

	public void addDisposeListener(DisposeListener arg0) {
		this.list.addDisposeListener(arg0);
	}

	public void addDragDetectListener(DragDetectListener arg0) {
		this.list.addDragDetectListener(arg0);
	}

	public void addFocusListener(FocusListener arg0) {
		this.list.addFocusListener(arg0);
	}

	public void addHelpListener(HelpListener arg0) {
		this.list.addHelpListener(arg0);
	}

	public void addKeyListener(KeyListener arg0) {
		this.list.addKeyListener(arg0);
	}

	public void addListener(int arg0, Listener arg1) {
		this.list.addListener(arg0, arg1);
	}

	public void addMenuDetectListener(MenuDetectListener arg0) {
		this.list.addMenuDetectListener(arg0);
	}

	public void addMouseListener(MouseListener arg0) {
		this.list.addMouseListener(arg0);
	}

	public void addMouseMoveListener(MouseMoveListener arg0) {
		this.list.addMouseMoveListener(arg0);
	}

	public void addMouseTrackListener(MouseTrackListener arg0) {
		this.list.addMouseTrackListener(arg0);
	}

	public void addMouseWheelListener(MouseWheelListener arg0) {
		this.list.addMouseWheelListener(arg0);
	}

	public void addPaintListener(PaintListener arg0) {
		this.list.addPaintListener(arg0);
	}

	public void addSelectionListener(SelectionListener arg0) {
		this.list.addSelectionListener(arg0);
	}

	public void addTraverseListener(TraverseListener arg0) {
		this.list.addTraverseListener(arg0);
	}

	public Point computeSize(int arg0, int arg1, boolean arg2) {
		return this.list.computeSize(arg0, arg1, arg2);
	}

	public Point computeSize(int arg0, int arg1) {
		return this.list.computeSize(arg0, arg1);
	}

	public Rectangle computeTrim(int arg0, int arg1, int arg2, int arg3) {
		return this.list.computeTrim(arg0, arg1, arg2, arg3);
	}

	public void dispose() {
		this.list.dispose();
	}

	public boolean dragDetect(Event arg0) {
		return this.list.dragDetect(arg0);
	}

	public boolean dragDetect(MouseEvent arg0) {
		return this.list.dragDetect(arg0);
	}

	@Override
	public boolean equals(Object obj) {
		// Treated as equal to itself or to any object the wrapped widget considers equal; hashCode
		// also forwards to the widget, so the two stay consistent.
		return obj == this || this.list.equals(obj);
	}

	public boolean forceFocus() {
		return this.list.forceFocus();
	}

	public Accessible getAccessible() {
		return this.list.getAccessible();
	}

	public Color getBackground() {
		return this.list.getBackground();
	}

	public Image getBackgroundImage() {
		return this.list.getBackgroundImage();
	}

	public int getBorderWidth() {
		return this.list.getBorderWidth();
	}

	public Rectangle getBounds() {
		return this.list.getBounds();
	}

	public Rectangle getClientArea() {
		return this.list.getClientArea();
	}

	public Cursor getCursor() {
		return this.list.getCursor();
	}

	public Object getData() {
		return this.list.getData();
	}

	public Object getData(String arg0) {
		return this.list.getData(arg0);
	}

	public Display getDisplay() {
		return this.list.getDisplay();
	}

	public boolean getDragDetect() {
		return this.list.getDragDetect();
	}

	public boolean getEnabled() {
		return this.list.getEnabled();
	}

	public int getFocusIndex() {
		return this.list.getFocusIndex();
	}

	public Font getFont() {
		return this.list.getFont();
	}

	public Color getForeground() {
		return this.list.getForeground();
	}

	public ScrollBar getHorizontalBar() {
		return this.list.getHorizontalBar();
	}

	public String getItem(int arg0) {
		return this.list.getItem(arg0);
	}

	public int getItemCount() {
		return this.list.getItemCount();
	}

	public int getItemHeight() {
		return this.list.getItemHeight();
	}

	public String[] getItems() {
		return this.list.getItems();
	}

	public Object getLayoutData() {
		return this.list.getLayoutData();
	}

	public Listener[] getListeners(int arg0) {
		return this.list.getListeners(arg0);
	}

	public Point getLocation() {
		return this.list.getLocation();
	}

	public Menu getMenu() {
		return this.list.getMenu();
	}

	public Monitor getMonitor() {
		return this.list.getMonitor();
	}

	public Composite getParent() {
		return this.list.getParent();
	}

	public Region getRegion() {
		return this.list.getRegion();
	}

	
	/**
	 * Maps widget selection indices back to elements through internalModel. Returns an unmodifiable list,
	 * empty when nothing is selected.
	 */
	public List<E> getSelection2(){
		// Each widget index is used directly as an internalModel index. The indices are valid
		// while the widget holds exactly the rows written by the last refresh().
		int[] selectionIndices = this.getSelectionIndices();
		if (selectionIndices.length == 0)
			return Collections.<E>emptyList();
		ArrayList<E> result = new ArrayList<E>(selectionIndices.length);
		for (int i : selectionIndices){
			result.add(this.internalModel.get(i));
		}
		return Collections.unmodifiableList(result);
	}
	
	/**
	 * Gives the element at the first index in the array getSelectionIndices returns, or null when
	 * nothing is selected; with several rows selected, the others are ignored.
	 */
	public E getSelection3(){
		int[] selectionIndices = this.getSelectionIndices();
		if (selectionIndices.length == 0)
			return null;
		return this.internalModel.get(selectionIndices[0]);
	}
	
	public int getSelectionCount() {
		return this.list.getSelectionCount();
	}

	public int getSelectionIndex() {
		return this.list.getSelectionIndex();
	}

	public int[] getSelectionIndices() {
		return this.list.getSelectionIndices();
	}

	public Shell getShell() {
		return this.list.getShell();
	}

	public Point getSize() {
		return this.list.getSize();
	}

	public int getStyle() {
		return this.list.getStyle();
	}

	public String getToolTipText() {
		return this.list.getToolTipText();
	}

	public int getTopIndex() {
		return this.list.getTopIndex();
	}

	public ScrollBar getVerticalBar() {
		return this.list.getVerticalBar();
	}

	public boolean getVisible() {
		return this.list.getVisible();
	}

	@Override
	public int hashCode() {
		// Matches the widget's hash, consistent with equals forwarding to the widget.
		return this.list.hashCode();
	}

	public int indexOf(String arg0, int arg1) {
		return this.list.indexOf(arg0, arg1);
	}

	public int indexOf(String arg0) {
		return this.list.indexOf(arg0);
	}

	public void internal_dispose_GC(int arg0, GCData arg1) {
		this.list.internal_dispose_GC(arg0, arg1);
	}

	public boolean isDisposed() {
		return this.list.isDisposed();
	}

	public boolean isEnabled() {
		return this.list.isEnabled();
	}

	public boolean isFocusControl() {
		return this.list.isFocusControl();
	}

	public boolean isListening(int arg0) {
		return this.list.isListening(arg0);
	}

	public boolean isReparentable() {
		return this.list.isReparentable();
	}

	public boolean isSelected(int arg0) {
		return this.list.isSelected(arg0);
	}

	public boolean isVisible() {
		return this.list.isVisible();
	}

	public void moveAbove(Control arg0) {
		this.list.moveAbove(arg0);
	}

	public void moveBelow(Control arg0) {
		this.list.moveBelow(arg0);
	}

	public void notifyListeners(int arg0, Event arg1) {
		this.list.notifyListeners(arg0, arg1);
	}

	public void pack() {
		this.list.pack();
	}

	public void pack(boolean arg0) {
		this.list.pack(arg0);
	}

	public boolean print(GC arg0) {
		return this.list.print(arg0);
	}

	public void redraw() {
		this.list.redraw();
	}

	public void redraw(int arg0, int arg1, int arg2, int arg3, boolean arg4) {
		this.list.redraw(arg0, arg1, arg2, arg3, arg4);
	}

	/**
	 * This and the other remove methods change only the widget items. model and internalModel stay as
	 * they were, so the indices used by getSelection2() and getSelection3() no longer line up
	 * until refresh().
	 */
	public void remove(int arg0, int arg1) {
		this.list.remove(arg0, arg1);
	}

	public void remove(int arg0) {
		this.list.remove(arg0);
	}

	public void remove(int[] arg0) {
		this.list.remove(arg0);
	}

	public void remove(String arg0) {
		this.list.remove(arg0);
	}

	/**
	 * refresh() calls this to empty the widget before it installs new labels.
	 */
	public void removeAll() {
		this.list.removeAll();
	}

	public void removeControlListener(ControlListener arg0) {
		this.list.removeControlListener(arg0);
	}

	public void removeDisposeListener(DisposeListener arg0) {
		this.list.removeDisposeListener(arg0);
	}

	public void removeDragDetectListener(DragDetectListener arg0) {
		this.list.removeDragDetectListener(arg0);
	}

	public void removeFocusListener(FocusListener arg0) {
		this.list.removeFocusListener(arg0);
	}

	public void removeHelpListener(HelpListener arg0) {
		this.list.removeHelpListener(arg0);
	}

	public void removeKeyListener(KeyListener arg0) {
		this.list.removeKeyListener(arg0);
	}

	public void removeListener(int arg0, Listener arg1) {
		this.list.removeListener(arg0, arg1);
	}

	public void removeMenuDetectListener(MenuDetectListener arg0) {
		this.list.removeMenuDetectListener(arg0);
	}

	public void removeMouseListener(MouseListener arg0) {
		this.list.removeMouseListener(arg0);
	}

	public void removeMouseMoveListener(MouseMoveListener arg0) {
		this.list.removeMouseMoveListener(arg0);
	}

	public void removeMouseTrackListener(MouseTrackListener arg0) {
		this.list.removeMouseTrackListener(arg0);
	}

	public void removeMouseWheelListener(MouseWheelListener arg0) {
		this.list.removeMouseWheelListener(arg0);
	}

	public void removePaintListener(PaintListener arg0) {
		this.list.removePaintListener(arg0);
	}

	public void removeSelectionListener(SelectionListener arg0) {
		this.list.removeSelectionListener(arg0);
	}

	public void removeTraverseListener(TraverseListener arg0) {
		this.list.removeTraverseListener(arg0);
	}

	public void setBackground(Color arg0) {
		this.list.setBackground(arg0);
	}

	public void setBackgroundImage(Image arg0) {
		this.list.setBackgroundImage(arg0);
	}

	public void setBounds(int arg0, int arg1, int arg2, int arg3) {
		this.list.setBounds(arg0, arg1, arg2, arg3);
	}

	public void setBounds(Rectangle arg0) {
		this.list.setBounds(arg0);
	}

	public void setCapture(boolean arg0) {
		this.list.setCapture(arg0);
	}

	public void setCursor(Cursor arg0) {
		this.list.setCursor(arg0);
	}

	public void setData(Object arg0) {
		this.list.setData(arg0);
	}

	public void setData(String arg0, Object arg1) {
		this.list.setData(arg0, arg1);
	}

	public void setDragDetect(boolean arg0) {
		this.list.setDragDetect(arg0);
	}

	@Override
	public void setEnabled(boolean arg0) {
		this.list.setEnabled(arg0);
	}

	public boolean setFocus() {
		return this.list.setFocus();
	}

	public void setFont(Font arg0) {
		this.list.setFont(arg0);
	}

	public void setForeground(Color arg0) {
		this.list.setForeground(arg0);
	}

	public void setLayoutData(Object arg0) {
		this.list.setLayoutData(arg0);
	}

	public void setLocation(int arg0, int arg1) {
		this.list.setLocation(arg0, arg1);
	}

	public void setLocation(Point arg0) {
		this.list.setLocation(arg0);
	}

	public void setMenu(Menu arg0) {
		this.list.setMenu(arg0);
	}

	public boolean setParent(Composite arg0) {
		return this.list.setParent(arg0);
	}

	public void setRedraw(boolean arg0) {
		this.list.setRedraw(arg0);
	}

	public void setRegion(Region arg0) {
		this.list.setRegion(arg0);
	}

	public void setSize(int arg0, int arg1) {
		this.list.setSize(arg0, arg1);
	}

	public void setSize(Point arg0) {
		this.list.setSize(arg0);
	}

	public void setToolTipText(String arg0) {
		this.list.setToolTipText(arg0);
	}

	public void setTopIndex(int arg0) {
		this.list.setTopIndex(arg0);
	}

	public void setVisible(boolean arg0) {
		this.list.setVisible(arg0);
	}

	public void showSelection() {
		this.list.showSelection();
	}

	public Point toControl(int arg0, int arg1) {
		return this.list.toControl(arg0, arg1);
	}

	public Point toControl(Point arg0) {
		return this.list.toControl(arg0);
	}

	public Point toDisplay(int arg0, int arg1) {
		return this.list.toDisplay(arg0, arg1);
	}

	public Point toDisplay(Point arg0) {
		return this.list.toDisplay(arg0);
	}

	@Override
	public String toString() {
		return this.list.toString();
	}

	public boolean traverse(int arg0) {
		return this.list.traverse(arg0);
	}

	public void update() {
		this.list.update();
	}

	/**
	 * Returns the wrapped widget typed as an SWT List. Items or selection changed through it
	 * bypass model and internalModel in the same way as the remove methods.
	 */
	public org.eclipse.swt.widgets.List getList() {
		return this.list;
	}

	/**
	 * The control used by IControl callers; it is the same object that getList() returns.
	 */
	@Override
	public Control getControl() {
		return this.list;
	}

	public Comparator<E> getComparator() {
		return this.comparator;
	}

	/**
	 * The new order is applied on the next refresh(), and setModel() triggers one, so setting the
	 * comparator before the model sorts the first rows.
	 */
	public void setComparator(Comparator<E> comparator) {
		this.comparator = comparator;
	}

}
