package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.IPair;
import ca.ralvivio.util1.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TouchEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Static helpers for SWT, JFace and workbench code. OS_CARBON is also true on cocoa, so every
 * OS_CARBON branch applies to both Mac back ends.
 */
public final class UI {
    /** The Constant logger. */
    private static final Logger logger = Logger.getLogger(UI.class.getName());

    /** The Constant CHOIX_DES_COULEURS. */
    private static final String CHOIX_DES_COULEURS = Messages.getString("CHOIX_DES_COULEURS");

    /** The Constant OS_COCOA. */
    public static final boolean OS_COCOA = "cocoa".equals(SWT.getPlatform());

    /** The Constant OS_CARBON. */
    public static final boolean OS_CARBON = "carbon".equals(SWT.getPlatform()) || OS_COCOA;

    /** The Constant OS_MAC. */
    public static final boolean OS_MAC = OS_CARBON || OS_COCOA;

    /** The Constant OS_GTK. */
    public static final boolean OS_GTK = "gtk".equals(SWT.getPlatform());

    /** The Constant OS_WINDOWS. */
    public static final boolean OS_WINDOWS = "win32".equals(SWT.getPlatform());

    /** The Constant OS_WINDOWS64B. */
    public static final boolean OS_WINDOWS64B = OS_WINDOWS && (System.getProperty("os.arch") == null || System.getProperty("os.arch").contains("64"));

    /** The Constant OS_WINDOWS32B. */
    public static final boolean OS_WINDOWS32B = OS_WINDOWS && !OS_WINDOWS64B;

    /** The STANDARD_BUTTON_WIDTH. */
    public static int STANDARD_BUTTON_WIDTH = OS_CARBON ? 130 : 100;

    /** The STANDARD_TEXT_WIDTH. */
    public static int STANDARD_TEXT_WIDTH = OS_CARBON ? 130 : 100;

    /** The Constant CTRL_CMD. */
    public static final int CTRL_CMD = OS_MAC ? SWT.COMMAND : SWT.CTRL;

    /** The Constant loopExecTimer. */
    private static Timer loopExecTimer = new Timer("loopExecTimer", true);

    /**
     * Instantiates a new ui constructor.
     */
    private UI() {
        // We should never arrive here
        throw new UnsupportedOperationException();
    }

    /**
     * To event.
     *
     * @param e
     *            the e
     * @return the event
     */
    public static Event toEvent(final TouchEvent e) {
        // Only the position and widget are copied; the type, stateMask and time keep their Event
        // defaults.
        final Event ev = new Event();

        ev.x = e.x;
        ev.y = e.y;
        ev.widget = e.widget;

        return ev;
    }

    /**
     * checks if a styles contains a flag. <br>
     * eg. <code>UI.containsStyle(SWT.BOLD, font.getStyle())=true</code> if font.getStyle() returns <code>SWT.BOLD</code>
     *
     * @param flag
     *            the style flag
     * @param style
     *            the styles
     * @return true if the style contain the flag
     */
    public static boolean containsStyle(final int flag, final int style) {
        // True when every bit of flag is already set in style. Flag BOLD|ITALIC with style BOLD
        // gives false. A flag of 0 always gives true.
        if ((flag | style) == style) {
            return true;
        }

        return false;
    }

    /**
     * returns true if shift is pressed.
     *
     * @param e the e
     * @return true if shift is pressed
     */
    public static boolean SHIFT(final KeyEvent e) {
        // A subset test, so Shift held together with other modifiers still counts as Shift.
        if ((SWT.SHIFT | e.stateMask) == e.stateMask) {
            return true;
        }

        return false;
    }

    /**
     * returns true if shift and tab are pressed.
     *
     * @param e the e
     * @return true if shift and tab are pressed
     */
    public static boolean SHIFT_TAB(final KeyEvent e) {
        if (SHIFT(e) && e.keyCode == SWT.TAB) {
            return true;
        }

        return false;
    }

    /**
     * returns true if control is pressed.
     * takes in account operating system
     *
     * @param e the e
     * @return true if control is pressed
     */
    public static boolean CTRL(final KeyEvent e) {
        // True either when the key pressed is Ctrl itself or when the CTRL_CMD modifier is held.
        // On Mac, CTRL_CMD is COMMAND, so pressing the physical Ctrl key still returns true.
        if (e.keyCode != SWT.CTRL && (CTRL_CMD | e.stateMask) != e.stateMask) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * returns true if control-character combination is pressed<br>
     * e.g. retruns true for Ctrl+C.
     *
     * @param e the e
     * @param c the c
     * @return true if control-character combination is pressed
     */
    public static boolean CTRL(final KeyEvent e, final char c) {
        // Both the given character and its upper case are compared, so CTRL(e, 'c') matches a
        // keyCode of 'c' or 'C'.
        if (CTRL(e) && (e.keyCode == c || e.keyCode == Character.toUpperCase(c))) {
            return true;
        }

        return false;
    }

    /**
     * returns true if control is pressed.
     * takes in account operating system
     *
     * @param e the e
     * @return true if control is pressed
     */
    public static boolean CTRL(final MouseEvent e) {
        if ((CTRL_CMD | e.stateMask) == e.stateMask) {
            return true;
        }

        return false;
    }

    /**
     * returns true if control is pressed.
     * takes in account operating system
     *
     * @param e the e
     * @return true if control is pressed
     */
    public static boolean CTRL(final Event e) {
        if ((CTRL_CMD | e.stateMask) == e.stateMask) {
            return true;
        }

        return false;
    }

    /**
     * returns true if key is SWT.CR
     * CR is carriage returned which is pressed in most OS by the enter key.
     *
     * @param e: the key event
     */
    public static boolean CR(final KeyEvent e) {
        // Accepts both the main Enter key and the keypad Enter key.
        if (e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * returns true if key is SWT.CR
     * CR is carriage returned which is pressed in most OS by the enter key.
     *
     * @param e: the key event
     */
    public static boolean CR(final Event e) {
        if (e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * returns true if key is number
     *
     * @param e: the key event
     */
    public static boolean NUMBER(final KeyEvent e) {
        // Tests the typed character rather than the keyCode.
        return StringUtils.isNumeric(e.character);
    }

    /**
     * returns true if key is SWT.ESC
     * ESC is escape which is pressed in most OS by the escape key.
     *
     * @param e: the key event
     */
    public static boolean ESC(final KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * returns true if key is SWT.ESC
     * ESC is escape which is pressed in most OS by the escape key.
     *
     * @param e: the key event
     */
    public static boolean ESC(final Event e) {
        if (e.keyCode == SWT.ESC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Left click.
     *
     * @param e the e
     * @return true, if successful
     */
    public static boolean leftClick(final MouseEvent e) {
        // On the Mac back ends, button 1 counts only when stateMask holds no bit other than
        // COMMAND, so a click with Shift, Alt or Ctrl is not a left click.
        if (OS_CARBON) {
            if (e.button == 1 && (e.stateMask & SWT.COMMAND) == e.stateMask) {
                return true;
            } else {
                return false;
            }
        } else {
            if (e.button == 1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Right click.
     *
     * @param e the e
     * @return true, if successful
     */
    public static boolean rightClick(final MouseEvent e) {
        if (OS_CARBON) {
            // On the Mac back ends, button 1 must come with stateMask exactly equal to CTRL_CMD;
            // any extra modifier disqualifies it.
            if (e.button == 3 || (e.button == 1 && e.stateMask == CTRL_CMD)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (e.button == 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Right click.
     *
     * @param e the e
     * @return true, if successful
     */
    public static boolean rightClick(final Event e) {
        if (OS_CARBON) {
            if (e.button == 3 || (e.button == 1 && e.stateMask == CTRL_CMD)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (e.button == 3) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Gets the ajusted position in pixels depending of the operating system and the platform
     * ex: add a widget to a composite.
     *
     * @return the ajusted position
     */
    public static int getAjustedPosition() {
        // Fixed pixel offsets apply only on the Mac back ends; elsewhere 0, so adding them changes
        // nothing.
        return OS_CARBON ? -3 : 0;
    }

    /**
     * Gets the ajusted position in pixels depending of the operating system and the platform
     * ex: add a widget to a composite.
     * horizontal version
     *
     * @return the ajusted position
     */
    public static int getAjustedPositionHorizontal() {
        return OS_CARBON ? -7 : 0;
    }

    /**
     * checks if a control has the focus on itself or on one of its child.
     * <br><br>
     * To know if a control has the focus and only the focus on it,<br>
     * use Composite.isFocusControl()
     *
     * @param c the composite
     * @return true if the composite has the focus = control is focus control
     * or one of its child
     */
    public static boolean hasFocus(final Control c) {
        if (c == null) {
            throw new NullPointerException("control");
        }

        if (c.isFocusControl()) {
            return true;
        }


        // Depth-first search that stops at the first child subtree holding focus. A non-composite
        // control without focus gives false.
        if (c instanceof Composite) {
            boolean hasfocus = false;
            final Control[] children = ((Composite) c).getChildren();

            for (int i = 0; i < children.length && !hasfocus; ++i) {
                hasfocus = hasFocus(children[i]);
            }

            return hasfocus;
        } else {
            return false;
        }
    }

    /**
     * Checks for focus.
     *
     * @param part the part
     * @return true, if successful
     */
    public static boolean hasFocus(final IWorkbenchPart part) {
        // A null part, or any missing workbench, window, page or active part, gives false.
        if (part != null) {
            final IWorkbench w = LibPlugin.getDefault().getWorkbench();
            if (w != null) {
                final IWorkbenchWindow aww = w.getActiveWorkbenchWindow();
                if (aww != null) {
                    final IWorkbenchPage apg = aww.getActivePage();
                    if (apg != null) {
                        final IWorkbenchPart ap = apg.getActivePart();
                        if (ap != null) {
                            return ap.equals(part);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Super force focus.
     *
     * @param control the control
     * @return true, if successful
     */
    public static boolean superForceFocus(final Control control) {
        System.out.println("UI.superForceFocus()");
        if (control == null) {
            throw new NullPointerException("control");
        }


        // setFocus is tried first; forceFocus is used only if it fails. False means neither call
        // could give the control focus.
        if (control.isFocusControl()) {
            System.out.println("control already has focus");
            return true;
        }

        // try setFocus first, then fall back to forceFocus
        boolean focused = control.setFocus();
        if (focused) {
            System.out.println("simple setFocus worked");
            return true;
        }

        focused = control.forceFocus();
        if (focused) {
            System.out.println("simple forceFocus worked");
            return true;
        }

        return false;
    }


    /**
     * Gets the focus control.
     *
     * @param parent the parent
     * @return the focus control
     */
    public static Control getFocusedControl(final Composite parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }

        // Returns parent itself when it has focus, otherwise the first focused descendant found
        // depth-first, or null. A child composite whose subtree lacks focus returns null, so the
        // loop continues.
        if (parent.isFocusControl()) {
            return parent;
        }

        Control focusedControl = null;

        final Control[] children = parent.getChildren();
        for (int i = 0; i < children.length && focusedControl == null; i++) {
            if (children[i].isFocusControl()) {
                focusedControl = children[i];
            } else if (children[i] instanceof Composite) {
                focusedControl = getFocusedControl((Composite) children[i]);
            }
        }

        return focusedControl;
    }


    public static final String DISABLED_BACKGROUND_COLOR = "DISABLED_BACKGROUND_COLOR";

    /**
     * Creates a form tool that correctly format
     * the disable background.
     *
     * @param parent the parent widget that will dispose
     *                the tool when disposed.
     *                In most case you want to use the shell
     * @return the form tool kit
     */
    public static FormToolkit createToolKit(final Widget parent) {
        // by default the background of disable text box becomes white
        // which looks weird when working on forms
        // we create a color called DISABLED_BACKGROUND_COLOR with a gray color
        final FormColors colors = new FormColors(parent.getDisplay());
        // A light gray, registered under DISABLED_BACKGROUND_COLOR in this toolkit's FormColors.
        colors.createColor(DISABLED_BACKGROUND_COLOR, 224, 224, 224);

        final FormToolkit t = new FormToolkit(colors);
        t.setBorderStyle(SWT.BORDER);

        // The toolkit lives exactly as long as parent, so it must not be used after parent is
        // disposed. A null parent throws at getDisplay above.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                t.dispose();
            }
        });

        return t;
    }

    /**
     * ajust the position of a composite (called target)
     * to be in the middle of another composite (called base).
     *
     * @param target the composite to take in account
     * @param base the composite to serve as base
     */
    public static void centerComposite(final Composite target, final Composite base) {
        if (base == null) {
            throw new NullPointerException("base");
        }
        if (target == null) {
            throw new NullPointerException("target");
        }
        if (base.isDisposed()) {
            throw new IllegalArgumentException("base composite is disposed");
        }
        if (target.isDisposed()) {
            throw new IllegalArgumentException("target composite is disposed");
        }
        if (target == base) {
            // nothing to do !
            return;
        }

        // computes at which position to be
        // in the middle of the base composite
        final Point location = base.getLocation();
        final Point size = base.getSize();

        final Point targetSize = target.getSize();

        // Centers using integer division. With base at (100,50) sized 400x300 and target sized
        // 200x100, the result is (200,150). Because base.getLocation is in its own parent's
        // coordinates, the result lines up only when both share a coordinate system, as two shells
        // do.
        final int x = location.x + size.x / 2 - targetSize.x / 2;
        final int y = location.y + size.y / 2 - targetSize.y / 2;

        // ajust the position
        target.setLocation(x, y);
    }

    /**
     * Pack a shell with the size of its parent.
     *
     * @param shell the shell
     */
    public static void packAsParentDialog(final Shell shell) {
        // A top-level shell has a null parent, which makes the three-argument version throw
        // NullPointerException("parent").
        packAsParentDialog(shell, (shell == null) ? null : shell.getParent());
    }

    /**
     * Pack a shell with the size of a composite (the parent normally) but smaller.
     *
     * @param shell the shell
     * @param parent the parent composite
     */
    public static void packAsParentDialog(final Shell shell, final Composite parent) {
        packAsParentDialog(shell, parent, 0.9F);
    }

    /**
     * Pack a shell with the size of a composite (the parent normally) but smaller.
     *
     * @param shell the shell
     * @param parent the parent composite
     * @param percentOfParentSize the percent of the parent size
     */
    public static void packAsParentDialog(final Shell shell, final Composite parent, final float percentOfParentSize) {
        if (shell == null) {
            throw new NullPointerException("shell");
        }
        if (shell.isDisposed()) {
            throw new IllegalArgumentException("shell is disposed");
        }
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (parent.isDisposed()) {
            throw new IllegalArgumentException("parent is disposed");
        }

        // ask the shell to choose its size
        shell.pack(true);

        final Point size = shell.getSize();
        final Point parentSize = parent.getSize();

        // chooses the biggest size
        final int w = (int) (Math.max(size.x, parentSize.x) * percentOfParentSize);
        final int h = (int) (Math.max(size.y, parentSize.y) * percentOfParentSize);

        // ask the shell to resize a little less than the biggest size
        shell.setSize(w, h);
    }

    /**
     * when the widget is destroyed, call ObjectListenerManager.removeListener(listener).
     *
     * @param listener the listener to link to the widget
     * @param widget the widget
     */
    public static void linkObjectListenerWithWidgetLife(final IObjectListener<?> listener, final Widget widget) {
        if (widget == null) {
            throw new NullPointerException("widget");
        }
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        // Each call adds its own dispose listener, so linking the same listener twice removes it
        // twice.
        widget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                ObjectListenerManager.removeListener(listener);
            }
        });
    }

    /**
     * when the widget is destroyed, call PropertyListenerManager.removeListener(listener).
     *
     * @param listener the listener to link to the widget
     * @param widget the widget
     */
    public static void linkPropertyListenerWithWidgetLife(final IPropertyListener listener, final Widget widget) {
        if (widget == null) {
            throw new NullPointerException("widget");
        }
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        widget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                PropertyListenerManager.removeListener(listener);
            }
        });
    }

    /**
     * Creates a scrolled composite that change its max size in order to get the same size
     * as its parent. Use the parent layout for managing the position of the child.
     *
     * @param parent the parent composite
     * @param toolKit the tool kit
     * @return the child composite
     */
    public static Composite createScrolledComposite(final Composite parent, final FormToolkit toolKit) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (toolKit == null) {
            throw new NullPointerException("toolkit");
        }

        // creates a scrolled form
        final ScrolledForm form = toolKit.createScrolledForm(parent);

        // creates a form layout that will manage the only child of the scrolled form
        form.getBody().setLayout(new FormLayout());

        // the bars are not always shown
        form.setAlwaysShowScrollBars(false);
        // Hide horizontal bar as we can't stop it's display
        form.getHorizontalBar().setVisible(false);

        // creates the composite that will be contained by the scrolled composite
        final Composite compMain = new Composite(form.getBody(), SWT.NONE);
        toolKit.adapt(compMain);


        // this formdata will attach the child to the top left of the form body
        final FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        // A fixed numeric width is used, 18 pixels less than the parent: a 500-wide parent gives
        // 482. Because the width is not an attachment, the resize listener below must recompute
        // it.
        data.width = parent.getSize().x - 18; // set a numeric value for width (the child will expand)
        data.bottom = new FormAttachment(100);
        compMain.setLayoutData(data);

        parent.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                // recompute the child layout data from the new parent width
                final FormData data = new FormData();
                data.left = new FormAttachment(0);
                data.top = new FormAttachment(0);
                // The vertical bar is made visible again on every resize.
                form.getVerticalBar().setVisible(true);
                data.width = parent.getSize().x - 18; // set a numeric value for width (the child will expand)
                data.bottom = new FormAttachment(100);
                compMain.setLayoutData(data);
                // Re-lays out the child so the new layout data takes effect immediately.
                compMain.layout(true);
            }
        });
        return compMain;
    }

    /**
     * Prints the event type.
     *
     * @param e the e
     */
    public static void printEventType(final Event e) {
        // Only Selection and Modify print anything; other types are ignored.
        switch (e.type) {
            case SWT.Selection:
                System.out.println("selection");
                break;
            case SWT.Modify:
                System.out.println("modify");
                break;
        }
    }


    /**
     * waits for a shell visible and not disposed to close.
     * DOES NOT BLOCK THE THREAD !
     *
     * @param shell the shell to wait for
     *
     * @throws IllegalArgumentException if the shell is disposed
     */
    public static void waitForWindowToClose(final Shell shell) {
        if (shell == null) {
            throw new NullPointerException("shell");
        }
        if (shell.isDisposed()) {
            throw new IllegalArgumentException("shell is disposed");
        }

        final Display display = shell.getDisplay();

        // A nested event loop: events keep being dispatched until the shell is disposed or hidden,
        // so the UI stays responsive. The caller resumes only after the window closes. It must run
        // on the shell's UI thread, since readAndDispatch throws there otherwise.
        while (!shell.isDisposed() && shell.isVisible()) {
            // Check if an operating system event is waiting to be processed and
            // if so, handle it.
            if (!display.isDisposed() && !display.readAndDispatch()) {
                // No UI events are waiting, so take this opportunity to
                // let the OS be nice to other processes by sleeping for
                // a while.  We'll be woken up either when the user
                // moves the mouse or the control is disposed.
                display.sleep();
            }
        }
    }

    /**
     * The time of clicking twice on a button may be important
     * because it can trigger unwanted actions of the user
     * This method disable a control for a time.
     * @param control: the control to disable
     * @param timeInMillisecond
     * @throws NullPointerException On arguments
     */
    public static void disableForXMillisecond(final Control control, final int timeInMillisecond) {
        // The control is disabled immediately, so this must be called on its UI thread. The timer
        // re-enables it on the UI thread, and the disposal check avoids touching a widget disposed
        // in the meantime. A null control throws NullPointerException here.
        control.setEnabled(false);
        final int timeToWait = timeInMillisecond;
        control.getDisplay().timerExec(timeToWait, new Runnable() {
            @Override
            public void run() {
                if (!control.isDisposed()) {
                    control.setEnabled(true);
                }
            }
        });
    }

    /**
     * The time of clicking twice on a button may be important
     * because it can trigger unwanted actions of the user
     * This method disable an action for a time.
     * @param action: the action to disable
     * @param timeInMillisecond
     * @throws NullPointerException On arguments
     */
    public static void disableForXMillisecond(final IAction action, final long timeInMillisecond) {
        action.setEnabled(false);
        // timerExec takes an int delay, so the long is narrowed by the cast below. Larger values
        // are only logged, not clamped.
        if (timeInMillisecond > Integer.MAX_VALUE) {
            logger.warning("timeInMillisecond " + timeInMillisecond + "is greater than Integer.MAX_VALUE. it will be truncated");
        }
        final int timeToWait = (int) timeInMillisecond;

        // An IAction has no widget, so the default display's timer is used. The action is
        // re-enabled without any disposal check.
        Display.getDefault().timerExec(timeToWait, new Runnable() {
            @Override
            public void run() {
                action.setEnabled(true);
            }
        });
    }

    /**
     * auto adjust column width of trees when columns contain images.
     *
     * The parameter tree MUST fill all the space available !
     *
     * This function will help build visually beautiful trees
     *
     *
     * @param tree: the tree to aadjust the column width
     */
    public static void decorateTreeWithAutoAdjustColumnWidthToContent(final Tree tree) {
        tree.addTreeListener(new TreeListener() {
            @Override
            public void treeExpanded(final TreeEvent e) {
                // mark the item as expanded before measuring so its children are taken in account
                ((TreeItem) e.item).setExpanded(true);
                autoAdjustColumnWidthToContent(tree);
            }

            @Override
            public void treeCollapsed(final TreeEvent e) {
                ((TreeItem) e.item).setExpanded(false);
                autoAdjustColumnWidthToContent(tree);
            }
        });
    }

    /**
     * auto adjust column width of trees when columns contain images.
     *
     * The parameter tree MUST fill all the space available !
     *
     * This function will help build visually beautiful trees
     *
     *
     * @param tree: the tree to aadjust the column width
     */
    public static void autoAdjustColumnWidthToContent(final Tree tree) {
        // compute the line count of the tree
        final int linesCount = tree.getItemCount();
        // For trees, zero items means no change at all, even when the header is visible.
        if (linesCount > 0) {
            final GC gc = new GC(tree);

            final int columnCount = tree.getColumnCount();
            final int[] columnSizes = new int[columnCount];

            // Only top-level items are walked here; deeper rows count only through the recursion
            // in itemWidth.
            for (int i = 0; i < linesCount; ++i) {
                final TreeItem item = tree.getItem(i);

                for (int j = 0; j < columnCount; ++j) {
                    columnSizes[j] = Math.max(itemWidth(gc, item, j), columnSizes[j]);
                }
            }

            for (int i = 0; i < columnCount; ++i) {
                final TreeColumn column = tree.getColumn(i);
                // minWidth and maxWidth are optional Integer values stored as data on the column;
                // any other type stored under these keys causes a ClassCastException. Min is
                // applied before max, so maxWidth wins on conflict: measured 40, min 80, max 60
                // gives 60.
                final Integer w = (Integer) column.getData("minWidth");

                if (w != null) {
                    columnSizes[i] = Math.max(w, columnSizes[i]);
                }
            }

            for (int i = 0; i < columnCount; ++i) {
                final TreeColumn column = tree.getColumn(i);
                final Integer w = (Integer) column.getData("maxWidth");

                if (w != null) {
                    columnSizes[i] = Math.min(w, columnSizes[i]);
                }
            }

            gc.dispose();

            // a tree with check boxes gets a bigger border margin
            final int compensation = containsStyle(SWT.CHECK, tree.getStyle()) ? 50 : 35;

            for (int i = 0; i < columnCount; ++i) {
                // The compensation is added after the clamps, so the final width can exceed
                // maxWidth. For example, maxWidth 100 gives 135, or 150 when the tree has check
                // boxes.
                tree.getColumn(i).setWidth(columnSizes[i] + compensation);
            }
        } else {
            // do nothing if line count is zero
            // because each column has the size of the header
        }
    }

    /**
     * Item width.
     *
     * @param gc the gc
     * @param item the item
     * @param column the column
     * @return the int
     */
    private static int itemWidth(final GC gc, final TreeItem item, final int column) {
        // Each item's own font is used, since items may differ from the tree font.
        gc.setFont(item.getFont());
        final Point extent = gc.stringExtent(item.getText(column));

        final Image image = item.getImage(column);

        int w = extent.x;

        if (image != null) {
            w += image.getBounds().width;
        }

        // Children of an expanded item are measured recursively, and each level adds 10 pixels for
        // indentation. A child text of 80 gives 90 for its parent, and a grandchild of 80 gives
        // 100. Collapsed subtrees are ignored.
        if (item.getExpanded()) {
            final int itemCount = item.getItemCount();

            if (itemCount > 0) {
                final TreeItem[] items = item.getItems();

                for (int i = 0; i < items.length; ++i) {
                    w = Math.max(w, itemWidth(gc, items[i], column) + 10);
                }

                return w;
            }
        }

        return w;
    }

    /**
     * String extent.
     *
     * @param c the c
     * @param s the s
     * @return the point
     */
    public static Point stringExtent(final Control c, String s) {
        // A null string is measured as the empty string.
        if (s == null) {
            s = "";
        }

        // A new GC is created and disposed on every call.
        final GC gc = new GC(c);
        gc.setFont(c.getFont());
        final Point extent = gc.stringExtent(s);
        gc.dispose();

        return extent;
    }

    /**
     * Item width.
     *
     * @param gc the gc
     * @param column the column
     * @return the int
     */
    private static int itemWidth(final GC gc, final TableColumn column) {
        gc.setFont(column.getParent().getFont());
        final Point extent = gc.stringExtent(column.getText());
        final Image image = column.getImage();
        int w = extent.x;
        if (image != null) {
            w += image.getBounds().width;
        }

        // The header text width, plus its image, plus a 15-pixel margin.
        return w + 15;
    }

    /**
     * auto adjust column width of tables when columns contain images.
     *
     * The parameter table MUST fill all the space available !
     *
     * This function will help build visually beautiful tables
     *
     *
     * @param table: the table to aadjust the column width
     */
    public static void autoAdjustColumnWidthToContent(final Table table) {
        UI.autoAdjustColumnWidthToContent(table, false);
    }

    /**
     * auto adjust column width of tables when columns contain images.
     *
     * The parameter table MUST fill all the space available !
     *
     * This function will help build visually beautiful tables
     *
     *
     * @param table: the table to aadjust the column width
     */
    public static void autoAdjustColumnWidthToContent(final Table table, final boolean hideColumnWithEmptyContent) {
        // compute the line count of the table
        final int linesCount = table.getItemCount();
        // Unlike the Tree version, this also runs with no rows when the header is visible, so
        // header text alone can size the columns.
        if (linesCount > 0 || table.getHeaderVisible()) {
            final GC gc = new GC(table);

            final int columnCount = table.getColumnCount();
            final int[] columnSizes = new int[columnCount];

            // Header widths are the starting minimum only when the header is visible.
            if (table.getHeaderVisible()) {
                // computes the size of the column depending of
                // its header
                for (int i = 0; i < columnCount; ++i) {
                    final TableColumn column = table.getColumn(i);
                    columnSizes[i] = itemWidth(gc, column);
                }
            }

            for (int i = 0; i < linesCount; ++i) {
                final TableItem item = table.getItem(i);

                for (int j = 0; j < columnCount; ++j) {
                    columnSizes[j] = Math.max(itemWidth(gc, item, j), columnSizes[j]);
                }
            }

            for (int i = 0; i < columnCount; ++i) {
                final TableColumn column = table.getColumn(i);
                final Integer w = (Integer) column.getData("minWidth");

                if (w != null) {
                    columnSizes[i] = Math.max(w, columnSizes[i]);
                }
            }

            for (int i = 0; i < columnCount; ++i) {
                final TableColumn column = table.getColumn(i);
                final Integer w = (Integer) column.getData("maxWidth");

                if (w != null) {
                    columnSizes[i] = Math.min(w, columnSizes[i]);
                }
            }

            // This pass runs after the min/max clamps, so a hidden column gets 0 even if it has a
            // maxWidth. Columns with a minWidth are never hidden. With zero rows and a visible
            // header, every column without a minWidth counts as empty and is set to 0.
            if (hideColumnWithEmptyContent) {
                for (int column = 0; column < columnCount; ++column) {
                    final TableColumn tableColumn = table.getColumn(column);
                    final Integer w = (Integer) tableColumn.getData("minWidth");

                    if (w == null) {
                        // columns with minimal width must always be displayed
                        boolean empty = true;

                        for (int line = 0; line < linesCount && empty; ++line) {
                            final TableItem item = table.getItem(line);
                            // Only cell text is tested; a column whose cells hold images but no
                            // text is still hidden. The scan stops at the first non-empty cell.
                            empty = item.getText(column).isEmpty();
                        }

                        if (empty) {
                            // change the size of the column to 0
                            columnSizes[column] = 0;
                        }
                    }
                }
            }

            gc.dispose();

            // No extra compensation is added here, unlike the Tree version, because both itemWidth
            // overloads for tables already include a 15-pixel margin.
            for (int i = 0; i < columnCount; ++i) {
                table.getColumn(i).setWidth(columnSizes[i]);
            }
        } else {
            // do nothing if line count is zero
            // because each column has the size of the header
        }
    }

    /**
     * Item width.
     *
     * @param gc the gc
     * @param item the item
     * @param column the column
     * @return the int
     */
    private static int itemWidth(final GC gc, final TableItem item, final int column) {
        gc.setFont(item.getFont());
        final Point extent = gc.stringExtent(item.getText(column));
        final Image image = item.getImage(column);
        int w = extent.x;

        if (image != null) {
            w += image.getBounds().width;
        }

        return w + 15;
    }


    /**
     * Checks if is current thread is ui thread.
     *
     * @return true, if is current thread is ui thread
     */
    public static boolean isCurrentThreadIsUIThread() {
        // only a UI thread has a current display
        final Display display = Display.getCurrent();
        // Display.getCurrent returns null on any thread that is not a UI thread.
        if (display == null) {
            return false;
        } else {
            final Thread thread = display.getThread();

            // the threads are also considered the same when their ids match
            if (thread == Thread.currentThread() || thread.getId() == Thread.currentThread().getId()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Run in swt thread.
     *
     * @param runnable the runnable
     * @throws RuntimeException the runtime exception
     */
    public static void runInSwtThread(final Runnable runnable) throws RuntimeException {
        // On the UI thread the runnable runs directly and its exceptions propagate without
        // logging. From any other thread, syncExec blocks until the runnable is done. A
        // RuntimeException is caught there so it does not surface on the UI thread; it is then
        // handed back to this thread below. Errors are not caught.
        if (isCurrentThreadIsUIThread()) {
            runnable.run();
        } else {
            final DelegateException delegateException = new DelegateException();

            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (final RuntimeException e) {
                        logger.log(Level.SEVERE, "Error executing runnable", e);
                        delegateException.runtimeException = e;
                    }
                }
            });

            // Runs on the calling thread after syncExec has returned, so any captured exception is
            // already set.
            delegateException.throwOnRuntimeException();
        }
    }

    /**
     * Run in swt thread.
     *
     * @param <T> the generic type
     * @param runnable the runnable
     * @return the object
     * @throws Exception the exception
     */
    public static <T> T runInSwtThread(final RunnableR<T> runnable) throws Exception {
        if (isCurrentThreadIsUIThread()) {
            try {
                return runnable.run();
            } catch (final Exception e) {
                logger.log(Level.SEVERE, "Error executing runnable", e);
                throw e;
            }
        } else {
            final DelegateException delegateException = new DelegateException();
            // how to return values in a runnable that is running in Another thread...
            // with a trick: a holder object.
            final Object[] h = new Object[1];

            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        h[0] = runnable.run();
                    } catch (final Exception e) {
                        logger.log(Level.SEVERE, "Error executing runnable", e);
                        delegateException.exception = e;
                    }
                }
            });

            delegateException.throwOnException();
            // Unchecked cast: the value is whatever the runnable returned, typed as the caller's
            // T.
            @SuppressWarnings("unchecked")
            final T r = (T) h[0];
            return r;
        }
    }


    /**
     * Opens the dialog in the UI thread and returns its return code.
     *
     */
    public static int openDialogInUIThread(final MessageDialog dialog) {
        if (isCurrentThreadIsUIThread()) {
            return dialog.open();
        } else {
            // Uses the same holder pattern as runInSwtThread, so the return code crosses from the
            // UI thread back to the caller.
            final int[] r = new int[1];
            Display.getDefault().syncExec(new Runnable() {
                @Override
                public void run() {
                    r[0] = dialog.open();
                }
            });
            return r[0];
        }
    }


    /**
     * Loop exec for widget.
     *
     * @param delay the delay
     * @param period the period
     * @param iteration the iteration
     * @param async the async
     * @param widget the widget
     * @param runnable the runnable
     */
    public static void loopExecForWidget(final long delay, final long period, final int iteration, final boolean async, final Widget widget, final Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }
        if (widget == null) {
            throw new NullPointerException("widget");
        }

        // Runs on the daemon thread of the shared loopExecTimer, never on the UI thread, so the
        // runnable is handed to the widget's display. The count includes the run that finds the
        // widget disposed. An iteration of -1 loops until disposal. Any other value stops once
        // count reaches it: 3 gives three runs, while 0 or -2 still give one run, because the
        // cancel test comes after the first execution.
        final TimerTask timerTask = new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                ++count;

                try {
                    // isDisposed may be called from any thread. The widget or display can still be
                    // disposed between this check and the exec call. Such an exception is logged
                    // by the catch below, and the loop keeps going until the iteration limit or
                    // the dispose listener cancels it.
                    if (widget.isDisposed()) {
                        this.cancel();
                    } else if (async) {
                        widget.getDisplay().asyncExec(runnable);
                    } else {
                        // syncExec blocks the timer thread until the runnable has finished on the
                        // UI thread. Every task shares loopExecTimer, so a slow runnable here also
                        // delays all other loops.
                        widget.getDisplay().syncExec(runnable);
                    }
                } catch(final Exception e) {
                    logger.log(Level.WARNING, "Exception in loopExec", e);
                }

                if (iteration != -1 && count >= iteration) {
                    this.cancel();
                }
            }

        };

        // when the widget is disposed make sure to also cancel the timer task
        widget.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                timerTask.cancel();
            }
        });

        // Timer.schedule with a period uses fixed-delay timing: each run is timed from the
        // previous actual run. Both values are in milliseconds. A negative delay or a period of 0
        // or less makes Timer throw IllegalArgumentException.
        loopExecTimer.schedule(timerTask, delay, period);
    }

    /**
     * Generic execute command safe.
     *
     * @param ui the ui
     * @param commandId the command id
     * @param defaultValue the default value
     * @return the object
     */
    public static Object genericExecuteCommandSafe(final AbstractUIPlugin ui, final String commandId, final Object defaultValue) {
        // Any Exception, including an unknown command or a missing handler, yields defaultValue;
        // the cause was already logged by genericExecuteCommand.
        try {
            return genericExecuteCommand(ui, commandId);
        } catch (final Exception e) {
            return defaultValue;
        }
    }

    /**
     * Generic execute command.
     *
     * @param ui the ui
     * @param commandId the command id
     * @return the object
     * @throws Exception the exception
     */
    public static Object genericExecuteCommand(final AbstractUIPlugin ui, final String commandId) throws Exception {
        if (commandId == null) {
            final NullPointerException e = new NullPointerException("commandId");
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
        }

        final IHandlerService service = ui.getWorkbench().getService(IHandlerService.class);

        try {
            return service.executeCommand(commandId, null);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
            throw e;
        }
    }

    /**
     * Generic execute command with parameters.
     *
     * @param ui the ui
     * @param commandId the command id
     * @param parameters the parameters
     * @return the object
     * @throws Exception the exception
     */
    public static Object genericExecuteCommand(final AbstractUIPlugin ui, final String commandId, final IPair<String, String>... parameters) throws Exception {
        Log.logOperation("IntroPlugin" + commandId);

        if (commandId == null) {
            final NullPointerException e = new NullPointerException("commandId");
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
        }

        final IHandlerService service = ui.getWorkbench().getService(IHandlerService.class);
        final ICommandService commandService = ui.getWorkbench().getService(ICommandService.class);

        try {
            // With varargs, a call with no pairs passes an empty array rather than null, so the
            // parameterized path runs with zero parameters. The plain path is taken only when null
            // is passed explicitly.
            if (parameters != null) {
                final Command command = commandService.getCommand(commandId);

                final Parameterization[] params = new Parameterization[parameters.length];

                for (int j = 0; j < parameters.length; j++) {
                    // The first element of each pair is the parameter id and the second is its
                    // string value.
                    final IParameter param = command.getParameter(parameters[j].getFirst());
                    params[j] = new Parameterization(param, parameters[j].getSecond());
                }

                final ParameterizedCommand parmCommand = new ParameterizedCommand(command, params);

                return service.executeCommand(parmCommand, null);
            } else {
                return service.executeCommand(commandId, null);
            }
        } catch (final Exception e) {
            // The failure is logged and rethrown; genericExecuteCommandSafe relies on this to
            // return its default without logging again.
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
            throw e;
        }
    }


    /**
     * Open color dialog.
     *
     * @param shell the shell
     * @param defaultColor the default color
     * @return the RGB
     */
    public static RGB openColorDialog(final Shell shell, final RGB defaultColor) {
        if (defaultColor == null) {
            throw new NullPointerException("defaultColor");
        }

        // create the color dialog
        final ColorDialog cd = new ColorDialog(shell);

        // set the title bar text and the RGB color value
        cd.setText(CHOIX_DES_COULEURS);
        cd.setRGB(defaultColor);

        // open the dialog and retrieve the selected color
        return cd.open();
    }

    /**
     * Gets the workbench shell.<br>
     * <br>
     * Warning. Only use this method if absolutely necessary
     *
     * @return the workbench shell
     */
    public static Shell getWorkbenchShell() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        Shell shell = null;
        // The active window is null when none is active or when called off the UI thread. The
        // first window is then the fallback. A null result is logged with a stack trace, so
        // callers must handle null.
        if (activeWorkbenchWindow != null) {
            shell = activeWorkbenchWindow.getShell();
        } else if (workbench.getWorkbenchWindowCount() > 0) {
            shell = workbench.getWorkbenchWindows()[0].getShell();
        }
        if (shell == null) {
            logger.log(Level.SEVERE, "no workbench shell found \n" + Log.getPrintedStackTrace());
        }
        return shell;
    }


    /**
     * New fill form data.
     *
     * @return the form data
     */
    public static FormData newFillFormData() {
        final FormData data = new FormData();

        // Attaches all four edges to 0% and 100%, so the control fills the parent inside its
        // margins.
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);

        return data;
    }

    /**
     * New form layout.
     *
     * @param margins the margins
     * @param spacing the spacing
     * @return the form layout
     */
    public static FormLayout newFormLayout(final int margins, final int spacing) {
        final FormLayout layout = new FormLayout();
        layout.marginBottom = margins;
        layout.marginTop = margins;
        layout.marginLeft = margins;
        layout.marginRight = margins;
        layout.spacing = spacing;

        return layout;
    }

    /**
     * New form layout.
     *
     * @param verticalMargins the vertical margins
     * @param horizontalMargins the horizontal margins
     * @param spacing the spacing
     * @return the form layout
     */
    public static FormLayout newFormLayout(final int verticalMargins, final int horizontalMargins, final int spacing) {
        final FormLayout layout = new FormLayout();
        layout.marginBottom = verticalMargins;
        layout.marginTop = verticalMargins;
        layout.marginLeft = horizontalMargins;
        layout.marginRight = horizontalMargins;
        layout.spacing = spacing;

        return layout;
    }

    /**
     * Adapt recursive.
     *
     * @param c the c
     * @param toolkit the toolkit
     */
    public static void adaptRecursive(final Composite c, final FormToolkit toolkit) {
        // Only composites are adapted and recursed into; leaf children such as labels or text
        // fields are not adapted here.
        toolkit.adapt(c);

        for (final Control control : c.getChildren()) {
            if (control instanceof Composite) {
                adaptRecursive((Composite) control, toolkit);
            }
        }
    }

    /**
     * New layout data for labeled control.
     *
     * @param topControl the top control
     * @param label the label
     * @param control the control
     * @return the form data
     */
    public static FormData newFormDataLabeledControlLayout(final Control topControl, final Control label, final Control control) {
        // form data for attaching a label on the left side
        FormData data = new FormData();
        // The label is centered vertically on the control, and the control is attached to the
        // right of the label. A null topControl places the control at the top of the parent. Only
        // the control's data is returned.
        data.top = new FormAttachment(control, 0, SWT.CENTER);
        data.left = new FormAttachment(0);
        label.setLayoutData(data);

        // form data for attaching the control on the right of the label
        data = new FormData();
        if (topControl == null) {
            data.top = new FormAttachment(0);
        } else {
            data.top = new FormAttachment(topControl);
        }
        data.left = new FormAttachment(label);
        data.right = new FormAttachment(100);
        control.setLayoutData(data);

        return data;
    }

    /**
     * Compute max.
     *
     * @param controls the controls
     * @return the point
     */
    public static Point computeMax(final Control[] controls) {
        return computeMax(controls, SWT.DEFAULT, SWT.DEFAULT);
    }

    /**
     * Compute max.
     *
     * @param controls the controls
     * @param wHint the w hint
     * @param hHint the h hint
     * @return the point
     */
    public static Point computeMax(final Control[] controls, final int wHint, final int hHint) {
        // Each dimension is maximized independently: sizes (50,20) and (30,40) give (50,40). An
        // empty array gives (0,0).
        final Point max = new Point(0, 0);

        for (final Control c : controls) {
            final Point size = c.computeSize(wHint, hHint);
            max.x = Math.max(max.x, size.x);
            max.y = Math.max(max.y, size.y);
        }
        return max;
    }

    /**
     * Creates the new key event from a KeyEvent.
     *
     * @param e the e
     * @return the event
     */
    public static Event newKeyEvent(final KeyEvent e) {
        // A field-by-field copy. The type stays 0, so the caller must set it before notifying
        // listeners.
        final Event event = new Event();
        event.character = e.character;
        event.data = e.data;
        event.display = e.display;
        event.doit = e.doit;
        event.keyCode = e.keyCode;
        event.stateMask = e.stateMask;
        event.time = e.time;
        event.widget = e.widget;
        return event;
    }

    /**
     * Creates the new event from a TraverseEvent.
     *
     * @param e the e
     * @return the event
     */
    public static Event newTraverseEvent(final TraverseEvent e) {
        // The traverse detail is not copied, only the key fields.
        final Event event = new Event();
        event.character = e.character;
        event.data = e.data;
        event.display = e.display;
        event.doit = e.doit;
        event.keyCode = e.keyCode;
        event.stateMask = e.stateMask;
        event.time = e.time;
        event.widget = e.widget;
        return event;
    }

    /**
     * Checks if is mouse over.
     *
     * @param control the control
     * @return true, if is mouse over
     */
    public static boolean isMouseOver(final Control control) {
        if (control == null) {
            throw new NullPointerException("control");
        } else if (!control.isVisible()) {
            // invisible controls have no position
            // they can always return false for mouse over
            return false;
        } else {
            // getCursorControl returns null when the cursor is not over one of this application's
            // controls, which gives false. Walking up the parents lets hovering over a child count
            // as being over control.
            final Control cursorControl = control.getDisplay().getCursorControl();

            Control c = cursorControl;

            while (c != null) {
                if (c == control) {
                    return true;
                }

                c = c.getParent();
            }

            return false;
        }
    }

    /**
     * returns true if a shell is too big for the client area of its monitor.
     *
     * @param shell the target shell
     * @return true, if is too big
     */
    public static boolean isTooBig(final Shell shell) {
        shell.getDisplay();
        // Compares against the monitor's client area, which excludes things like the taskbar.
        // Exceeding either dimension is enough: a client area of 1920x1040 and a shell of
        // 1000x1100 gives true.
        final Rectangle bounds = shell.getMonitor().getClientArea();

        final Point size = shell.getSize();
        if (size.x > bounds.width || size.y > bounds.height) {
            return true;
        } else {
            return false;
        }
    }

}
