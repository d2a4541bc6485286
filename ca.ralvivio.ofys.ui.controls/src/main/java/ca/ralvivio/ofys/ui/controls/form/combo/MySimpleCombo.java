/*
 * Wraps an SWT Combo so callers work with domain objects of type E instead of strings, by keeping
 * myItems as a list parallel to the combo's entries, with entry i being the label of
 * myItems.get(i). Labels come from the label provider when one is set and from String.valueOf
 * otherwise. setItems, removeAll and setLabelProvider rebuild every entry through updateAll, while
 * add appends to both sides at once. select turns an object into an index and getSelection turns
 * an index back into an object. A dispose listener clears the list and provider when the widget
 * goes away, and nearly every other method forwards directly to the combo.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.util1.ProviderAR;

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

/**
 * Very basic combo, showing the text of objects in a simple form. No icons;
 * label formatting goes through the label provider.
 */
public class MySimpleCombo<E> {

    /**
     * The wrapped widget. Position alignment with myItems holds only while its entries are changed
     * through this wrapper's setItems, removeAll, updateAll and add.
     */
    private final Combo myCombo;

    /**
     * Domain objects in display order. Duplicates are allowed, but select and contains go by
     * equals, so an object equal to several entries maps to the first one.
     */
    private final ArrayList<E> myItems;

    /**
     * May be null when built through the two-argument constructor; in that case setEnabled leaves
     * the background alone and nothing is adapted.
     */
    private final FormToolkit toolkit;

    /**
     * Null means labels fall back to String.valueOf; it is replaced only through setLabelProvider
     * and cleared by dispose.
     */
    private ProviderAR<E, String> labelProvider;

    /**
     * Default constructor
     */
    public MySimpleCombo(final Composite parent, final int style) {

        // Passes a null toolkit, so the combo keeps its plain SWT look.
        this(parent, style, null);

    }

    /**
     * Default constructor
     */
    public MySimpleCombo(final Composite parent, final int style,
            final FormToolkit formToolkit) {

        super();

        this.myItems = new ArrayList<>();

        this.myCombo = new Combo(parent, style);

        // Ties this wrapper's lifetime to the widget: when the combo is disposed, directly or
        // because its parent is, the object list and provider are released.
        this.myCombo.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent event) {

                MySimpleCombo.this.dispose();

            }

        });

        this.toolkit = formToolkit;

        if (this.toolkit != null) {

            // Gives the combo the toolkit's form look before the first entries are shown.
            this.toolkit.adapt(this.myCombo);

        }

        // The dropdown shows up to 10 entries before it scrolls; callers can change this
        // afterwards with setVisibleItemCount.
        this.setVisibleItemCount(10);

    }

    /**
     * Sets the label provider and refreshes the items if it changed.
     */
    public void setLabelProvider(final ProviderAR<E, String> labelProvider) {

        // Compares by identity, so passing the same provider instance again does not rebuild; when
        // that provider's output changes, call updateAll directly. Passing null switches back to
        // String.valueOf labels and rebuilds.
        if (this.labelProvider != labelProvider) {

            this.labelProvider = labelProvider;
            this.updateAll();

        }

    }

    /**
     * Turns one domain object into its displayed label; every entry written to the combo goes
     * through here.
     */
    private String getStringForItem(final E e) {

        if (this.labelProvider != null) {

            return this.labelProvider.get(e);

        }

        // Without a provider, a null element is shown as the text "null", and any other object
        // shows its toString.
        return String.valueOf(e);
    }

    public void removeAll() {

        // The cast picks the List overload, since a bare null would be ambiguous between E[] and
        // List<E>. The result is an empty list and an empty combo.
        this.setItems((List<E>) null);

    }

    public void setItems(final E[] items) {

        // The array elements are copied into the wrapper's own list, so later changes to the
        // caller's array are not seen.
        this.myItems.clear();

        // A null array is treated like an empty one.
        if (items != null) {

            for (final E e : items) {

                this.myItems.add(e);

            }

        }

        // Rebuilds every entry so combo positions match the new list.
        this.updateAll();

    }

    public void setItems(final List<E> items) {

        this.myItems.clear();

        if (items != null) {

            // Copies the references; later changes to the caller's list show up only after another
            // setItems call.
            this.myItems.addAll(items);

        }

        this.updateAll();

    }

    public void updateAll() {

        // Clears every entry first, so any previous selection index is not kept; callers who need
        // it must call select again afterwards.
        this.myCombo.removeAll();

        // Labels are built in list order, so entry i is the label of myItems.get(i). For example,
        // items [a, b] with a provider that upper-cases give entries ["A", "B"].
        final String[] items = new String[this.myItems.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = this.getStringForItem(this.myItems.get(i));
        }

        this.myCombo.setItems(items);
        // Processes pending paint requests for the combo right away instead of waiting for the
        // event loop.
        this.myCombo.update();

    }

    public boolean contains(final E o) {

        // Checks membership with E's equals, not by identity.
        return this.myItems.contains(o);

    }

    public void forceSelect(final E o) {

        this.forceSelect(o, false);

    }

    public void forceSelect(final E o, final boolean keepTextSelection) {

        // Appends the object only when no equal one is present, so repeated calls do not add
        // duplicates. For example, with [a, b], forceSelect(c) gives [a, b, c] and selects index
        // 2, and a second forceSelect(c) only selects it.
        if (!this.contains(o)) {

            this.add(o);

        }

        this.select(o, keepTextSelection);

    }

    public void selectNone() {

        // Only the combo selection is cleared while myItems stays intact, so getSelection then
        // returns null.
        this.myCombo.deselectAll();

    }

    public void add(final E o) {

        // Updates both sides together so positions stay aligned, without the full rebuild that
        // updateAll does.
        this.myItems.add(o);
        this.myCombo.add(this.getStringForItem(o));

    }

    public void select(final E o, final boolean keepTextSelection) {

        // The text selection range is read before select because choosing an entry replaces the
        // text; it is put back afterwards when keepTextSelection is true.
        final Point point = this.myCombo.getSelection();

        // Gives -1 when no equal object is present. SWT ignores an out-of-range index in select,
        // so the current selection then stays as it was.
        final int indexOf = this.myItems.indexOf(o);

        this.myCombo.select(indexOf);

        if (keepTextSelection) {

            this.myCombo.setSelection(point);

        }

    }

    public void select(final E xobj) {

        // Selects without restoring the earlier text selection range.
        this.select(xobj, false);

    }

    public E getSelection() {

        // -1 means no entry is selected.
        final int si = this.myCombo.getSelectionIndex();

        if (si == -1) {

            return null;

        }

        // Maps the combo index back to the object at the same position, relying on the list and
        // the entries being aligned.
        return this.myItems.get(si);

    }

    public void setEnabled(final boolean enabled) {

        // Without a toolkit, only the enabled flag changes further down.
        if (this.toolkit != null) {

            if (enabled) {

                // Restores the toolkit's normal background when the control is enabled.
                this.myCombo.setBackground(this.toolkit.getColors()
                        .getBackground());

            } else {

                // The disabled background is looked up by key in the toolkit's color registry.
                this.myCombo.setBackground(this.toolkit.getColors().getColor(
                        "DISABLED_BACKGROUND_COLOR"));

            }

        }

        // The enabled state is applied in every case, with or without a toolkit.
        this.myCombo.setEnabled(enabled);

    }

    /**
     * Called when the combo is disposed: clears the items and the label
     * provider.
     */
    private void dispose() {

        // Reached only from the dispose listener; it drops the wrapper's references to the domain
        // objects and the provider once the widget is gone.
        this.myItems.clear();
        this.labelProvider = null;

    }

    /**
     * Exposes the raw combo, for example for layout data; changing its entries through this
     * reference breaks the alignment getSelection relies on.
     */
    public Control getControl() {

        return this.myCombo;

    }

    public void addDisposeListener(final DisposeListener listener) {
        // From here on, each method forwards straight to the combo and never touches myItems, so
        // item-related results are label strings, not domain objects.
        this.myCombo.addDisposeListener(listener);
    }

    public void addControlListener(final ControlListener listener) {
        this.myCombo.addControlListener(listener);
    }

    public void addDragDetectListener(final DragDetectListener listener) {
        this.myCombo.addDragDetectListener(listener);
    }

    public void addFocusListener(final FocusListener listener) {
        this.myCombo.addFocusListener(listener);
    }

    public void addHelpListener(final HelpListener listener) {
        this.myCombo.addHelpListener(listener);
    }

    public void addKeyListener(final KeyListener listener) {
        this.myCombo.addKeyListener(listener);
    }

    public void addListener(final int eventType, final Listener listener) {
        this.myCombo.addListener(eventType, listener);
    }

    public void addMenuDetectListener(final MenuDetectListener listener) {
        this.myCombo.addMenuDetectListener(listener);
    }

    public void addModifyListener(final ModifyListener listener) {
        this.myCombo.addModifyListener(listener);
    }

    public void addMouseListener(final MouseListener listener) {
        this.myCombo.addMouseListener(listener);
    }

    public void addMouseMoveListener(final MouseMoveListener listener) {
        this.myCombo.addMouseMoveListener(listener);
    }

    public void addMouseTrackListener(final MouseTrackListener listener) {
        this.myCombo.addMouseTrackListener(listener);
    }

    public void addMouseWheelListener(final MouseWheelListener listener) {
        this.myCombo.addMouseWheelListener(listener);
    }

    public void addPaintListener(final PaintListener listener) {
        this.myCombo.addPaintListener(listener);
    }

    public void addSelectionListener(final SelectionListener listener) {
        this.myCombo.addSelectionListener(listener);
    }

    public void addTraverseListener(final TraverseListener listener) {
        this.myCombo.addTraverseListener(listener);
    }

    public void addVerifyListener(final VerifyListener listener) {
        this.myCombo.addVerifyListener(listener);
    }

    public void changed(final Control[] changed) {
        this.myCombo.changed(changed);
    }

    public void clearSelection() {
        this.myCombo.clearSelection();
    }

    public Point computeSize(final int wHint, final int hHint,
            final boolean changed) {
        return this.myCombo.computeSize(wHint, hHint, changed);
    }

    public Point computeSize(final int wHint, final int hHint) {
        return this.myCombo.computeSize(wHint, hHint);
    }

    public Rectangle computeTrim(final int x, final int y, final int width,
            final int height) {
        return this.myCombo.computeTrim(x, y, width, height);
    }

    public void copy() {
        this.myCombo.copy();
    }

    public void cut() {
        this.myCombo.cut();
    }

    public void deselect(final int index) {
        this.myCombo.deselect(index);
    }

    public void deselectAll() {
        this.myCombo.deselectAll();
    }

    public boolean dragDetect(final Event event) {
        return this.myCombo.dragDetect(event);
    }

    public boolean dragDetect(final MouseEvent event) {
        return this.myCombo.dragDetect(event);
    }

    @Override
    public boolean equals(final Object obj) {
        // The wrapper compares equal to itself and to whatever its combo equals, which includes
        // the combo itself; hashCode below is taken from the combo to match.
        return this == obj || this.myCombo.equals(obj);
    }

    public boolean forceFocus() {
        return this.myCombo.forceFocus();
    }

    public Accessible getAccessible() {
        return this.myCombo.getAccessible();
    }

    public Color getBackground() {
        return this.myCombo.getBackground();
    }

    public Image getBackgroundImage() {
        return this.myCombo.getBackgroundImage();
    }

    public int getBackgroundMode() {
        return this.myCombo.getBackgroundMode();
    }

    public int getBorderWidth() {
        return this.myCombo.getBorderWidth();
    }

    public Rectangle getBounds() {
        return this.myCombo.getBounds();
    }

    public Control[] getChildren() {
        return this.myCombo.getChildren();
    }

    public Rectangle getClientArea() {
        return this.myCombo.getClientArea();
    }

    public Cursor getCursor() {
        return this.myCombo.getCursor();
    }

    public Display getDisplay() {
        return this.myCombo.getDisplay();
    }

    public boolean getDragDetect() {
        return this.myCombo.getDragDetect();
    }

    public boolean getEnabled() {
        return this.myCombo.getEnabled();
    }

    public Font getFont() {
        return this.myCombo.getFont();
    }

    public Color getForeground() {
        return this.myCombo.getForeground();
    }

    public ScrollBar getHorizontalBar() {
        return this.myCombo.getHorizontalBar();
    }

    /**
     * Returns the label shown at that index; use getSelection to get the domain object.
     */
    public String getItem(final int index) {
        return this.myCombo.getItem(index);
    }

    public int getItemHeight() {
        return this.myCombo.getItemHeight();
    }

    /**
     * Returns the labels in display order, parallel to myItems.
     */
    public String[] getItems() {
        return this.myCombo.getItems();
    }

    public Layout getLayout() {
        return this.myCombo.getLayout();
    }

    public Object getLayoutData() {
        return this.myCombo.getLayoutData();
    }

    public boolean getLayoutDeferred() {
        return this.myCombo.getLayoutDeferred();
    }

    public boolean getListVisible() {
        return this.myCombo.getListVisible();
    }

    public Listener[] getListeners(final int eventType) {
        return this.myCombo.getListeners(eventType);
    }

    public Point getLocation() {
        return this.myCombo.getLocation();
    }

    public Menu getMenu() {
        return this.myCombo.getMenu();
    }

    public Monitor getMonitor() {
        return this.myCombo.getMonitor();
    }

    public int getOrientation() {
        return this.myCombo.getOrientation();
    }

    public Composite getParent() {
        return this.myCombo.getParent();
    }

    public Region getRegion() {
        return this.myCombo.getRegion();
    }

    /**
     * Renamed from the SWT method because getSelection here returns the selected object; this
     * Point holds the start (x) and end (y) of the text selection.
     */
    public Point getSelectionPoint() {
        return this.myCombo.getSelection();
    }

    /**
     * Returns the raw index that getSelection uses to look up myItems; -1 when nothing is
     * selected.
     */
    public int getSelectionIndex() {
        return this.myCombo.getSelectionIndex();
    }

    public Shell getShell() {
        return this.myCombo.getShell();
    }

    public Point getSize() {
        return this.myCombo.getSize();
    }

    public int getStyle() {
        return this.myCombo.getStyle();
    }

    public Control[] getTabList() {
        return this.myCombo.getTabList();
    }

    public int getTextHeight() {
        return this.myCombo.getTextHeight();
    }

    public int getTextLimit() {
        return this.myCombo.getTextLimit();
    }

    public String getToolTipText() {
        return this.myCombo.getToolTipText();
    }

    public ScrollBar getVerticalBar() {
        return this.myCombo.getVerticalBar();
    }

    public int getVisibleItemCount() {
        return this.myCombo.getVisibleItemCount();
    }

    @Override
    public int hashCode() {
        return this.myCombo.hashCode();
    }

    public int indexOf(final String string, final int start) {
        return this.myCombo.indexOf(string, start);
    }

    /**
     * Searches the label strings, so a match's index is also the index of its object in myItems.
     */
    public int indexOf(final String string) {
        return this.myCombo.indexOf(string);
    }

    public void internal_dispose_GC(final long hDC, final GCData data) {
        this.myCombo.internal_dispose_GC(hDC, data);
    }

    public long internal_new_GC(final GCData data) {
        return this.myCombo.internal_new_GC(data);
    }

    /**
     * After disposal the dispose listener has already emptied myItems and cleared the provider.
     */
    public boolean isDisposed() {
        return this.myCombo.isDisposed();
    }

    public boolean isEnabled() {
        return this.myCombo.isEnabled();
    }

    public boolean isFocusControl() {
        return this.myCombo.isFocusControl();
    }

    public boolean isLayoutDeferred() {
        return this.myCombo.isLayoutDeferred();
    }

    public boolean isListening(final int eventType) {
        return this.myCombo.isListening(eventType);
    }

    public boolean isReparentable() {
        return this.myCombo.isReparentable();
    }

    public boolean isVisible() {
        return this.myCombo.isVisible();
    }

    public void layout() {
        this.myCombo.layout();
    }

    public void layout(final boolean changed, final boolean all) {
        this.myCombo.layout(changed, all);

    }

    public void layout(final boolean changed) {
        this.myCombo.layout(changed);
    }

    public void layout(final Control[] changed) {
        this.myCombo.layout(changed);
    }

    public void moveAbove(final Control control) {
        this.myCombo.moveAbove(control);
    }

    public void moveBelow(final Control control) {
        this.myCombo.moveBelow(control);
    }

    public void pack() {
        this.myCombo.pack();
    }

    public void pack(final boolean changed) {
        this.myCombo.pack(changed);
    }

    public void paste() {
        this.myCombo.paste();
    }

    public boolean print(final GC gc) {
        return this.myCombo.print(gc);
    }

    public void redraw() {
        this.myCombo.redraw();
    }

    public void redraw(final int x, final int y, final int width,
            final int height, final boolean all) {
        this.myCombo.redraw(x, y, width, height, all);
    }

    public void removeControlListener(final ControlListener listener) {
        this.myCombo.removeControlListener(listener);
    }

    public void removeDisposeListener(final DisposeListener listener) {
        this.myCombo.removeDisposeListener(listener);
    }

    public void removeDragDetectListener(final DragDetectListener listener) {
        this.myCombo.removeDragDetectListener(listener);
    }

    public void removeFocusListener(final FocusListener listener) {
        this.myCombo.removeFocusListener(listener);
    }

    public void removeHelpListener(final HelpListener listener) {
        this.myCombo.removeHelpListener(listener);
    }

    public void removeKeyListener(final KeyListener listener) {
        this.myCombo.removeKeyListener(listener);
    }

    public void removeListener(final int eventType, final Listener listener) {
        this.myCombo.removeListener(eventType, listener);
    }

    public void removeMenuDetectListener(final MenuDetectListener listener) {
        this.myCombo.removeMenuDetectListener(listener);
    }

    public void removeModifyListener(final ModifyListener listener) {
        this.myCombo.removeModifyListener(listener);
    }

    public void removeMouseListener(final MouseListener listener) {
        this.myCombo.removeMouseListener(listener);
    }

    public void removeMouseMoveListener(final MouseMoveListener listener) {
        this.myCombo.removeMouseMoveListener(listener);
    }

    public void removeMouseTrackListener(final MouseTrackListener listener) {
        this.myCombo.removeMouseTrackListener(listener);
    }

    public void removeMouseWheelListener(final MouseWheelListener listener) {
        this.myCombo.removeMouseWheelListener(listener);
    }

    public void removePaintListener(final PaintListener listener) {
        this.myCombo.removePaintListener(listener);
    }

    public void removeSelectionListener(final SelectionListener listener) {
        this.myCombo.removeSelectionListener(listener);
    }

    public void removeTraverseListener(final TraverseListener listener) {
        this.myCombo.removeTraverseListener(listener);
    }

    public void removeVerifyListener(final VerifyListener listener) {
        this.myCombo.removeVerifyListener(listener);
    }

    public void setBackground(final Color color) {
        this.myCombo.setBackground(color);
    }

    public void setBackgroundImage(final Image image) {
        this.myCombo.setBackgroundImage(image);
    }

    public void setBackgroundMode(final int mode) {
        this.myCombo.setBackgroundMode(mode);
    }

    public void setBounds(final int x, final int y, final int width,
            final int height) {
        this.myCombo.setBounds(x, y, width, height);
    }

    public void setBounds(final Rectangle rect) {
        this.myCombo.setBounds(rect);
    }

    public void setCapture(final boolean capture) {
        this.myCombo.setCapture(capture);
    }

    public void setCursor(final Cursor cursor) {
        this.myCombo.setCursor(cursor);
    }

    public void setData(final Object data) {
        this.myCombo.setData(data);
    }

    public void setData(final String key, final Object value) {
        this.myCombo.setData(key, value);
    }

    public void setDragDetect(final boolean dragDetect) {
        this.myCombo.setDragDetect(dragDetect);
    }

    public void setFont(final Font font) {
        this.myCombo.setFont(font);
    }

    public void setForeground(final Color color) {
        this.myCombo.setForeground(color);
    }

    public void setLayout(final Layout layout) {
        this.myCombo.setLayout(layout);
    }

    public void setLayoutData(final Object layoutData) {
        this.myCombo.setLayoutData(layoutData);
    }

    public void setLayoutDeferred(final boolean defer) {
        this.myCombo.setLayoutDeferred(defer);
    }

    public void setListVisible(final boolean visible) {
        this.myCombo.setListVisible(visible);
    }

    public void setLocation(final int x, final int y) {
        this.myCombo.setLocation(x, y);
    }

    public void setLocation(final Point location) {
        this.myCombo.setLocation(location);
    }

    public void setMenu(final Menu menu) {
        this.myCombo.setMenu(menu);
    }

    public void setOrientation(final int orientation) {
        this.myCombo.setOrientation(orientation);
    }

    public boolean setParent(final Composite parent) {
        return this.myCombo.setParent(parent);
    }

    public void setRedraw(final boolean redraw) {
        this.myCombo.setRedraw(redraw);
    }

    public void setRegion(final Region region) {
        this.myCombo.setRegion(region);
    }

    public void setSelection(final Point selection) {
        this.myCombo.setSelection(selection);
    }

    public void setSize(final int width, final int height) {
        this.myCombo.setSize(width, height);
    }

    public void setSize(final Point size) {
        this.myCombo.setSize(size);
    }

    public void setTabList(final Control[] tabList) {
        this.myCombo.setTabList(tabList);
    }

    /**
     * Changes only the shown text; no entry is added to the combo or to myItems.
     */
    public void setText(final String string) {
        this.myCombo.setText(string);
    }

    public void setTextLimit(final int limit) {
        this.myCombo.setTextLimit(limit);
    }

    public void setToolTipText(final String string) {
        this.myCombo.setToolTipText(string);
    }

    public void setVisible(final boolean visible) {
        this.myCombo.setVisible(visible);
    }

    /**
     * Overrides the value of 10 that the constructor sets.
     */
    public void setVisibleItemCount(final int count) {
        this.myCombo.setVisibleItemCount(count);
    }

    public Point toControl(final int x, final int y) {
        return this.myCombo.toControl(x, y);
    }

    public Point toControl(final Point point) {
        return this.myCombo.toControl(point);
    }

    public Point toDisplay(final int x, final int y) {
        return this.myCombo.toDisplay(x, y);
    }

    public Point toDisplay(final Point point) {
        return this.myCombo.toDisplay(point);
    }

    @Override
    public String toString() {
        return this.myCombo.toString();
    }

    public boolean traverse(final int traversal) {
        return this.myCombo.traverse(traversal);
    }

    public void update() {
        this.myCombo.update();
    }

    public void notifyListeners(final int eventType, final Event event) {
        this.myCombo.notifyListeners(eventType, event);
    }

    public Object getData() {
        return this.myCombo.getData();
    }

    public Object getData(final String key) {
        return this.myCombo.getData(key);
    }

    /**
     * Counts the combo's entries, which matches myItems.size() while both sides are changed only
     * through this wrapper.
     */
    public int getItemCount() {
        return this.myCombo.getItemCount();
    }

    /**
     * Returns the current text field content, which is either a selected label or text the user
     * typed.
     */
    public String getText() {
        return this.myCombo.getText();
    }

    public boolean getVisible() {
        return this.myCombo.getVisible();
    }

    public boolean setFocus() {
        return this.myCombo.setFocus();
    }

}
