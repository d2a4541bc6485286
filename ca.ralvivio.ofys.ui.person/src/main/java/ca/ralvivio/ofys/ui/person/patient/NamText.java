/*
 * Wraps a MyText so it can be used as an IControl and adds one behaviour: when the text changes
 * while the field has focus and the whole text matches namQC, focus moves to the next control as a
 * Tab press would. Each constructor builds the MyText and then calls initialize(), which registers
 * the single modify listener that does the check. Every other public method forwards to that
 * MyText, so widget state, listeners, layout and disposal all belong to it. Auto-advance depends
 * on only two things: the focus test and the match of the complete current text.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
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
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Text field for a health insurance number that moves focus to the next control once the typed
 * value has a complete number's shape. Every other call is passed straight to the wrapped MyText,
 * so the field otherwise behaves exactly like MyText.
 */
public class NamText implements IControl {
   /**
    * Holds every piece of widget state. It is assigned only in the constructors and never
    * replaced, so listeners added through this wrapper and the internal modify listener all attach
    * to the same MyText.
    */
   private MyText myText;

   /**
    * Each constructor builds the MyText first and only then calls initialize(), because the modify
    * listener is registered on myText and would fail on a null field.
    */
   public NamText(Composite parent, FormToolkit toolkit) {
      super();
      myText = new MyText(parent, toolkit);
      initialize();
   }

   public NamText(Composite parent, int style, FormToolkit toolkit) {
      super();
      myText = new MyText(parent, style, toolkit);
      initialize();
   }

   public NamText(Composite parent, int style) {
      super();
      myText = new MyText(parent, style);
      initialize();
   }

   /**
    * The initial text goes to MyText before initialize() runs. The auto-advance listener does not
    * exist yet, so a full number passed here cannot move focus during construction.
    */
   public NamText(Composite parent, String text, int style, FormToolkit toolkit) {
      super();
      myText = new MyText(parent, text, style, toolkit);
      initialize();
   }

   /**
    * Twelve characters. Positions 1-3 are letters and the fourth also accepts '*'. Positions 5-6
    * are digits, the 7th is one of 0, 1, 5 or 6, the 8th is a digit, the 9th is 0-3 and the 10th
    * is a digit. The 11th is a letter or digit and the 12th is a digit. For example,
    * "ABCD851231X4" matches.
    */
   static final Pattern namQC= Pattern.compile("[a-zA-Z][a-zA-Z][a-zA-Z][a-zA-Z|*][0-9][0-9][0156][0-9][0-3][0-9]([a-zA-Z]|[0-9])[0-9]");

   /**
    * Adds the auto-advance listener. It runs on every text change, both typed and programmatic.
    */
   private void initialize() {
      // Move focus to the next control once a complete health insurance number has been typed
      myText.addModifyListener(new ModifyListener() {
         // This is an anonymous instance that is not kept in any field. It cannot be taken off
         // through removeModifyListener and stays attached for the life of the MyText.
         @Override
         public void modifyText(ModifyEvent e) {
            // Only act while this field holds focus. A value set from code while the user is in
            // another control must not pull focus away from where they are working.
            if (UI.hasFocus(myText.getControl())) {
               // The text is read back from MyText and matched with matches(), so the whole value
               // must be exactly twelve characters in the pattern. For example, "ABCD851231X" (11
               // characters) does not advance, and neither does " ABCD851231X4" with a leading
               // space. "ABCD852231X4" fails at its 7th character because 2 is not in 0, 1, 5 or
               // 6.
               String text = myText.getText();
               // getText() is checked for null before matching, since the matcher cannot take a
               // null input.
               if (text != null && namQC.matcher(text).matches()) {
                  // Behaves as if the user pressed Tab, so the next control in the parent's tab
                  // order receives focus.
                  myText.traverse(SWT.TRAVERSE_TAB_NEXT);
               }
            }
         }
      });
   }

   /**
    * Exposes the underlying SWT widget for layout and for code that needs the real Control rather
    * than this wrapper.
    */
   @Override
   public Control getControl() {
      // Listeners added straight to the returned Control still end up on the same widget as those
      // added through this wrapper.
      return myText.getControl();
   }

   public void setFont(Font font) {
      myText.setFont(font);
   }

   public void addControlListener(ControlListener listener) {
      myText.addControlListener(listener);
   }

   public void addDisposeListener(DisposeListener listener) {
      myText.addDisposeListener(listener);
   }

   public void addDragDetectListener(DragDetectListener listener) {
      myText.addDragDetectListener(listener);
   }

   public void addFocusListener(FocusListener listener) {
      myText.addFocusListener(listener);
   }

   public void addHelpListener(HelpListener listener) {
      myText.addHelpListener(listener);
   }

   public void addKeyListener(KeyListener listener) {
      myText.addKeyListener(listener);
   }

   public void addListener(int eventType, Listener listener) {
      myText.addListener(eventType, listener);
   }

   public void addMenuDetectListener(MenuDetectListener listener) {
      myText.addMenuDetectListener(listener);
   }

   /**
    * The listener is registered on the same MyText as the auto-advance listener, so it receives
    * the same text changes. It may run on a change that also moves focus away.
    */
   public void addModifyListener(ModifyListener listener) {
      myText.addModifyListener(listener);
   }

   public void addMouseListener(MouseListener listener) {
      myText.addMouseListener(listener);
   }

   public void addMouseMoveListener(MouseMoveListener listener) {
      myText.addMouseMoveListener(listener);
   }

   public void addMouseTrackListener(MouseTrackListener listener) {
      myText.addMouseTrackListener(listener);
   }

   public void addMouseWheelListener(MouseWheelListener listener) {
      myText.addMouseWheelListener(listener);
   }

   public void addPaintListener(PaintListener listener) {
      myText.addPaintListener(listener);
   }

   public void addSelectionListener(SelectionListener listener) {
      myText.addSelectionListener(listener);
   }

   public void addTraverseListener(TraverseListener listener) {
      myText.addTraverseListener(listener);
   }

   public void addVerifyListener(VerifyListener listener) {
      myText.addVerifyListener(listener);
   }

   /**
    * Appending the last missing character to an eleven-character prefix such as "ABCD851231X" can
    * complete a match. It then advances focus just as typing would, if the field has focus.
    */
   public void append(String string) {
      myText.append(string);
   }

   public void clearSelection() {
      myText.clearSelection();
   }

   public Point computeSize(int hint, int hint2, boolean changed) {
      return myText.computeSize(hint, hint2, changed);
   }

   public Point computeSize(int hint, int hint2) {
      return myText.computeSize(hint, hint2);
   }

   public Rectangle computeTrim(int x, int y, int width, int height) {
      return myText.computeTrim(x, y, width, height);
   }

   public void copy() {
      myText.copy();
   }

   public void cut() {
      myText.cut();
   }

   /**
    * Disposing here disposes the wrapped MyText. The wrapper holds no other resources.
    */
   public void dispose() {
      // After this call, isDisposed() reports MyText's state, and any further forwarded call goes
      // to a disposed widget.
      myText.dispose();
   }

   public boolean dragDetect(Event event) {
      return myText.dragDetect(event);
   }

   public boolean dragDetect(MouseEvent event) {
      return myText.dragDetect(event);
   }

   @Override
   public boolean equals(Object obj) {
      // A NamText compares equal to itself. Otherwise the answer is whatever MyText's equals gives
      // for the object passed in.
      return obj == this || myText.equals(obj);
   }

   public boolean forceFocus() {
      return myText.forceFocus();
   }

   public Accessible getAccessible() {
      return myText.getAccessible();
   }

   public Color getBackground() {
      return myText.getBackground();
   }

   public Image getBackgroundImage() {
      return myText.getBackgroundImage();
   }

   public int getBorderWidth() {
      return myText.getBorderWidth();
   }

   public Rectangle getBounds() {
      return myText.getBounds();
   }

   public int getCaretLineNumber() {
      return myText.getCaretLineNumber();
   }

   public Point getCaretLocation() {
      return myText.getCaretLocation();
   }

   public int getCaretPosition() {
      return myText.getCaretPosition();
   }

   public int getCharCount() {
      return myText.getCharCount();
   }

   public Rectangle getClientArea() {
      return myText.getClientArea();
   }

   public Cursor getCursor() {
      return myText.getCursor();
   }

   public Object getData() {
      return myText.getData();
   }

   public Object getData(String key) {
      return myText.getData(key);
   }

   public Display getDisplay() {
      return myText.getDisplay();
   }

   public boolean getDoubleClickEnabled() {
      return myText.getDoubleClickEnabled();
   }

   public boolean getDragDetect() {
      return myText.getDragDetect();
   }

   public char getEchoChar() {
      return myText.getEchoChar();
   }

   public boolean getEditable() {
      return myText.getEditable();
   }

   public boolean getEnabled() {
      return myText.getEnabled();
   }

   public Font getFont() {
      return myText.getFont();
   }

   public Color getForeground() {
      return myText.getForeground();
   }

   public ScrollBar getHorizontalBar() {
      return myText.getHorizontalBar();
   }

   public Object getLayoutData() {
      return myText.getLayoutData();
   }

   public int getLineCount() {
      return myText.getLineCount();
   }

   public String getLineDelimiter() {
      return myText.getLineDelimiter();
   }

   public int getLineHeight() {
      return myText.getLineHeight();
   }

   public Listener[] getListeners(int eventType) {
      return myText.getListeners(eventType);
   }

   public Point getLocation() {
      return myText.getLocation();
   }

   public Menu getMenu() {
      return myText.getMenu();
   }

   public String getMessage() {
      return myText.getMessage();
   }

   public Monitor getMonitor() {
      return myText.getMonitor();
   }

   public int getOrientation() {
      return myText.getOrientation();
   }

   public Composite getParent() {
      return myText.getParent();
   }

   public Region getRegion() {
      return myText.getRegion();
   }

   public Point getSelection() {
      return myText.getSelection();
   }

   public int getSelectionCount() {
      return myText.getSelectionCount();
   }

   public String getSelectionText() {
      return myText.getSelectionText();
   }

   public Shell getShell() {
      return myText.getShell();
   }

   public Point getSize() {
      return myText.getSize();
   }

   public int getStyle() {
      return myText.getStyle();
   }

   public int getTabs() {
      return myText.getTabs();
   }

   /**
    * This is the same value the auto-advance listener reads before matching.
    */
   public String getText() {
      return myText.getText();
   }

   public String getText(int start, int end) {
      return myText.getText(start, end);
   }

   public int getTextLimit() {
      return myText.getTextLimit();
   }

   public String getToolTipText() {
      return myText.getToolTipText();
   }

   public int getTopIndex() {
      return myText.getTopIndex();
   }

   public int getTopPixel() {
      return myText.getTopPixel();
   }

   public ScrollBar getVerticalBar() {
      return myText.getVerticalBar();
   }

   public boolean getVisible() {
      return myText.getVisible();
   }

   @Override
   public int hashCode() {
      // The hash comes from MyText so that it stays consistent with the MyText side of equals.
      return myText.hashCode();
   }

   /**
    * Inserting text changes the value like typing does. Inserting "ABCD851231X4" into an empty
    * focused field completes the match in one step and can move focus.
    */
   public void insert(String string) {
      myText.insert(string);
   }

   public boolean isDisposed() {
      return myText.isDisposed();
   }

   public boolean isEnabled() {
      return myText.isEnabled();
   }

   public boolean isFocusControl() {
      return myText.isFocusControl();
   }

   public boolean isListening(int eventType) {
      return myText.isListening(eventType);
   }

   public boolean isReparentable() {
      return myText.isReparentable();
   }

   public boolean isVisible() {
      return myText.isVisible();
   }

   public void moveAbove(Control control) {
      myText.moveAbove(control);
   }

   public void moveBelow(Control control) {
      myText.moveBelow(control);
   }

   public void notifyListeners(int eventType, Event event) {
      myText.notifyListeners(eventType, event);
   }

   public void pack() {
      myText.pack();
   }

   public void pack(boolean changed) {
      myText.pack(changed);
   }

   /**
    * Pasting a complete twelve-character number into a focused empty field can advance focus
    * straight away, because only the resulting text is checked.
    */
   public void paste() {
      myText.paste();
   }

   public boolean print(GC gc) {
      return myText.print(gc);
   }

   public void redraw() {
      myText.redraw();
   }

   public void redraw(int x, int y, int width, int height, boolean all) {
      myText.redraw(x, y, width, height, all);
   }

   public void removeControlListener(ControlListener listener) {
      myText.removeControlListener(listener);
   }

   public void removeDisposeListener(DisposeListener listener) {
      myText.removeDisposeListener(listener);
   }

   public void removeDragDetectListener(DragDetectListener listener) {
      myText.removeDragDetectListener(listener);
   }

   public void removeFocusListener(FocusListener listener) {
      myText.removeFocusListener(listener);
   }

   public void removeHelpListener(HelpListener listener) {
      myText.removeHelpListener(listener);
   }

   public void removeKeyListener(KeyListener listener) {
      myText.removeKeyListener(listener);
   }

   public void removeListener(int eventType, Listener listener) {
      myText.removeListener(eventType, listener);
   }

   public void removeMenuDetectListener(MenuDetectListener listener) {
      myText.removeMenuDetectListener(listener);
   }

   /**
    * Removes only listeners the caller added. The internal auto-advance listener has no reference
    * outside initialize() and cannot be passed here.
    */
   public void removeModifyListener(ModifyListener listener) {
      myText.removeModifyListener(listener);
   }

   public void removeMouseListener(MouseListener listener) {
      myText.removeMouseListener(listener);
   }

   public void removeMouseMoveListener(MouseMoveListener listener) {
      myText.removeMouseMoveListener(listener);
   }

   public void removeMouseTrackListener(MouseTrackListener listener) {
      myText.removeMouseTrackListener(listener);
   }

   public void removeMouseWheelListener(MouseWheelListener listener) {
      myText.removeMouseWheelListener(listener);
   }

   public void removePaintListener(PaintListener listener) {
      myText.removePaintListener(listener);
   }

   public void removeSelectionListener(SelectionListener listener) {
      myText.removeSelectionListener(listener);
   }

   public void removeTraverseListener(TraverseListener listener) {
      myText.removeTraverseListener(listener);
   }

   public void removeVerifyListener(VerifyListener listener) {
      myText.removeVerifyListener(listener);
   }

   public void selectAll() {
      myText.selectAll();
   }

   public void setBackground(Color color) {
      myText.setBackground(color);
   }

   public void setBackgroundImage(Image image) {
      myText.setBackgroundImage(image);
   }

   public void setBounds(int x, int y, int width, int height) {
      myText.setBounds(x, y, width, height);
   }

   public void setBounds(Rectangle rect) {
      myText.setBounds(rect);
   }

   public void setCapture(boolean capture) {
      myText.setCapture(capture);
   }

   public void setCursor(Cursor cursor) {
      myText.setCursor(cursor);
   }

   public void setData(Object data) {
      myText.setData(data);
   }

   public void setData(String key, Object value) {
      myText.setData(key, value);
   }

   public void setDoubleClickEnabled(boolean doubleClick) {
      myText.setDoubleClickEnabled(doubleClick);
   }

   public void setDragDetect(boolean dragDetect) {
      myText.setDragDetect(dragDetect);
   }

   public void setEchoChar(char echo) {
      myText.setEchoChar(echo);
   }

   public void setEditable(boolean editable) {
      myText.setEditable(editable);
   }

   public void setEnabled(boolean enabled) {
      myText.setEnabled(enabled);
   }

   /**
    * Giving focus does not re-check the text. A field that already holds a full number keeps focus
    * until its text changes again.
    */
   public boolean setFocus() {
      return myText.setFocus();
   }

   public void setForeground(Color color) {
      myText.setForeground(color);
   }

   public void setLayoutData(Object layoutData) {
      myText.setLayoutData(layoutData);
   }

   public void setLocation(int x, int y) {
      myText.setLocation(x, y);
   }

   public void setLocation(Point location) {
      myText.setLocation(location);
   }

   public void setMenu(Menu menu) {
      myText.setMenu(menu);
   }

   public void setMessage(String message) {
      myText.setMessage(message);
   }

   public void setOrientation(int orientation) {
      myText.setOrientation(orientation);
   }

   public boolean setParent(Composite parent) {
      return myText.setParent(parent);
   }

   public void setRedraw(boolean redraw) {
      myText.setRedraw(redraw);
   }

   public void setRegion(Region region) {
      myText.setRegion(region);
   }

   public void setSelection(int start, int end) {
      myText.setSelection(start, end);
   }

   public void setSelection(int start) {
      myText.setSelection(start);
   }

   public void setSelection(Point selection) {
      myText.setSelection(selection);
   }

   public void setSize(int width, int height) {
      myText.setSize(width, height);
   }

   public void setSize(Point size) {
      myText.setSize(size);
   }

   public void setTabs(int tabs) {
      myText.setTabs(tabs);
   }

   /**
    * An empty value never matches the twelve-character pattern, so clearing never triggers a focus
    * move.
    */
   public void clear() {
      myText.clear();
   }

   /**
    * If MyText raises a modify event for text set here, a matching value set while the field has
    * focus moves focus exactly as typed input does. If the field does not have focus, focus stays
    * where it is.
    */
   public void setText(String string) {
      myText.setText(string);
   }

   /**
    * Follows the same auto-advance rule as setText. Only the resulting text and the focus state
    * decide whether focus moves.
    */
   public void setTextKeepSelection(String string) {
      myText.setTextKeepSelection(string);
   }

   /**
    * A limit below twelve means the text can never reach the pattern's length. For example, with a
    * limit of 10, at most "ABCD851231" fits, so focus never advances on its own.
    */
   public void setTextLimit(int limit) {
      myText.setTextLimit(limit);
   }

   public void setToolTipText(String string) {
      myText.setToolTipText(string);
   }

   public void setTopIndex(int index) {
      myText.setTopIndex(index);
   }

   /**
    * Hiding the field does not remove the listener. Whether it acts still depends only on the
    * focus test and the match.
    */
   public void setVisible(boolean visible) {
      myText.setVisible(visible);
   }

   public void showSelection() {
      myText.showSelection();
   }

   public Point toControl(int x, int y) {
      return myText.toControl(x, y);
   }

   public Point toControl(Point point) {
      return myText.toControl(point);
   }

   public Point toDisplay(int x, int y) {
      return myText.toDisplay(x, y);
   }

   public Point toDisplay(Point point) {
      return myText.toDisplay(point);
   }

   @Override
   public String toString() {
      return myText.toString();
   }

   /**
    * The same call the auto-advance listener makes, so callers can move focus the same way.
    */
   public boolean traverse(int traversal) {
      // The result is MyText's answer about whether the traversal happened. The listener ignores
      // that result, so a failed traversal leaves focus in this field with the full number in
      // place.
      return myText.traverse(traversal);
   }

   public void update() {
      myText.update();
   }

   /**
    * The auto-advance listener does not consult this value. Typed and programmatic changes are
    * handled alike once the field holds focus.
    */
   public boolean isEventFromKey() {
      return myText.isEventFromKey();
   }

}
