package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.IPair;
import ca.ralvivio.ofys.util.StringUtils;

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
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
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
 * Utilities for UI work (mainly for SWT)
 */
@SuppressWarnings("restriction")
public final class UI {
    final static Logger logger = Logger.getLogger(UI.class.getName());

    private static final String CHOIX_DES_COULEURS = Messages.getString("CHOIX_DES_COULEURS");//$NON-NLS-1$

    public final static boolean OS_COCOA = "cocoa".equals(SWT.getPlatform());

    /**
     * OS_CARBON is also true on Cocoa, so every OS_CARBON branch below covers both platforms.
     */
    public final static boolean OS_CARBON = "carbon".equals(SWT.getPlatform()) || OS_COCOA;

    public final static boolean OS_GTK = "gtk".equals(SWT.getPlatform());

    public final static boolean OS_WINDOWS = "win32".equals(SWT.getPlatform());

    public final static String DISABLED_BACKGROUND_COLOR = "DISABLED_BACKGROUND_COLOR";

    /**
     * Not final, so any caller can change this width for everyone.
     */
    public static int STANDARD_BUTTON_WIDTH = OS_CARBON ? 130 : 100;

    public static int STANDARD_TEXT_WIDTH = OS_CARBON ? 130 : 100;

    public final static int CTRL_CMD = OS_CARBON ? SWT.COMMAND : SWT.CONTROL;

    /**
     * A daemon timer shared by every loopExecForWidget task. It does not keep the JVM alive, and
     * its single thread runs all ticks one after another.
     */
    private static Timer loopExecTimer = new Timer("loopExecTimer", true);

    private UI() {
        // Also blocks instantiation through reflection.
        throw new UnsupportedOperationException();
    }

    /**
     * return true if all the bits of constant are present in style
     * 
     * @param constant
     * @param style
     * @return
     */
    public static boolean containsStyle(final int constant, final int style) {
        // Every bit of constant must be set in style. With style = SWT.BORDER | SWT.CHECK,
        // SWT.CHECK gives true and SWT.BORDER | SWT.MULTI gives false. A constant of 0 always
        // gives true.
        return ((style | constant) == style ? true : false);
    }

    /**
     * is SHIFT pressed in the key event
     * 
     * @param e
     * @return
     */
    public static boolean SHIFT(final KeyEvent e) {
        if ((e.stateMask | SWT.SHIFT) == e.stateMask) {
            return true;
        }
        return false;
    }

    /**
     * is the key event SHIFT-TAB
     * 
     * @param e
     * @return
     */
    public static boolean SHIFT_TAB(final KeyEvent e) {
        if (SHIFT(e)) {
            // This is an equality test on keyCode, unlike the bit tests on stateMask.
            if (e.keyCode == SWT.TAB) {
                return true;
            }
        }
        return false;
    }

    /**
     * is CTRL (COMMAND on Mac) pressed in the key event
     * 
     * @param e
     * @return
     */
    public static boolean CTRL(final KeyEvent e) {
        // Extra modifiers do not matter: Ctrl+Shift still counts as CTRL.
        if ((e.stateMask | CTRL_CMD) == e.stateMask) {
            return true;
        }
        return false;
    }

    /**
     * is CTRL (COMMAND on Mac) pressed in the mouse event
     * 
     * @param e
     * @return
     */
    public static boolean CTRL(final MouseEvent e) {
        if ((e.stateMask | CTRL_CMD) == e.stateMask) {
            return true;
        }
        return false;
    }

    /**
     * is CTRL (COMMAND on Mac) pressed in the event
     * 
     * @param e
     * @return
     */
    public static boolean CTRL(final Event e) {
        if ((e.stateMask | CTRL_CMD) == e.stateMask) {
            return true;
        }
        return false;
    }

    /**
     * is the key events CARRIAGE RETURN or KEYPAD ENTER
     * 
     * @param e
     * @return
     */
    public static boolean CR(final KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            return true;
        }
        return false;
    }

    /**
     * is the key events CARRIAGE RETURN or KEYPAD ENTER
     * 
     * @param e
     * @return
     */
    public static boolean CR(final Event e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            return true;
        }
        return false;
    }

    /**
     * is the char a number ?
     * 
     * @param e
     * @return
     */
    public static boolean NUMBER(final KeyEvent e) {
        if (StringUtils.isNumeric(e.character)) {
            return true;
        }
        return false;
    }

    /**
     * is the key the ESC key
     * 
     * @param e
     * @return true if ESC key was pressed.
     */
    public static boolean ESC(final KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
            return true;
        }
        return false;
    }

    /**
     * is the key the ESC key
     * 
     * @param e
     * @return true if ESC key was pressed.
     */
    public static boolean ESC(final Event e) {
        if (e.keyCode == SWT.ESC) {
            return true;
        }
        return false;
    }

    /**
     * Does the mouse event happens when user left click. this method is safe on carbon and cocoa, not on other platform.
     * 
     * @param e
     * @return
     */
    public static boolean leftClick(final MouseEvent e) {
        if (OS_CARBON) {
            // The stateMask & COMMAND test accepts a bare click or a Command-click and nothing
            // else. A button-1 click with stateMask exactly CTRL_CMD passes both this and
            // rightClick, so a caller testing both decides by which it tests first.
            if (e.button == 1 && (e.stateMask & SWT.COMMAND) == e.stateMask) {
                return true;
            }
        } else {
            if (e.button == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does the mouse event happens when user right click. this method is safe on carbon and cocoa, not on other platform.
     * 
     * @param e
     * @return
     */
    public static boolean rightClick(final MouseEvent e) {
        if (OS_CARBON) {
            // The stateMask equality is exact, so a button-1 click with Command plus any other
            // modifier is not a right click here.
            if (e.button == 3 || (e.button == 1 && e.stateMask == CTRL_CMD)) {
                return true;
            }
        } else {
            if (e.button == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does the mouse event happens when user right click. this method is safe on carbon and cocoa, not on other platform.
     * 
     * @param e
     * @return
     */
    public static boolean rightClick(final Event e) {
        if (OS_CARBON) {
            if (e.button == 3 || (e.button == 1 && e.stateMask == CTRL_CMD)) {
                return true;
            }
        } else {
            if (e.button == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * return something to correct the fact that coordinate on MacOS are different
     * 
     * @return
     */
    public static int getAjustedPosition() {
        // Callers add this to computed coordinates: -2 where OS_CARBON is true, 0 elsewhere.
        return (OS_CARBON ? -2 : 0);
    }

    /**
     * Searches depth-first and stops at the first focused descendant.
     */
    public static boolean hasFocus(final Control control) {
        if (control == null) {
            throw new NullPointerException("control");
        }
        if (control.isFocusControl()) {
            return true;
        }
        if (control instanceof Composite) {
            boolean hasfocus = false;
            int i = 0;
            final Control[] children = ((Composite) control).getChildren();
            while (i < children.length && hasfocus == false) {
                hasfocus = hasFocus(children[i]);
                i++;
            }
            return hasfocus;
        }
        return false;
    }

    /**
     * @param part
     * @return true if the given part is the active part of the active workbench page
     */
    public static boolean hasFocus(final IWorkbenchPart part) {
        // A null part gives false, as does a missing workbench, window, page or active part.
        if (part != null) {
            final IWorkbench workbench = ControlsPlugin.getDefault().getWorkbench();
            if (workbench != null) {
                final IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
                if (activeWindow != null) {
                    final IWorkbenchPage activePage = activeWindow.getActivePage();
                    if (activePage != null) {
                        final IWorkbenchPart activePart = activePage.getActivePart();
                        if (activePart != null) {
                            return activePart.equals(part);
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean superForceFocus(final Control control) {
        System.out.println("UI.superForceFocus()");
        if (control == null) {
            throw new NullPointerException("control");
        }
        boolean focused = false;

        // setFocus is tried before forceFocus. Returns false only when both are refused.
        if (control.isFocusControl()) {
            System.out.println("control already has focus");
            return true;
        }

        // Try setFocus
        focused = control.setFocus();

        if (focused) {
            System.out.println("simple setFocus worked");
            return true;
        } else {
            // Try forceFocus
            focused = control.forceFocus();
            if (focused) {
                System.out.println("simple forceFocus worked");
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first focused control found depth-first, or null if none in the subtree has
     * focus.
     */
    public static Control getFocusedControl(final Composite parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (parent.isFocusControl()) {
            return parent;
        }
        Control focusedControl = null;
        final Control[] children = parent.getChildren();
        for (int i = 0; i < children.length && focusedControl == null; i++) {
            if (children[i].isFocusControl()) {
                focusedControl = children[i];
            } else {
                if (children[i] instanceof Composite) {
                    focusedControl = getFocusedControl((Composite) children[i]);
                }
            }
        }
        return focusedControl;
    }

    /**
     * Run in SWT thread the specified {@code runnable} to return a value and throw if needed.
     * 
     * @param <T>
     * @param runnable
     * @return
     * @throws Exception
     */
    public static <T> T runInSwtThread(final RunnableR<T> runnable) throws Exception {
        // On the UI thread the runnable runs inline and its exception propagates unchanged.
        // Otherwise the exception is stored and passed to throwOnException after syncExec returns.
        // Both paths log, so a caller that logs again logs twice.
        if (isCurrentThreadIsUIThread()) {
            try {
                return runnable.run();
            } catch (final Exception e) {
                logger.log(Level.SEVERE, "Error executing runnable", e);
                throw e;
            }
        }

        final DelegateException delegateException = new DelegateException();
        // A one-slot array carries the result out of the anonymous Runnable, which can only
        // capture final locals.
        final Object[] result = new Object[1];
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                try {
                    result[0] = runnable.run();
                } catch (final Exception e) {
                    logger.log(Level.SEVERE, "Error executing runnable", e);
                    delegateException.exception = e;
                }
            }
        });
        delegateException.throwOnException();
        // The unchecked cast trusts that runnable returned a T.
        return (T) result[0];
    }

    /**
     * get a standard {@link FormToolkit}. It is linked to the Parent {@link Composite} life.
     * 
     * @param parent
     * @return
     */
    public static FormToolkit createToolKit(final Composite parent) {
        final FormColors colors = new FormColors(parent.getDisplay());
        final Color white = ResourceGetter.getColor(255, 255, 255);
        final Color black = ResourceGetter.getColor(0, 0, 0);
        colors.setBackground(white);
        colors.setForeground(black);
        // Registers the gray under DISABLED_BACKGROUND_COLOR so toolkit users can look it up by
        // that key.
        colors.createColor(DISABLED_BACKGROUND_COLOR, 224, 224, 224);

        final FormToolkit t = new FormToolkit(colors);
        t.setBorderStyle(SWT.BORDER);
        parent.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                // The two colors and the toolkit live exactly as long as parent.
                ResourceGetter.dispose(white);
                ResourceGetter.dispose(black);
                t.dispose();
            }
        });
        return t;
    }

    /**
     * Center the target {@link Composite} on the base {@link Composite}.
     * 
     * @param target
     * @param base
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
            return;
        }

        final Point location = base.getLocation();
        final Point size = base.getSize();
        final Point targetSize = target.getSize();
        // Integer division. A base at (100, 50) sized 800x600 and a 200x100 target give (400,
        // 300). setLocation is relative to target's parent, so the result is right only when
        // target and base share a coordinate system.
        final int x = location.x + size.x / 2 - targetSize.x / 2;
        final int y = location.y + size.y / 2 - targetSize.y / 2;
        target.setLocation(x, y);
    }

    public static void packAsParentDialog(final Shell shell) {
        // The ternary lets a null shell reach the two-argument overload, so the error names
        // "shell" rather than failing here.
        packAsParentDialog(shell, shell == null ? null : shell.getParent());
    }

    public static void packAsParentDialog(final Shell shell, final Composite parent) {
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
        shell.pack(true);
        final Point size = shell.getSize();
        final Point parentSize = parent.getSize();
        // Uses 90% of the larger of the packed size and the parent size. Packed 400x300 in a
        // 1000x800 parent gives 900x720. A shell packed at 1000 wide in a 500-wide parent ends at
        // 900, below its packed width.
        final int w = (int) (Math.max(size.x, parentSize.x) * 0.9f);
        final int h = (int) (Math.max(size.y, parentSize.y) * 0.9f);
        shell.setSize(w, h);
    }

    /**
     * Link the specified {@link IObjectListener} with the life of widget.
     * 
     * @param listener
     * @param widget
     */
    public static void linkObjectListenerWithWidgetLife(final IObjectListener<?> listener, final Widget widget) {
        if (widget == null) {
            throw new NullPointerException("widget");
        }
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        widget.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                ObjectListenerManager.removeListener(listener);
            }
        });
    }

    /**
     * Link the specified {@link IPropertyListener} with the life of widget.
     * 
     * @param listener
     * @param widget
     */
    public static void linkPropertyListenerWithWidgetLife(final IPropertyListener listener, final Widget widget) {
        if (widget == null) {
            throw new NullPointerException("widget");
        }
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        widget.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                PropertyListenerManager.removeListener(listener);
            }
        });
    }

    /**
     * Create the scrolled version of the indicated composite. The created child should have the style of the returned
     * child.
     * 
     * @param parent
     * @param toolkit
     * @return
     */
    public static Composite createScrolledComposite(final Composite parent, final FormToolkit toolkit) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        if (toolkit == null) {
            throw new NullPointerException("toolkit");
        }
        final ScrolledForm form = toolkit.createScrolledForm(parent);
        form.getBody().setLayout(new FormLayout());
        form.setAlwaysShowScrollBars(false);
        form.getHorizontalBar().setVisible(false);

        final Composite compMain = new Composite(form.getBody(), 0);
        toolkit.adapt(compMain);
        final FormData data = new FormData();
        data.left = new FormAttachment(0);
        data.top = new FormAttachment(0);
        // Before the parent is laid out its width may be 0, giving -18 until the first resize.
        data.width = parent.getSize().x - 18;
        data.bottom = new FormAttachment(100);
        compMain.setLayoutData(data);
        // The listener is never removed and runs on every resize of parent. It re-shows the
        // vertical bar and re-applies the width.
        parent.addControlListener(new ControlAdapter() {

            @Override
            public void controlResized(ControlEvent e) {
                final FormData data = new FormData();
                data.left = new FormAttachment(0);
                data.top = new FormAttachment(0);

                form.getVerticalBar().setVisible(true);

                data.width = parent.getSize().x - 18;
                data.bottom = new FormAttachment(100);
                compMain.setLayoutData(data);
                compMain.layout(true);
            }
        });
        // Callers put content in this composite, not in the ScrolledForm.
        return compMain;
    }

    /**
     * for debug purpose.
     * 
     * @param e
     */
    public static void printEventType(final Event e) {
        switch (e.type) {
        case SWT.Selection:
            System.out.println("selection");
            break;
        case SWT.Modify:
            System.out.println("modify");
            break;
        default:
            break;
        }
    }

    /**
     * Wait for the given window to close. Stop dispatching events, when the window is not visible anymore.
     * 
     * @param shell
     */
    public static void waitForWindowToClose(final Shell shell) {
        if (shell == null) {
            throw new NullPointerException("shell");
        }
        if (shell.isDisposed()) {
            throw new IllegalArgumentException("shell is disposed");
        }
        final Display display = shell.getDisplay();
        // Must run on the UI thread; readAndDispatch throws from other threads. Merely hiding the
        // shell ends the loop, without disposing it.
        while (!shell.isDisposed() && shell.isVisible()) {
            if (!display.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        }
    }

    /**
     * Disable the given control for the given time in millisecond, it will re-enable itself if not disposed.
     * 
     * @param control
     * @param timeInMillisecond
     */
    public static void disableForXMillisecond(final Control control, final int timeInMillisecond) {
        control.setEnabled(false);
        int timeToWait = timeInMillisecond;

        // timerExec must be called on the UI thread. A negative time means the runnable never runs
        // and the control stays disabled.
        control.getDisplay().timerExec(timeToWait, new Runnable() {

            public void run() {
                if (!control.isDisposed()) {
                    control.setEnabled(true);
                }
            }
        });
    }

    /**
     * Disable the given action for the given time in millisecond, it will re-enable itself.
     * 
     * @param action
     * @param timeInMillisecond
     */
    public static void disableForXMillisecond(final IAction action, final long timeInMillisecond) {
        action.setEnabled(false);
        if (timeInMillisecond > Integer.MAX_VALUE) {
            logger.warning("timeInMillisecond " + timeInMillisecond + "is greater than Integer.MAX_VALUE. it will be truncated");
        }
        // The cast keeps only the low 32 bits, so 3,000,000,000 becomes -1,294,967,296. timerExec
        // does not run a runnable with a negative time, so the action stays disabled.
        int timeToWait = (int) timeInMillisecond;

        Display.getDefault().timerExec(timeToWait, new Runnable() {

            public void run() {
                action.setEnabled(true);
            }
        });
    }

    public static void decorateTreeWithAutoAdjustColumnWidthToContent(final Tree tree) {
        tree.addTreeListener(new TreeListener() {

            // SWT sends the expand and collapse events before the item changes state. Setting it
            // here lets itemWidth see the new state when it decides whether to measure children.
            public void treeExpanded(TreeEvent e) {
                ((TreeItem) e.item).setExpanded(true);
                autoAdjustColumnWidthToContent(tree);
            }

            public void treeCollapsed(TreeEvent e) {
                ((TreeItem) e.item).setExpanded(false);
                autoAdjustColumnWidthToContent(tree);
            }
        });
    }

    /**
     * adjust the width of {@link TreeColumn} of the specified {@link Tree} to fit the content of the TreeItems. This
     * will take into account any presence of image.
     * 
     * @param tree
     */
    public static void autoAdjustColumnWidthToContent(final Tree tree) {
        // Only top-level items are walked here; children count only through itemWidth while their
        // parent is expanded. With no items, the column widths stay as they are.
        final int linesCount = tree.getItemCount();
        if (linesCount > 0) {
            final GC gc = new GC(tree);

            final int columnCount = tree.getColumnCount();

            final int[] columnSizes = new int[columnCount];

            for (int i = 0; i < linesCount; i++) {
                final TreeItem item = tree.getItem(i);
                for (int j = 0; j < columnCount; j++) {

                    columnSizes[j] = Math.max(itemWidth(gc, item, j), columnSizes[j]);
                }
            }
            for (int i = 0; i < columnCount; i++) {
                final TreeColumn column = tree.getColumn(i);

                // The "minWidth" and "maxWidth" data must be Integer, or the cast throws
                // ClassCastException. Max is applied after min, so max wins when min is larger.
                final Integer w = (Integer) column.getData("minWidth");
                if (w != null) {
                    columnSizes[i] = Math.max(w.intValue(), columnSizes[i]);
                }
            }
            for (int i = 0; i < columnCount; i++) {
                final TreeColumn column = tree.getColumn(i);

                final Integer w = (Integer) column.getData("maxWidth");
                if (w != null) {
                    columnSizes[i] = Math.min(w.intValue(), columnSizes[i]);
                }
            }
            gc.dispose();

            // trees with check boxes get a wider compensation
            final int compensation = (containsStyle(SWT.CHECK, tree.getStyle()) ? 50 : 35);
            for (int i = 0; i < columnCount; i++) {
                tree.getColumn(i).setWidth(columnSizes[i] + compensation);
            }
        }

    }

    private static int itemWidth(final GC gc, final TreeItem item, final int column) {
        gc.setFont(item.getFont());
        final Point extent = gc.stringExtent(item.getText(column));
        final Image image = item.getImage(column);
        int w = extent.x;
        if (image != null) {
            w += image.getBounds().width;
        }
        if (item.getExpanded()) {
            final int itemCount = item.getItemCount();
            if (itemCount > 0) {
                for (final TreeItem item2 : item.getItems()) {
                    // Each nesting level adds 10. A grandchild measuring 80 counts as 90 for its
                    // parent and 100 for the top-level item.
                    w = Math.max(w, itemWidth(gc, item2, column) + 10);
                }
            }
        }
        return w;
    }

    /**
     * adjust the width of each column of the specified table based on its content, it will take into account the images
     * 
     * @param table
     */
    public static void autoAdjustColumnWidthToContent(final Table table) {
        final int linesCount = table.getItemCount();
        if (linesCount > 0) {
            final GC gc = new GC(table);
            final int columnCount = table.getColumnCount();
            final int[] columnSizes = new int[columnCount];

            for (int i = 0; i < linesCount; i++) {
                final TableItem item = table.getItem(i);
                for (int j = 0; j < columnCount; j++) {

                    columnSizes[j] = Math.max(itemWidth(gc, item, j), columnSizes[j]);
                }
            }
            for (int i = 0; i < columnCount; i++) {
                final TableColumn column = table.getColumn(i);

                final Integer w = (Integer) column.getData("minWidth");
                if (w != null) {
                    columnSizes[i] = Math.max(w.intValue(), columnSizes[i]);
                }
            }
            for (int i = 0; i < columnCount; i++) {
                final TableColumn column = table.getColumn(i);

                final Integer w = (Integer) column.getData("maxWidth");
                if (w != null) {
                    columnSizes[i] = Math.min(w.intValue(), columnSizes[i]);
                }
            }
            gc.dispose();

            for (int i = 0; i < columnCount; i++) {
                table.getColumn(i).setWidth(columnSizes[i]);
            }
        }
    }

    private static int itemWidth(final GC gc, final TableItem item, final int column) {
        gc.setFont(item.getFont());
        final Point extent = gc.stringExtent(item.getText(column));
        final Image image = item.getImage(column);
        int w = extent.x;
        if (image != null) {
            w += image.getBounds().width;
        }
        // The 15 padding is added before the clamp, so unlike the tree version, table widths never
        // exceed maxWidth.
        return w + 15;
    }

    /**
     * @return true if the current {@link Thread} is the UI Thread
     */
    public static boolean isCurrentThreadIsUIThread() {
        // Uses the current thread's Display if it has one, else the default Display. Returns false
        // only when both the thread reference and the thread id differ.
        final Thread thread = (Display.getCurrent() == null ? Display.getDefault() : Display.getCurrent()).getThread();
        if (thread != Thread.currentThread() && thread.getId() != Thread.currentThread().getId()) {
            return false;
        }
        return true;
    }

    /**
     * open the given {@link MessageDialog} in UI thread.
     * 
     * @param dialog
     * @return
     */
    public static int openDialogInUIThread(final MessageDialog dialog) {
        if (isCurrentThreadIsUIThread()) {
            // Blocks the calling thread until the dialog closes, on both paths.
            return dialog.open();
        }
        final int[] result = new int[1];
        Display.getDefault().syncExec(new Runnable() {

            public void run() {
                result[0] = dialog.open();
            }
        });
        return result[0];
    }

    /**
     * execute {@link Runnable} for the specified {@link Widget} periodically. If the {@link Widget#isDisposed()} method
     * return true, no more execution is performed. This uses a {@link Timer} which in turn calls
     * {@link Display#syncExec} or {@link Display#asyncExec} method.
     * 
     * @param delay
     *            the delay in millisecond before execution
     * @param period
     *            the period in millisecond between each execution
     * @param iteration
     *            the number of iteration to perform, -1 means infinite
     * @param async
     *            true if {@link Display#asyncExec} should be used, false will use {@link Display#syncExec}
     * @param widget
     *            the widget to verify for disposal state
     * @param runnable
     *            the code to run
     */
    public static void loopExecForWidget(final long delay, final long period, final int iteration, final boolean async, final Widget widget, final Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("runnable");
        }
        if (widget == null) {
            throw new NullPointerException("widget");
        }

        // count is raised before the disposal check and the stop test runs after every tick, so
        // any iteration other than -1 still gives at least one run: iteration 0 stops after the
        // first tick, and iteration 3 stops after the third.
        final TimerTask timerTask = new TimerTask() {

            int count = 0;

            @Override
            public void run() {
                count++;
                try {
                    if (widget.isDisposed()) {
                        cancel();
                    } else {
                        if (async) {
                            // The disposal check runs on the timer thread, so an asyncExec
                            // runnable can still run after the widget is disposed; the runnable
                            // must check disposal itself.
                            widget.getDisplay().asyncExec(runnable);
                        } else {
                            // syncExec blocks the one thread of loopExecTimer until the UI thread
                            // runs the runnable, which delays every other task scheduled on that
                            // timer.
                            widget.getDisplay().syncExec(runnable);
                        }
                    }
                } catch (final Exception e) {
                    // Exceptions are caught so the task is not lost; an exception escaping a
                    // java.util.Timer task ends the timer thread and every task on it.
                    logger.log(Level.WARNING, "Exception in loopExec", e);
                }
                if (iteration != -1 && count >= iteration) {
                    cancel();
                }
            }
        };
        // The dispose listener stops the task even between ticks, so no tick is queued after
        // disposal. It must be added on the UI thread, so this method is called there.
        widget.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                timerTask.cancel();
            }
        });
        // Timer.schedule with a period is fixed-delay: each run is timed from the actual start of
        // the previous one. It throws IllegalArgumentException for a negative delay or a period of
        // zero or less.
        loopExecTimer.schedule(timerTask, delay, period);

    }

    public static Object genericExecuteCommand(final AbstractUIPlugin plugin, final String commandId) throws Exception {
        // A null commandId is only logged here; nothing is thrown, and the null reaches
        // executeCommand.
        if (commandId == null) {
            final NullPointerException e = new NullPointerException("commandId");
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
        }
        final IHandlerService service = (IHandlerService) plugin.getWorkbench().getService(IHandlerService.class);
        try {
            return service.executeCommand(commandId, null);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
            throw e;
        }
    }

    public static Object genericExecuteCommand(final AbstractUIPlugin plugin, final String commandId, final IPair<String, String>... parameters) throws Exception {
        if (commandId == null) {
            final NullPointerException e = new NullPointerException("commandId");
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
        }
        final IHandlerService service = (IHandlerService) plugin.getWorkbench().getService(IHandlerService.class);
        final ICommandService commandService = (ICommandService) plugin.getWorkbench().getService(ICommandService.class);

        try {
            // A varargs call with no pairs passes an empty array, not null, so the parameterized
            // path runs with zero parameters. The plain path runs only for an explicit null.
            if (parameters != null) {
                final Command command = commandService.getCommand(commandId);
                final Parameterization[] params = new Parameterization[parameters.length];
                for (int j = 0; j < parameters.length; j++) {
                    // getFirst is the parameter id and getSecond is its value.
                    final IParameter param = command.getParameter(parameters[j].getFirst());
                    params[j] = new Parameterization(param, parameters[j].getSecond());
                }
                final ParameterizedCommand parmCommand = new ParameterizedCommand(command, params);

                return service.executeCommand(parmCommand, null);
            }
            return service.executeCommand(commandId, null);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Failed to execute " + commandId, e);
            throw e;
        }
    }

    /**
     * Open a ColorDialog with the given defaultColor as a seed.
     * 
     * @param shell
     * @param defaultColor
     * @return
     */
    public static RGB openColorDialog(final Shell shell, final RGB defaultColor) {
        if (defaultColor == null) {
            throw new NullPointerException("defaultColor");
        }
        final ColorDialog cd = new ColorDialog(shell);
        cd.setText(CHOIX_DES_COULEURS);
        cd.setRGB(defaultColor);

        // ColorDialog.open returns null when the user cancels.
        return cd.open();
    }

    /**
     * utility to get the current workbench {@link Shell} or, if none, the first workbench shell or null if there is no
     * workbench window.
     * 
     * @return
     */
    public static Shell getWorkbenchShell() {
        // PlatformUI.getWorkbench throws IllegalStateException if no workbench is running.
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        Shell shell = null;
        if (activeWorkbenchWindow != null) {
            shell = activeWorkbenchWindow.getShell();
        } else {
            if (workbench.getWorkbenchWindowCount() > 0) {
                shell = workbench.getWorkbenchWindows()[0].getShell();
            }
        }
        if (shell == null) {
            // The stack trace is logged so a null result can be traced to its caller.
            logger.log(Level.SEVERE, "no workbench shell found \n" + Log.getPrintedStackTrace());
        }
        return shell;
    }

    /**
     * new FormData with top, left, right, bottom {@link FormAttachment} to 0, 0, 100, 100 respectively
     * 
     * @return a FormData with 4 FormAttachment
     */
    public static FormData newFillFormData() {
        final FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);
        return data;
    }

    /**
     * adapt recursively a widget and its children to use the provided toolkit
     * 
     * @param c
     * @param toolkit
     */
    public static void adaptRecursive(final Composite c, final FormToolkit toolkit) {
        // Only Composites are passed to adapt; leaf controls such as labels or buttons are not
        // adapted.
        toolkit.adapt(c);
        for (final Control control : c.getChildren()) {
            if (control instanceof Composite) {
                adaptRecursive((Composite) control, toolkit);
            }
        }

    }

}
