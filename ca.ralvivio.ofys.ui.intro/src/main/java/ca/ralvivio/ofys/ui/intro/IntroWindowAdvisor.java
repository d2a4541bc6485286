/*
 * Configures the application's main workbench window and carries its geometry across sessions. The
 * workbench calls preWindowOpen first, which loads saved state into windowState and sets the
 * initial size and bars. postWindowCreate then starts PerspectiveManager and moves the shell to
 * the saved location. postWindowOpen wires the Cocoa application menu and a display-wide filter
 * that reactivates parent shells, and preWindowShellClose writes location, size and font increment
 * back. windowState is shared by these steps and stays null when its constructor throws, in which
 * case no location is restored and nothing is saved.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.ui.controls.statusbar.StatusBarManager;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.preferences.ViewPreferencesAction;

public class IntroWindowAdvisor extends WorkbenchWindowAdvisor {
    private static final Logger logger = Logger.getLogger(IntroWindowAdvisor.class.getName());
    /**
     * Kept so preWindowOpen can configure the window; it is the same object passed to the
     * superclass constructor.
     */
    private IWorkbenchWindowConfigurer configurer;
    /**
     * Saved window geometry and font increment, set in preWindowOpen and read in postWindowCreate
     * and preWindowShellClose; null if its constructor threw.
     */
    private WindowStateDialogSettings windowState;

    public IntroWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        super(configurer);
        this.configurer = configurer;
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        return new IntroActionBarAdvisor(configurer);
    }

    public void postWindowClose() {
        logger.fine("postWindowClose");
        super.postWindowClose();
    }

    public void postWindowCreate() {
        logger.fine("poSstWindowCreate");
        // Run at this point because the PerspectiveManager constructor reads the first workbench
        // window, which exists once the window has been created.
        PerspectiveManager.initialize();
        super.postWindowCreate();
        Shell shell = getWindowConfigurer().getWindow().getShell();
        // Only the location is applied here; the saved size was already given as the initial size
        // in preWindowOpen.
        if (windowState != null) {
            shell.setLocation(windowState.getLocation());
        }
        Image icon = ResourceGetter.getImage("images/icon.ico");
        shell.setImage(icon);
    }

    public void postWindowOpen() {
        Display display = PlatformUI.getWorkbench().getDisplay();

        // The application-menu hooks are installed only on the Cocoa SWT port; other platforms go
        // straight to the shell filters.
        if(org.eclipse.jface.util.Util.isCocoa()){
            display.getMenuBar();

            MyCocoaUiEnhancer cocoa= new MyCocoaUiEnhancer("Ofys");

            // "Quitter"
            Listener quitListener= new Listener(){
                public void handleEvent(Event event) {
                    System.out.println("would quit");
                }
            };

            IAction about= new Action("À propos de Ofys..."){
                public void run() {
                    // Uses the handler service of the first workbench window; if the command fails
                    // the exception is logged at SEVERE and the menu item does nothing more.
                    final IWorkbenchWindow w= PlatformUI.getWorkbench().getWorkbenchWindows()[0];
                    IHandlerService service= w.getService(IHandlerService.class);
                    try {
                        service.executeCommand("ca.ralvivio.ofys.ui.intro.commands.aboutCommand", null);
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "Failed to run ca.ralvivio.ofys.ui.intro.commands.aboutCommand", e);
                    }
                };
            };


            // Set IAction as listeners `Preferences' and `About' menu items.
            ViewPreferencesAction pref= new ViewPreferencesAction(){
                public void openViewPreferencesDialog() {
                    System.out.println("Devrait ouvrir l'editeur des preferences...");
                }
            };
            cocoa.hookApplicationMenu(display, quitListener, about, pref);
        }



        // Without a window manager (Xvfb) nothing makes a window active again when the dialog or
        // popup over it closes: SWT then has no active shell and drops the workbench keys (Ctrl+S,
        // F5, Ctrl+P). The parent of a closed shell is made active again.
        final Listener reactivateParent = new Listener() {
            public void handleEvent(Event event) {
                if (event.widget instanceof Shell && ((Shell) event.widget).getParent() instanceof Shell) {
                    final Shell shell = (Shell) event.widget;
                    final Shell parent = (Shell) shell.getParent();
                    // The check is deferred with asyncExec so it runs after the deactivate or
                    // dispose event has been handled, when the child's disposed and visible state
                    // and the display's active shell reflect the outcome.
                    display.asyncExec(() -> {
                        // All conditions must hold: the child is gone or hidden, the parent is
                        // still usable, and no other shell is active, so a dialog that merely lost
                        // focus to another shell is left alone.
                        if ((shell.isDisposed() || !shell.isVisible()) && !parent.isDisposed() && parent.isVisible() && display.getActiveShell() == null) {
                            parent.forceActive();
                        }
                    });
                }
            }
        };
        // Display filters see these events from every widget in the application, not just this
        // window; the listener ignores everything except shells whose parent is a shell.
        display.addFilter(SWT.Deactivate, reactivateParent);
        display.addFilter(SWT.Dispose, reactivateParent);

        super.postWindowOpen();
    }

    public void postWindowRestore() throws WorkbenchException {
        super.postWindowRestore();
    }

    public void preWindowOpen() {
        try {
            // Any failure while reading the saved state, including applying the font increment,
            // falls back to a 1024 by 768 window.
            windowState = new WindowStateDialogSettings(PlatformUI.getWorkbench().getDisplay());
            ResourceGetter.setFontSizeIncrement(windowState.getFontSize());
            configurer.setInitialSize(windowState.getSize());
        } catch (Exception e) {
            configurer.setInitialSize(new Point(1024, 768));
        }
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
        configurer.setShowProgressIndicator(true);
        configurer.setShowMenuBar(true);
        configurer.setShowPerspectiveBar(false);
        StatusBarManager.init(configurer);
        super.preWindowOpen();
    }

    public boolean preWindowShellClose() {
        // Geometry is taken from the display's active shell at the moment of closing; with no
        // active shell, or no loaded state, nothing is saved.
        final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        if (shell != null && windowState != null) {
            windowState.setLocation(shell.getLocation());
            windowState.setSize(shell.getSize());
            windowState.setFontSize(ResourceGetter.getFontSizeIncrement());
            windowState.save();
        }
        return super.preWindowShellClose();
    }
}
