/*
 * Presents a bordered canvas as a colour swatch that opens the platform colour chooser when
 * clicked and hands the chosen colour to a subclass through the abstract setColorInBean. The class
 * is not itself a widget: it wraps the canvas and forwards the usual control methods to it, so
 * listeners added here, including those installed during construction, end up on the canvas. A
 * mouse release on an enabled swatch seeds the dialog from the current background or the stored
 * "rgb" data, repaints the swatch with the result, records it under "rgb", and only then calls
 * setColorInBean. A dispose listener on the canvas releases the hand cursor and the canvas's
 * keyless data through ResourceGetter.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.GestureListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TouchListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.IME;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class MyColorDialog
{
  /**
   * Localised title for the colour dialog, looked up once when the class is loaded and shared by
   * every instance.
   */
  private static final String CHOIX_DES_COULEURS = Messages.getString(
      "CHOIX_DES_COULEURS", new String[0]);

  /**
   * The wrapped swatch widget; every delegating method below forwards to it, and its "rgb" data
   * key holds the last colour picked through the dialog.
   */
  protected Canvas cvsColor;

  private final FormToolkit toolkit;
  /**
   * Hand cursor fetched in createControl, shown while the pointer is over an enabled swatch and
   * released when the canvas is disposed.
   */
  public Cursor CURSOR_MOVE;

  /**
   * Set once by the static block below; it is public and static, so any code can overwrite it for
   * all instances.
   */
  public static int STANDARD_BUTTON_WIDTH;

  static
  {
    // Carbon gets 130 pixels, every other platform 100; nothing in this class reads the value
    // itself.
    if (UI.OS_CARBON)
    {
      STANDARD_BUTTON_WIDTH = 130;
    }
    else
    {
      STANDARD_BUTTON_WIDTH = 100;
    }
  }

  /**
   * formToolkit must not be null, because adapt is called on it straight away. The canvas has to
   * exist before createControl runs, since the add*Listener methods it calls forward to cvsColor
   * and would fail on a null field.
   */
  public MyColorDialog(Composite parent, FormToolkit formToolkit)
  {
    toolkit = formToolkit;
    cvsColor = new Canvas(parent, SWT.BORDER);
    // Lets the toolkit give the canvas the same form look as the toolkit's other controls.
    toolkit.adapt(cvsColor);
    this.createControl(parent);
  }

  private void createControl(Composite parent)
  {
    CURSOR_MOVE = ResourceGetter.getCursor(SWT.CURSOR_HAND);

    // Goes through the delegating addMouseListener, so the listener sits on the canvas and
    // e.widget in each handler is that canvas, which makes the casts below hold.
    this.addMouseListener(new MouseListener()
    {
      /**
       * mouseDoubleClick
       * @param event MouseEvent
       */
      @Override
      public void mouseDoubleClick(MouseEvent event)
      {
      }

      /**
       * mouseDown
       * @param event MouseEvent
       */
      @Override
      public void mouseDown(MouseEvent event)
      {
      }

      /**
       * mouseUp
       * @param e MouseEvent
       */
      @Override
      public void mouseUp(MouseEvent e)
      {
        // A disabled swatch ignores clicks entirely; isEnabled also turns false when an ancestor
        // is disabled, not only the canvas itself.
        if (isEnabled())
        {
          // ColorDialog.open returns null when the user cancels, so the null check below leaves
          // the swatch and the bean unchanged in that case.
          RGB rgb = openColorDialog((Canvas) e.widget);

          if (rgb != null)
          {
            // The swatch is updated before the subclass is told, so setColorInBean runs with the
            // canvas already showing and storing the new colour.
            setColorSelected(rgb, (Canvas) e.widget);
            setColorInBean(rgb);
          }

        }
      }
    });

    this.addMouseTrackListener(new MouseTrackListener()
    {

      /**
       * mouseEnter
       * @param e MouseEvent
       */
      @Override
      public void mouseEnter(MouseEvent e)
      {
        // Null restores the platform default cursor; enabled state is checked on each enter and
        // hover, so a swatch disabled while idle shows no hand.
        setCursor(isEnabled() ? CURSOR_MOVE : null);
      }

      /**
       * mouseExit
       * @param e MouseEvent
       */
      @Override
      public void mouseExit(MouseEvent e)
      {
        // Leaving the swatch always resets the cursor, whatever state it was in.
        setCursor(null);
      }

      /**
       * mouseHover
       * @param e MouseEvent
       */
      @Override
      public void mouseHover(MouseEvent e)
      {
        setCursor(isEnabled() ? CURSOR_MOVE : null);
      }
    });

    // Also registered on the canvas through the delegate, so it runs whenever the canvas goes
    // away, whether through dispose() here or through disposal of its parent.
    this.addDisposeListener(new DisposeListener()
    {
      @Override
      public void widgetDisposed(DisposeEvent event)
      {
        ResourceGetter.dispose(CURSOR_MOVE);
        // getData() without a key reads the canvas's single default data slot, which is separate
        // from the "rgb" entry kept by setColorSelected.
        ResourceGetter.dispose(cvsColor.getData());
      }
    });

  }

  /**
   * openColorDialog
   * @return RGB
   * @param ctrlSource Canvas
   */
  protected RGB openColorDialog(Canvas ctrlSource)
  {
    // The dialog is parented to the canvas's shell and is modal to it.
    ColorDialog cd = new ColorDialog(this.getShell());
    cd.setText(CHOIX_DES_COULEURS);
    // Get the current color
    if (ctrlSource.getBackground() != null
        && !ctrlSource.getBackground().isDisposed())
    {
      // The current background wins; the stored "rgb" value is used only when the background is
      // null or already disposed. With neither, the dialog opens on its own default colour.
      cd.setRGB(ctrlSource.getBackground().getRGB());
    }
    else if (ctrlSource.getData("rgb") != null)
    {
      cd.setRGB((RGB) ctrlSource.getData("rgb"));
    }
    // Blocks until the user closes the dialog and returns the chosen RGB, or null on cancel.
    return cd.open();
  }


  /**
   * setColorSelected
   * @param rgb RGB
   * @param ctrlSource Canvas
   */
  protected void setColorSelected(RGB rgb, Canvas ctrlSource)
  {
    // If the user has selected a color
    if (rgb != null)
    {
      ResourceGetter.dispose(ctrlSource);
      // Get the new selected color
      Color color = ResourceGetter.getColor(rgb);
      // The colour comes from ResourceGetter rather than being built here, so its lifetime is left
      // to that class.
      ctrlSource.setBackground(color);
      // Kept so a later openColorDialog can still seed the dialog when the background is
      // unavailable, and so callers can read the last pick with getData("rgb").
      ctrlSource.setData("rgb", rgb);
      // Redraw with the new color
      ctrlSource.redraw();
      // Focus moves to the swatch after a pick, so keyboard traversal continues from it.
      ctrlSource.setFocus();
    }
  }

  /**
   * setColorInBean
   * @param rgb RGB
   */
  public abstract void setColorInBean(RGB rgb);

  /**
   * setActiveForegroundColor
   * @param c Color
   */
  public void setActiveForegroundColor(Color c)
  {
    // Repaints the swatch only: the "rgb" entry and setColorInBean are left untouched, so the next
    // dialog opens on this colour through the background but the bean keeps its old value.
    this.cvsColor.setBackground(c);
  }

  /**
   * getControl
   * @return Control
   */
  public Control getControl()
  {
    // Gives layout code the real widget, since this wrapper cannot itself be placed in a layout.
    return cvsColor;
  }


  /**
   * From here down each method forwards unchanged to the canvas, so a listener, setting or query
   * applies to the swatch widget itself.
   */
  public void addControlListener(ControlListener listener)
  {
    cvsColor.addControlListener(listener);
  }

  public void addDisposeListener(DisposeListener listener)
  {
    cvsColor.addDisposeListener(listener);
  }

  public void addDragDetectListener(DragDetectListener listener)
  {
    cvsColor.addDragDetectListener(listener);
  }

  public void addFocusListener(FocusListener listener)
  {
    cvsColor.addFocusListener(listener);
  }

  public void addGestureListener(GestureListener listener)
  {
    cvsColor.addGestureListener(listener);
  }

  public void addHelpListener(HelpListener listener)
  {
    cvsColor.addHelpListener(listener);
  }

  public void addKeyListener(KeyListener listener)
  {
    cvsColor.addKeyListener(listener);
  }

  /**
   * Untyped listeners registered here also receive canvas events, including the mouse events that
   * drive the colour picking.
   */
  public void addListener(int eventType, Listener listener)
  {
    cvsColor.addListener(eventType, listener);
  }

  public void addMenuDetectListener(MenuDetectListener listener)
  {
    cvsColor.addMenuDetectListener(listener);
  }

  public void addMouseListener(MouseListener listener)
  {
    // createControl relies on this forwarding to attach the click handler to the canvas.
    cvsColor.addMouseListener(listener);
  }

  public void addMouseMoveListener(MouseMoveListener listener)
  {
    cvsColor.addMouseMoveListener(listener);
  }

  public void addMouseTrackListener(MouseTrackListener listener)
  {
    // createControl attaches its cursor handler through this method.
    cvsColor.addMouseTrackListener(listener);
  }

  public void addMouseWheelListener(MouseWheelListener listener)
  {
    cvsColor.addMouseWheelListener(listener);
  }

  public void addPaintListener(PaintListener listener)
  {
    cvsColor.addPaintListener(listener);
  }

  public void addTouchListener(TouchListener listener)
  {
    cvsColor.addTouchListener(listener);
  }

  public void addTraverseListener(TraverseListener listener)
  {
    cvsColor.addTraverseListener(listener);
  }

  public void changed(Control[] changed)
  {
    cvsColor.changed(changed);
  }

  public Point computeSize(int wHint, int hHint, boolean changed)
  {
    return cvsColor.computeSize(wHint, hHint, changed);
  }

  public Point computeSize(int wHint, int hHint)
  {
    return cvsColor.computeSize(wHint, hHint);
  }

  public Rectangle computeTrim(int x, int y, int width, int height)
  {
    return cvsColor.computeTrim(x, y, width, height);
  }

  public void dispose()
  {
    // Disposing the canvas fires every dispose listener on it, including the one from
    // createControl that releases the cursor.
    cvsColor.dispose();
  }

  public boolean dragDetect(Event event)
  {
    return cvsColor.dragDetect(event);
  }

  public boolean dragDetect(MouseEvent event)
  {
    return cvsColor.dragDetect(event);
  }

  public void drawBackground(GC gc, int x, int y, int width, int height,
      int offsetX, int offsetY)
  {
    cvsColor.drawBackground(gc, x, y, width, height, offsetX, offsetY);
  }

  public void drawBackground(GC gc, int x, int y, int width, int height)
  {
    cvsColor.drawBackground(gc, x, y, width, height);
  }

  @Override
  public boolean equals(Object obj)
  {
    // True for this wrapper or for any object the canvas considers equal, so the wrapper compares
    // equal to its own canvas; hashCode below returns the canvas's value to match.
    return obj == this || cvsColor.equals(obj);
  }

  public boolean forceFocus()
  {
    return cvsColor.forceFocus();
  }

  public Accessible getAccessible()
  {
    return cvsColor.getAccessible();
  }

  public Color getBackground()
  {
    return cvsColor.getBackground();
  }

  public Image getBackgroundImage()
  {
    return cvsColor.getBackgroundImage();
  }

  public int getBackgroundMode()
  {
    return cvsColor.getBackgroundMode();
  }

  public int getBorderWidth()
  {
    return cvsColor.getBorderWidth();
  }

  public Rectangle getBounds()
  {
    return cvsColor.getBounds();
  }

  public Caret getCaret()
  {
    return cvsColor.getCaret();
  }

  public Control[] getChildren()
  {
    return cvsColor.getChildren();
  }

  public Rectangle getClientArea()
  {
    return cvsColor.getClientArea();
  }

  public Cursor getCursor()
  {
    return cvsColor.getCursor();
  }

  public Object getData()
  {
    // This is the keyless slot that the dispose listener hands to ResourceGetter when the canvas
    // is disposed.
    return cvsColor.getData();
  }

  public Object getData(String key)
  {
    // With the key "rgb" this returns the last colour picked, or null before the first pick unless
    // a caller stored one.
    return cvsColor.getData(key);
  }

  public Display getDisplay()
  {
    return cvsColor.getDisplay();
  }

  public boolean getDragDetect()
  {
    return cvsColor.getDragDetect();
  }

  public boolean getEnabled()
  {
    // Reports only the canvas's own flag, whereas isEnabled, which the click and cursor handlers
    // use, also reflects disabled ancestors.
    return cvsColor.getEnabled();
  }

  public Font getFont()
  {
    return cvsColor.getFont();
  }

  public Color getForeground()
  {
    return cvsColor.getForeground();
  }

  public ScrollBar getHorizontalBar()
  {
    return cvsColor.getHorizontalBar();
  }

  public IME getIME()
  {
    return cvsColor.getIME();
  }

  public Layout getLayout()
  {
    return cvsColor.getLayout();
  }

  public Object getLayoutData()
  {
    return cvsColor.getLayoutData();
  }

  public boolean getLayoutDeferred()
  {
    return cvsColor.getLayoutDeferred();
  }

  public Listener[] getListeners(int eventType)
  {
    return cvsColor.getListeners(eventType);
  }

  public Point getLocation()
  {
    return cvsColor.getLocation();
  }

  public Menu getMenu()
  {
    return cvsColor.getMenu();
  }

  public Monitor getMonitor()
  {
    return cvsColor.getMonitor();
  }

  public int getOrientation()
  {
    return cvsColor.getOrientation();
  }

  public Composite getParent()
  {
    return cvsColor.getParent();
  }

  public Region getRegion()
  {
    return cvsColor.getRegion();
  }

  public Shell getShell()
  {
    // openColorDialog uses this shell as the parent of the colour dialog.
    return cvsColor.getShell();
  }

  public Point getSize()
  {
    return cvsColor.getSize();
  }

  public int getStyle()
  {
    return cvsColor.getStyle();
  }

  public Control[] getTabList()
  {
    return cvsColor.getTabList();
  }

  public String getToolTipText()
  {
    return cvsColor.getToolTipText();
  }

  public boolean getTouchEnabled()
  {
    return cvsColor.getTouchEnabled();
  }

  public ScrollBar getVerticalBar()
  {
    return cvsColor.getVerticalBar();
  }

  public boolean getVisible()
  {
    return cvsColor.getVisible();
  }

  @Override
  public int hashCode()
  {
    // Matches the canvas's hash so it agrees with the equals override above.
    return cvsColor.hashCode();
  }

  public boolean isDisposed()
  {
    return cvsColor.isDisposed();
  }

  public boolean isEnabled()
  {
    // Gate used by the click and hover handlers before opening the dialog or showing the hand
    // cursor.
    return cvsColor.isEnabled();
  }

  public boolean isFocusControl()
  {
    return cvsColor.isFocusControl();
  }

  public boolean isLayoutDeferred()
  {
    return cvsColor.isLayoutDeferred();
  }

  public boolean isListening(int eventType)
  {
    return cvsColor.isListening(eventType);
  }

  public boolean isReparentable()
  {
    return cvsColor.isReparentable();
  }

  public boolean isVisible()
  {
    return cvsColor.isVisible();
  }

  public void layout()
  {
    cvsColor.layout();
  }

  public void layout(boolean changed, boolean all)
  {
    cvsColor.layout(changed, all);
  }

  public void layout(boolean changed)
  {
    cvsColor.layout(changed);
  }

  public void layout(Control[] changed, int flags)
  {
    cvsColor.layout(changed, flags);
  }

  public void layout(Control[] changed)
  {
    cvsColor.layout(changed);
  }

  public void moveAbove(Control control)
  {
    cvsColor.moveAbove(control);
  }

  public void moveBelow(Control control)
  {
    cvsColor.moveBelow(control);
  }

  public void notifyListeners(int eventType, Event event)
  {
    // Events sent this way reach the canvas listeners, so a SWT.MouseUp sent here reaches the
    // click handler as well.
    cvsColor.notifyListeners(eventType, event);
  }

  public void pack()
  {
    cvsColor.pack();
  }

  public void pack(boolean changed)
  {
    cvsColor.pack(changed);
  }

  public boolean print(GC gc)
  {
    return cvsColor.print(gc);
  }

  public void redraw()
  {
    cvsColor.redraw();
  }

  public void redraw(int x, int y, int width, int height, boolean all)
  {
    cvsColor.redraw(x, y, width, height, all);
  }

  public void removeControlListener(ControlListener listener)
  {
    cvsColor.removeControlListener(listener);
  }

  public void removeDisposeListener(DisposeListener listener)
  {
    cvsColor.removeDisposeListener(listener);
  }

  public void removeDragDetectListener(DragDetectListener listener)
  {
    cvsColor.removeDragDetectListener(listener);
  }

  public void removeFocusListener(FocusListener listener)
  {
    cvsColor.removeFocusListener(listener);
  }

  public void removeGestureListener(GestureListener listener)
  {
    cvsColor.removeGestureListener(listener);
  }

  public void removeHelpListener(HelpListener listener)
  {
    cvsColor.removeHelpListener(listener);
  }

  public void removeKeyListener(KeyListener listener)
  {
    cvsColor.removeKeyListener(listener);
  }

  public void removeListener(int eventType, Listener handler)
  {
    cvsColor.removeListener(eventType, handler);
  }

  public void removeMenuDetectListener(MenuDetectListener listener)
  {
    cvsColor.removeMenuDetectListener(listener);
  }

  public void removeMouseListener(MouseListener listener)
  {
    cvsColor.removeMouseListener(listener);
  }

  public void removeMouseMoveListener(MouseMoveListener listener)
  {
    cvsColor.removeMouseMoveListener(listener);
  }

  public void removeMouseTrackListener(MouseTrackListener listener)
  {
    cvsColor.removeMouseTrackListener(listener);
  }

  public void removeMouseWheelListener(MouseWheelListener listener)
  {
    cvsColor.removeMouseWheelListener(listener);
  }

  public void removePaintListener(PaintListener listener)
  {
    cvsColor.removePaintListener(listener);
  }

  public void removeTouchListener(TouchListener listener)
  {
    cvsColor.removeTouchListener(listener);
  }

  public void removeTraverseListener(TraverseListener listener)
  {
    cvsColor.removeTraverseListener(listener);
  }

  public void reskin(int flags)
  {
    cvsColor.reskin(flags);
  }

  public void scroll(int destX, int destY, int x, int y, int width, int height,
                     boolean all)
  {
    cvsColor.scroll(destX, destY, x, y, width, height, all);
  }

  public void setBackground(Color color)
  {
    // Same effect as setActiveForegroundColor; openColorDialog later reads this background as the
    // dialog's starting colour.
    cvsColor.setBackground(color);
  }

  public void setBackgroundImage(Image image)
  {
    cvsColor.setBackgroundImage(image);
  }

  public void setBackgroundMode(int mode)
  {
    cvsColor.setBackgroundMode(mode);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    cvsColor.setBounds(x, y, width, height);
  }

  public void setBounds(Rectangle rect)
  {
    cvsColor.setBounds(rect);
  }

  public void setCapture(boolean capture)
  {
    cvsColor.setCapture(capture);
  }

  public void setCaret(Caret caret)
  {
    cvsColor.setCaret(caret);
  }

  public void setCursor(Cursor cursor)
  {
    // The mouse track handler switches between the hand cursor and null through this method.
    cvsColor.setCursor(cursor);
  }

  public void setData(Object data)
  {
    cvsColor.setData(data);
  }

  public void setData(String key, Object value)
  {
    // Setting the "rgb" key lets a caller preset the colour that openColorDialog falls back to
    // when the background is unavailable.
    cvsColor.setData(key, value);
  }

  public void setDragDetect(boolean dragDetect)
  {
    cvsColor.setDragDetect(dragDetect);
  }

  public void setEnabled(boolean enabled)
  {
    // Disabling stops the dialog from opening on click and suppresses the hand cursor, because
    // both handlers test isEnabled.
    cvsColor.setEnabled(enabled);
  }

  public boolean setFocus()
  {
    return cvsColor.setFocus();
  }

  public void setFont(Font font)
  {
    cvsColor.setFont(font);
  }

  public void setForeground(Color color)
  {
    cvsColor.setForeground(color);
  }

  public void setIME(IME ime)
  {
    cvsColor.setIME(ime);
  }

  public void setLayout(Layout layout)
  {
    cvsColor.setLayout(layout);
  }

  public void setLayoutData(Object layoutData)
  {
    cvsColor.setLayoutData(layoutData);
  }

  public void setLayoutDeferred(boolean defer)
  {
    cvsColor.setLayoutDeferred(defer);
  }

  public void setLocation(int x, int y)
  {
    cvsColor.setLocation(x, y);
  }

  public void setLocation(Point location)
  {
    cvsColor.setLocation(location);
  }

  public void setMenu(Menu menu)
  {
    cvsColor.setMenu(menu);
  }

  public void setOrientation(int orientation)
  {
    cvsColor.setOrientation(orientation);
  }

  public boolean setParent(Composite parent)
  {
    return cvsColor.setParent(parent);
  }

  public void setRedraw(boolean redraw)
  {
    cvsColor.setRedraw(redraw);
  }

  public void setRegion(Region region)
  {
    cvsColor.setRegion(region);
  }

  public void setSize(int width, int height)
  {
    cvsColor.setSize(width, height);
  }

  public void setSize(Point size)
  {
    cvsColor.setSize(size);
  }

  public void setTabList(Control[] tabList)
  {
    cvsColor.setTabList(tabList);
  }

  public void setToolTipText(String string)
  {
    cvsColor.setToolTipText(string);
  }

  public void setTouchEnabled(boolean enabled)
  {
    cvsColor.setTouchEnabled(enabled);
  }

  public void setVisible(boolean visible)
  {
    cvsColor.setVisible(visible);
  }

  public Point toControl(int x, int y)
  {
    return cvsColor.toControl(x, y);
  }

  public Point toControl(Point point)
  {
    return cvsColor.toControl(point);
  }

  public Point toDisplay(int x, int y)
  {
    return cvsColor.toDisplay(x, y);
  }

  public Point toDisplay(Point point)
  {
    return cvsColor.toDisplay(point);
  }

  @Override
  public String toString()
  {
    // Returns the canvas's own description, so log output shows the widget rather than this
    // wrapper.
    return cvsColor.toString();
  }

  public boolean traverse(int traversal, Event event)
  {
    return cvsColor.traverse(traversal, event);
  }

  public boolean traverse(int traversal, KeyEvent event)
  {
    return cvsColor.traverse(traversal, event);
  }

  public boolean traverse(int traversal)
  {
    return cvsColor.traverse(traversal);
  }

  public void update()
  {
    // Forces any pending paint of the swatch, for example right after a colour change, to be
    // processed now.
    cvsColor.update();
  }

}
