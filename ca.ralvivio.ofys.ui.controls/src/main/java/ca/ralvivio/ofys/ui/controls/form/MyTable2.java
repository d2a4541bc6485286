package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wraps a FontAwareTable and keeps, beside its rows, the list of elements shown in them. Every row
 * added through this class stores its element as the row's data, and that is how selections and
 * checks map back to elements. Most other methods forward unchanged to the table and keep SWT's
 * threading and disposal rules.
 */
public class MyTable2<E> implements IControl
{
    private final FontAwareTable myTable;

    /**
     * Elements in the order they were added. Being a list, it can hold the same element more than
     * once, with one entry per row.
     */
    private final Collection<E> items = new ArrayList<E>();

    /**
     * Maps an element to the texts of its row, one string per column. When this is null, a row
     * shows only the element's string form in the first column.
     */
    private ProviderAR<E, String[]> labelProvider;
    /**
     * Filter applied when elements are added, where null accepts every element. Changing it does
     * not re-filter rows already in the table.
     */
    private PredicateA<E> predicate;

    /**
     * The style is passed to the table unchanged. SWT.CHECK is needed for the checked-row methods
     * to find any checked rows.
     */
    public MyTable2(Composite parent, int style)
    {
        myTable = new FontAwareTable(parent, style);
    }

    public MyTable2(Composite parent, int style, FormToolkit toolkit)
    {
        myTable = new FontAwareTable(parent, style, toolkit);
    }

    /**
     * Add a new column
     *
     * @param title
     *            title of the column
     * @param tooltip
     *            tooltip of the column
     * @param width
     *            the width of the column in pixels, ignored if negative
     * @return the created column
     */
    public TableColumn addColumns(String title, String tooltip, int width)
    {
        // Columns are always left-aligned and go after any existing ones.
        TableColumn tc = new TableColumn(myTable, SWT.LEFT);
        tc.setText(title);
        tc.setToolTipText(tooltip);
        // Zero is accepted as a width. Only negative values keep the column's default width.
        if (width >= 0)
        {
            tc.setWidth(width);
        }
        return tc;
    }

    /**
     * Replaces all columns with new ones, named in the given order and each 150 pixels wide. Rows
     * already in the table are not relabelled. An empty array leaves the table with no columns.
     * Null throws NullPointerException before any column is touched.
     */
    public void setColumns(String... columns)
    {
        if (columns == null)
        {
            throw new NullPointerException("columns");
        }
        // Dispose the existing columns
        TableColumn[] oldColumns = myTable.getColumns();
        // The loop runs over the array fetched beforehand, because disposing a column removes it
        // from the table.
        for (TableColumn c : oldColumns)
        {
            c.dispose();
        }

        for (String name : columns)
        {
            TableColumn tc = new TableColumn(myTable, SWT.LEFT);
            tc.setText(name);
            tc.setWidth(150);
        }
    }

    /**
     * Affects only rows added afterwards. Existing rows keep the texts they were created with.
     */
    public void setLabelProvider(ProviderAR<E, String[]> labelProvider)
    {
        this.labelProvider = labelProvider;
    }

    /**
     * Without a provider, a null element shows as the text "null".
     */
    private String[] getStringForItem(E item)
    {
        if (labelProvider != null)
        {
            return labelProvider.get(item);
        } else
        {
            return new String[] { String.valueOf(item) };
        }
    }

    public void add(E item)
    {
        // Rejected elements are neither recorded nor shown.
        if (predicate == null || predicate.evaluate(item))
        {
            // The element list and the table grow together, one entry per row.
            items.add(item);
            // A new item is appended after the existing rows.
            TableItem tbItem = new TableItem(myTable, SWT.DEFAULT);
            tbItem.setText(getStringForItem(item));
            // The row's data is the only link from a row back to its element. Selection and check
            // lookups read it.
            tbItem.setData(item);
        }
    }

    /**
     * Each element goes through add, so the predicate filters them one at a time. A null
     * collection throws NullPointerException.
     */
    public void addAll(Collection<E> c)
    {
        for (E e : c)
        {
            add(e);
        }
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the control is moved or resized, by sending it one of the messages
     * defined in the <code>ControlListener</code> interface.
     * <p>
     * <ul>
     * <li>ControlResized</li>
     * <li>ControlMoved</li>
     * </ul>
     * </p>
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see ControlListener
     * @see #removeControlListener
     */
    public void addControlListener(ControlListener listener)
    {
        myTable.addControlListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the widget is disposed. When the widget is disposed, it sends one of
     * the messages defined in the <code>DisposeListener</code> interface to
     * listeners.
     * <p>
     * Note: Because widgets may be disposed when a parent is disposed, this
     * notification occurs before the widget has been destroyed, so as to avoid
     * the listener being notified with a widget that is not fully disposed.
     * </p>
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see DisposeListener
     * @see #removeDisposeListener
     */
    public void addDisposeListener(DisposeListener listener)
    {
        myTable.addDisposeListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when focus events occur. When focus events such as getting focus or
     * losing focus occur, the listener is notified by sending it one of the
     * messages defined in the <code>FocusListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see FocusListener
     * @see #removeFocusListener
     */
    public void addFocusListener(FocusListener listener)
    {
        myTable.addFocusListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the help events are generated for the control. When the receiver is
     * selected using F1, the help event is generated and the listener is
     * notified by sending it one of the messages defined in the
     * <code>HelpListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see HelpListener
     * @see #removeHelpListener
     */
    public void addHelpListener(HelpListener listener)
    {
        myTable.addHelpListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when keys are pressed and released on the system keyboard. When a key is
     * pressed or released, the listener is notified by sending it one of the
     * messages defined in the <code>KeyListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     *
     * @see KeyListener
     * @see #removeKeyListener
     */
    public void addKeyListener(KeyListener listener)
    {
        myTable.addKeyListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when an event of the given type occurs. When the event does occur in the
     * widget, the listener is notified by sending it the
     * <code>handleEvent()</code> message.
     *
     * @param eventType
     *            the type of event to listen for
     * @param listener
     *            the listener which should be notified when the event occurs
     *
     * @see Listener
     * @see #removeListener
     */
    public void addListener(int eventType, Listener listener)
    {
        myTable.addListener(eventType, listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when mouse buttons are pressed and released. When a mouse button is
     * pressed or released, the listener is notified by sending it one of the
     * messages defined in the <code>MouseListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see MouseListener
     * @see #removeMouseListener
     */
    public void addMouseListener(MouseListener listener)
    {
        myTable.addMouseListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the mouse moves. When the mouse moves over the control, the listener
     * is notified by sending it one of the messages defined in the
     * <code>MouseMoveListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see MouseMoveListener
     * @see #removeMouseMoveListener
     */
    public void addMouseMoveListener(MouseMoveListener listener)
    {
        myTable.addMouseMoveListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the mouse passes or hovers over controls. When the mouse enters,
     * exits or passes over a control, the listener is notified by sending it
     * one of the messages defined in the <code>MouseTrackListener</code>
     * interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see MouseTrackListener
     * @see #removeMouseTrackListener
     */
    public void addMouseTrackListener(MouseTrackListener listener)
    {
        myTable.addMouseTrackListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the receiver needs to be painted by sending it the
     * <code>paintControl()</code> message. The painting is typically optimized
     * so that only the exposed areas are painted.
     *
     * @param listener
     *            the listener which should be notified when the receiver needs
     *            to be painted
     *
     *
     * @see #removePaintListener
     */
    public void addPaintListener(PaintListener listener)
    {
        myTable.addPaintListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when the control is selected by the user, by sending it one of the
     * messages defined in the <code>SelectionListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     *
     * @see SelectionListener
     * @see #removeSelectionListener
     * @see SelectionEvent
     */
    public void addSelectionListener(SelectionListener listener)
    {
        myTable.addSelectionListener(listener);
    }

    /**
     * Adds the listener to the collection of listeners who will be notified
     * when traversal events occur. When traverse events occur in the receiver,
     * the listener is notified by sending it the <code>keyTraversed()</code>
     * message defined in the <code>TraverseListener</code> interface.
     *
     * @param listener
     *            the listener which should be notified
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the listener is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see TraverseListener
     * @see #removeTraverseListener
     *
     */
    public void addTraverseListener(TraverseListener listener)
    {
        myTable.addTraverseListener(listener);
    }

    /**
     * Returns a point describing the receiver's ideal size. The x coordinate of
     * the result is the ideal width of the receiver. The y coordinate of the
     * result is the ideal height of the receiver.
     *
     * @param hint
     *            the width hint (can be <code>SWT.DEFAULT</code>)
     * @param hint2
     *            the height hint (can be <code>SWT.DEFAULT</code>)
     * @param changed
     *            <code>true</code> if the control's contents have changed, and
     *            <code>false</code> otherwise
     * @return the ideal size for this control
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     *
     * @see #getBounds
     * @see #getSize
     * @see #pack
     *
     */
    public Point computeSize(int hint, int hint2, boolean changed)
    {
        return myTable.computeSize(hint, hint2, changed);
    }

    /**
     * Returns a point describing the receiver's ideal size. The x coordinate of
     * the result is the ideal width of the receiver. The y coordinate of the
     * result is the ideal height of the receiver.
     *
     * @param hint
     *            the width hint (can be <code>SWT.DEFAULT</code>)
     * @param hint2
     *            the height hint (can be <code>SWT.DEFAULT</code>)
     * @return the ideal size for this control
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     *
     * @see #getBounds
     * @see #getSize
     * @see #pack
     *
     */
    public Point computeSize(int hint, int hint2)
    {
        return myTable.computeSize(hint, hint2);
    }

    /**
     * Returns a rectangle describing the receiver's bounding box including
     * trim, for the given client area
     *
     * @param x
     *            the x coordinate of inner rectangle
     * @param y
     *            the y coordinate of inner rectangle
     * @param width
     *            the width of inner rectangle
     * @param height
     *            the height of inner rectangle
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     *
     *
     */
    public Rectangle computeTrim(int x, int y, int width, int height)
    {
        return myTable.computeTrim(x, y, width, height);
    }

    /**
     * Deselects an array of indices.
     *
     * @param indices
     *            the array of indices for the items to deselect
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - if the set of indices is
     *                null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see Table#deselect(int[])
     */
    public void deselect(int[] indices)
    {
        myTable.deselect(indices);
    }

    /**
     * Deselects all selected items in the receiver.
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     */
    public void deselectAll()
    {
        myTable.deselectAll();
    }

    /**
     * Disposes of the operating system resources associated with the receiver
     * and all its descendents. After this method has been invoked, the receiver
     * and all descendents will answer <code>true</code> when sent the message
     * <code>isDisposed()</code>. Any internal connections between the widgets
     * in the tree will have been removed to facilitate garbage collection. This
     * method does nothing if the widget is already disposed.
     * <p>
     * NOTE: This method is not called recursively on the descendents of the
     * receiver. This means that, widget implementers can not detect when a
     * widget is being disposed of by re-implementing this method, but should
     * instead listen for the <code>Dispose</code> event.
     * </p>
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see #addDisposeListener
     * @see #removeDisposeListener
     *
     */
    public void dispose()
    {
        // Only the table is disposed. The element list is left as is, so getItems still returns
        // the elements afterwards.
        myTable.dispose();
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj == this || myTable.equals(obj);
    }

    /**
     * Forces the receiver to have the <em>keyboard focus</em>, causing all
     * keyboard events to be delivered to it.
     *
     * @return <code>true</code> if the control got focus, and
     *         <code>false</code> if it was unable to.
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see #setFocus
     * @see #forceFocus
     * @see #isFocusControl
     */
    public boolean forceFocus()
    {
        return myTable.forceFocus();
    }

    /**
     * Returns the receiver's accessible object, if one exists.
     *
     * @return the receiver's accessible object
     */
    public Accessible getAccessible()
    {
        return myTable.getAccessible();
    }

    /**
     * Returns the receiver's background color.
     *
     * @return the background color
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     *
     * @see #setBackground
     */
    public Color getBackground()
    {
        return myTable.getBackground();
    }

    /**
     * Returns the receiver's background image.
     *
     * @return the background image
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     *
     * @see #setBackgroundImage
     */
    public Image getBackgroundImage()
    {
        return myTable.getBackgroundImage();
    }

    /**
     * Returns the receiver's border width.
     *
     * @return the border width
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     */
    public int getBorderWidth()
    {
        return myTable.getBorderWidth();
    }

    /**
     * Returns a rectangle describing the receiver's size and location relative
     * to its parent (or its display if its parent is null), unless the receiver
     * is a shell. In this case, the location is relative to the display.
     *
     * @return the receiver's bounding rectangle
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     */
    public Rectangle getBounds()
    {
        return myTable.getBounds();
    }

    /**
     * Returns a rectangle which describes the area of the receiver which is
     * capable of displaying data (that is, not covered by the
     * "trimmings").
     * 
     * @return the client area
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                </ul>
     */
    public Rectangle getClientArea()
    {
        return myTable.getClientArea();
    }

    /**
     * Returns the application defined widget data associated with the receiver,
     * or null if it has not been set. The <em>widget data</em> is a single,
     * unnamed field that is stored with every widget.
     * <p>
     * Applications may put arbitrary objects in this field. If the object
     * stored in the widget data needs to be notified when the widget is
     * disposed of, it is the application's responsibility to hook the Dispose
     * event on the widget and do so.
     * </p>
     *
     * @return the widget data
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see #setData(Object)
     */
    public Object getData()
    {
        return myTable.getData();
    }

    /**
     * Returns the application defined property of the receiver with the
     * specified name, or null if it has not been set.
     * <p>
     * Applications may have associated arbitrary objects with the receiver in
     * this fashion. If the objects stored in the properties need to be notified
     * when the widget is disposed of, it is the application's responsibility to
     * hook the Dispose event on the widget and do so.
     * </p>
     *
     * @param key
     *            the name of the property
     * @return the value of the property or null if it has not been set
     *
     * @exception IllegalArgumentException
     *                <ul>
     *                <li>ERROR_NULL_ARGUMENT - when the key is null</li>
     *                </ul>
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     *
     * @see #setData(String, Object)
     */
    public Object getData(String key)
    {
        return myTable.getData(key);
    }

    /**
     * Returns the <code>Display</code> that is associated with the receiver.
     * <p>
     * A widget's display is either provided when it is created (for example,
     * top level <code>Shell</code>s) or is the same as its parent's display.
     * </p>
     *
     * @return the receiver's display
     *
     * @exception SWTException
     *                <ul>
     *                <li>ERROR_WIDGET_DISPOSED - if the receiver has been
     *                disposed</li>
     *                <li>ERROR_THREAD_INVALID_ACCESS - if not called from the
     *                thread that created the receiver</li>
     *                </ul>
     */
    public Display getDisplay()
    {
        return myTable.getDisplay();
    }

    /**
     * Reports only this table's own flag, even when an ancestor is disabled.
     */
    public boolean getEnabled()
    {
        return myTable.getEnabled();
    }

    public Font getFont()
    {
        return myTable.getFont();
    }

    public Color getForeground()
    {
        return myTable.getForeground();
    }

    public ScrollBar getHorizontalBar()
    {
        return myTable.getHorizontalBar();
    }

    /**
     * Counts the table's rows, which includes rows added directly on the table returned by
     * getControl.
     */
    public int getItemCount()
    {
        return myTable.getItemCount();
    }

    public int getItemHeight()
    {
        return myTable.getItemHeight();
    }

    /**
     * Returns a copy. Changing it does not change the table or the element list kept here.
     */
    public List<E> getItems()
    {
        return new ArrayList<E>(items);
    }

    public Object getLayoutData()
    {
        return myTable.getLayoutData();
    }

    public Point getLocation()
    {
        return myTable.getLocation();
    }

    public Menu getMenu()
    {
        return myTable.getMenu();
    }

    public Monitor getMonitor()
    {
        return myTable.getMonitor();
    }

    public Composite getParent()
    {
        return myTable.getParent();
    }

    /**
     * Returns the element of the first selected row, or null when nothing is selected. Null also
     * comes back for a selected row whose element is null, so the result alone does not tell the
     * two cases apart.
     */
    public E getSelection3()
    {
        int selectionCount = getSelectionCount();
        // Returning early avoids indexing into an empty selection array.
        if (selectionCount == 0)
        {
            return null;
        }
        TableItem[] selection = myTable.getSelection();
        @SuppressWarnings("unchecked")
        E data = (E) selection[0].getData();
        return data;
    }
    
    /**
     * One entry per selected row, in the order the table reports its selection. The list is empty
     * when nothing is selected.
     */
    public List<E> getSelection()
    {
        TableItem[] selectionItems = myTable.getSelection();
        List<E> selection = new ArrayList<E>(selectionItems.length);
        for (int i = 0; i < selectionItems.length; i++)
        {
            @SuppressWarnings("unchecked")
            E data = (E)selectionItems[i].getData();
            selection.add(data);
        }
        return selection;
    }

    /**
     * Scans every row in table order and collects the elements of checked rows. Without SWT.CHECK
     * in the table style no row reports as checked, so the list is empty.
     */
    public List<E> getCheckedSelection()
    {
        List<E> selection = new ArrayList<E>();
        TableItem[] tableItems = myTable.getItems();
        for (int i = 0; i < tableItems.length; i++)
        {
            if (tableItems[i].getChecked())
            {
                @SuppressWarnings("unchecked")
                E data = (E)tableItems[i].getData();
                selection.add(data);
            }
        }
        return selection;
    }

    public int getSelectionCount()
    {
        return myTable.getSelectionCount();
    }

    public int getSelectionIndex()
    {
        return myTable.getSelectionIndex();
    }

    public int[] getSelectionIndices()
    {
        return myTable.getSelectionIndices();
    }

    public Shell getShell()
    {
        return myTable.getShell();
    }

    public Point getSize()
    {
        return myTable.getSize();
    }

    public int getStyle()
    {
        return myTable.getStyle();
    }

    public String getToolTipText()
    {
        return myTable.getToolTipText();
    }

    public int getTopIndex()
    {
        return myTable.getTopIndex();
    }

    public ScrollBar getVerticalBar()
    {
        return myTable.getVerticalBar();
    }

    /**
     * Reports only this table's own flag, even when an ancestor is hidden.
     */
    public boolean getVisible()
    {
        return myTable.getVisible();
    }

    @Override
    public int hashCode()
    {
        return myTable.hashCode();
    }

    public boolean isDisposed()
    {
        return myTable.isDisposed();
    }

    /**
     * True only when this table and all of its ancestors are enabled.
     */
    public boolean isEnabled()
    {
        return myTable.isEnabled();
    }

    public boolean isFocusControl()
    {
        return myTable.isFocusControl();
    }

    public boolean isListening(int eventType)
    {
        return myTable.isListening(eventType);
    }

    public boolean isReparentable()
    {
        return myTable.isReparentable();
    }

    public boolean isSelected(int index)
    {
        return myTable.isSelected(index);
    }

    /**
     * True only when this table and all of its ancestors are visible.
     */
    public boolean isVisible()
    {
        return myTable.isVisible();
    }

    public void moveAbove(Control control)
    {
        myTable.moveAbove(control);
    }

    public void moveBelow(Control control)
    {
        myTable.moveBelow(control);
    }

    public void notifyListeners(int eventType, Event event)
    {
        myTable.notifyListeners(eventType, event);
    }

    public void pack()
    {
        myTable.pack();
    }

    public void pack(boolean changed)
    {
        myTable.pack(changed);
    }

    public void redraw()
    {
        myTable.redraw();
    }

    public void redraw(int x, int y, int width, int height, boolean all)
    {
        myTable.redraw(x, y, width, height, all);
    }

    /**
     * Removes each given element through remove, so every matching row goes, not only the first. A
     * null collection throws NullPointerException.
     */
    public void removeAll(Collection<E> c)
    {
        for (E e : c)
        {
            remove(e);
        }
    }

    /**
     * Removes every row whose element matches the given one, and drops one entry from the element
     * list for each such row, so duplicates disappear from both. An element with no matching row
     * changes nothing.
     */
    public void remove(E item)
    {
        TableItem[] tableItems = myTable.getItems();
        // Walk backwards so removing a row does not shift the rows still to check
        for (int i = tableItems.length - 1; i >= 0; i--)
        {
            if (MiscUtil.areObjectsEquals(tableItems[i].getData(), item))
            {
                // ArrayList.remove takes out only the first equal entry per call. With one entry
                // per row, the repeated calls clear all duplicates.
                items.remove(item);
                myTable.remove(i);
            }
        }
    }

    /**
     * Empties the element list and the table together, so both start again from nothing.
     */
    public void removeAll()
    {
        items.clear();
        myTable.deselectAll();
        myTable.removeAll();
        myTable.clearAll();
    }

    public void removeControlListener(ControlListener listener)
    {
        myTable.removeControlListener(listener);
    }

    public void removeDisposeListener(DisposeListener listener)
    {
        myTable.removeDisposeListener(listener);
    }

    public void removeFocusListener(FocusListener listener)
    {
        myTable.removeFocusListener(listener);
    }

    public void removeHelpListener(HelpListener listener)
    {
        myTable.removeHelpListener(listener);
    }

    public void removeKeyListener(KeyListener listener)
    {
        myTable.removeKeyListener(listener);
    }

    public void removeListener(int eventType, Listener listener)
    {
        myTable.removeListener(eventType, listener);
    }

    public void removeMouseListener(MouseListener listener)
    {
        myTable.removeMouseListener(listener);
    }

    public void removeMouseMoveListener(MouseMoveListener listener)
    {
        myTable.removeMouseMoveListener(listener);
    }

    public void removeMouseTrackListener(MouseTrackListener listener)
    {
        myTable.removeMouseTrackListener(listener);
    }

    public void removePaintListener(PaintListener listener)
    {
        myTable.removePaintListener(listener);
    }

    public void removeSelectionListener(SelectionListener listener)
    {
        myTable.removeSelectionListener(listener);
    }

    public void removeTraverseListener(TraverseListener listener)
    {
        myTable.removeTraverseListener(listener);
    }

    public void selectAll()
    {
        myTable.selectAll();
    }

    public void setBackground(Color color)
    {
        myTable.setBackground(color);
    }

    public void setBackgroundImage(Image image)
    {
        myTable.setBackgroundImage(image);
    }

    public void setBounds(int x, int y, int width, int height)
    {
        myTable.setBounds(x, y, width, height);
    }

    public void setBounds(Rectangle rect)
    {
        myTable.setBounds(rect);
    }

    public void setCapture(boolean capture)
    {
        myTable.setCapture(capture);
    }

    public void setCursor(Cursor cursor)
    {
        myTable.setCursor(cursor);
    }

    public void setData(Object data)
    {
        myTable.setData(data);
    }

    public void setData(String key, Object value)
    {
        myTable.setData(key, value);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        myTable.setEnabled(enabled);
    }

    public boolean setFocus()
    {
        return myTable.setFocus();
    }

    public void setFont(Font font)
    {
        myTable.setFont(font);
    }

    public void setForeground(Color color)
    {
        myTable.setForeground(color);
    }

    /**
     * Replaces the content by clearing everything and then adding each element that passes the
     * predicate. A null collection leaves the table empty.
     */
    public void setItems(Collection<E> items)
    {
        removeAll();
        if(items != null)
        {
            for(E e : items)
            {
                if(predicate == null ||predicate.evaluate(e))
                {
                    add(e);
                }
            }
        }
    }

    /**
     * Makes exactly the listed elements checked. Every row is unchecked first, and then each row
     * whose element equals an entry is checked. All rows equal to an entry get checked, entries
     * with no row are ignored, and a null list just clears every check. Each row must hold a
     * non-null element here, because equality is called on the row's data. The nested scan costs
     * rows times entries.
     */
    public void setChecked(List<E> items)
    {
        //First remove all checked items
        for (TableItem item : myTable.getItems())
        {
            item.setChecked(false);
        }

        if (items != null)
        {
            for (E e : items)
            {
                for (TableItem item : myTable.getItems())
                {
                    Object data = item.getData();
                    if (data.equals(e))
                    {
                        item.setChecked(true);
                    }
                }
            }
        }
    }


    public void setLayoutData(Object layoutData)
    {
        myTable.setLayoutData(layoutData);
    }

    public void setLocation(int x, int y)
    {
        myTable.setLocation(x, y);
    }

    public void setLocation(Point location)
    {
        myTable.setLocation(location);
    }

    public void setMenu(Menu menu)
    {
        myTable.setMenu(menu);
    }

    public boolean setParent(Composite parent)
    {
        return myTable.setParent(parent);
    }

    public void setRedraw(boolean redraw)
    {
        myTable.setRedraw(redraw);
    }

    public void setSelection(int start, int end)
    {
        myTable.setSelection(start, end);
    }

    public void setSelection(int index)
    {
        myTable.setSelection(index);
    }

    public void setSelection(int[] indices)
    {
        myTable.setSelection(indices);
    }

    public void setSize(int width, int height)
    {
        myTable.setSize(width, height);
    }

    public void setSize(Point size)
    {
        myTable.setSize(size);
    }

    public void setToolTipText(String string)
    {
        myTable.setToolTipText(string);
    }

    public void setTopIndex(int index)
    {
        myTable.setTopIndex(index);
    }

    public void setVisible(boolean visible)
    {
        myTable.setVisible(visible);
    }

    public void showSelection()
    {
        myTable.showSelection();
    }

    public Point toControl(int x, int y)
    {
        return myTable.toControl(x, y);
    }

    public Point toControl(Point point)
    {
        return myTable.toControl(point);
    }

    public Point toDisplay(int x, int y)
    {
        return myTable.toDisplay(x, y);
    }

    public Point toDisplay(Point point)
    {
        return myTable.toDisplay(point);
    }

    @Override
    public String toString()
    {
        return myTable.toString();
    }

    public boolean traverse(int traversal)
    {
        return myTable.traverse(traversal);
    }

    public void update()
    {
        myTable.update();
    }

    /**
     * Gives direct access to the table. Rows added or removed on it skip the element list, the
     * predicate and the label provider.
     */
    @Override
    public FontAwareTable getControl()
    {
        return myTable;
    }

    public int getGridLineWidth()
    {
        return myTable.getGridLineWidth();
    }


    public int getHeaderHeight()
    {
        return myTable.getHeaderHeight();
    }


    public boolean getHeaderVisible()
    {
        return myTable.getHeaderVisible();
    }


    public boolean getLinesVisible()
    {
        return myTable.getLinesVisible();
    }


    public TableColumn getSortColumn()
    {
        return myTable.getSortColumn();
    }


    public int getSortDirection()
    {
        return myTable.getSortDirection();
    }

    public void setHeaderVisible(boolean show)
    {
        myTable.setHeaderVisible(show);
    }


    public void setLinesVisible(boolean show)
    {
        myTable.setLinesVisible(show);
    }


    public void setOrientation(int orientation)
    {
        myTable.setOrientation(orientation);
    }


    /**
     * Only sets the header indicator. Rows are not reordered.
     */
    public void setSortColumn(TableColumn column)
    {
        myTable.setSortColumn(column);
    }


    /**
     * Only changes the arrow shown on the sort column. Row order stays as it is.
     */
    public void setSortDirection(int direction)
    {
        myTable.setSortDirection(direction);
    }

    public PredicateA<E> getPredicate()
    {
        return predicate;
    }


    /**
     * Takes effect for later additions only. Rows already shown stay.
     */
    public void setPredicate(PredicateA<E> predicate)
    {
        this.predicate = predicate;
    }
}
