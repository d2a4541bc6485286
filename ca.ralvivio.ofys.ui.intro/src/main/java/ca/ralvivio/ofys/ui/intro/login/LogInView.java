/*
 * Eclipse view for the login screen. It stacks a loading panel and an embedded browser in one
 * parent and shows whichever matches the application's ready state. Page script can call
 * JavaScript functions on the browser, one to open a link in the workbench's external browser and
 * one to ask whether a global session exists. updateView picks the top control and loads
 * login.html once the app is ready; it runs at creation and again from an appReady callback posted
 * to the SWT thread. refreshFont reloads the page and refreshes fonts in the main composite.
 */
package ca.ralvivio.ofys.ui.intro.login;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.VisibilityWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.forms.widgets.FormToolkit;

public final class LogInView extends BaseView implements IRefreshFont {

    private static final Logger logger = Logger.getLogger(LogInView.class.getName());
    /**
     * The ID of the view as specified by the extension.
     */

    public static final String ID = "ca.ralvivio.ofys.ui.intro.login.LogInView";

    /**
     * Renders login.html and also serves as loadedComposite, the stack child shown once the app is
     * ready.
     */
    private Browser newsBrowser;

    /**
     * Registered at the end of createMyPartControl; on appReady it refreshes the view.
     */
    private GlobalInstancesAdapter globalInstancesListener;
    private StackLayout stackLayout;
    private FormToolkit toolkit;
    private Composite loadingComposite;
    private Composite loadedComposite;

    /**
     * Kept so updateView can relayout after switching the stack's top control.
     */
    private Composite parent;
    
    public LogInView() {
        super();
    }
    @Override
    public void setFocus() {
    }

    @Override
    public void createMyPartControl(Composite parent) {
        // The loading panel and browser must both be children of this parent, because the
        // StackLayout set below only switches among that composite's own children.
        this.parent = parent;
        toolkit = UI.createToolKit(parent);
        loadingComposite = createLoadingComposite(parent, toolkit);
        
        newsBrowser = new Browser(parent, SWT.NONE);
        
        // Exposes open_java to page script. The first argument is cast to String and opened in the
        // workbench's external browser, or in a browser created with id loginView if none is
        // returned. A non-string argument, a malformed URL or an open failure is logged, and
        // script always receives null.
        new BrowserFunction(newsBrowser, "open_java") {
            @Override
            public Object function(Object[] arguments) {
                String href = null;
                try {
                    href = (String)arguments[0];
                    IWebBrowser browser =  PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                    if (browser == null) {
                        browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("loginView");
                    }
                    URL url = new URL(href);
                    browser.openURL(url);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to open url " + href, e);
                }
                return null;
            }
        };

        loadedComposite = newsBrowser;
        
        new BrowserFunction(newsBrowser, "open_java") {
            @Override
            public Object function(Object[] arguments) {
                String href = null;
                try {
                    href = (String)arguments[0];
                    IWebBrowser browser =  PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
                    if (browser == null) {
                        browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("loginView");
                    }
                    URL url = new URL(href);
                    browser.openURL(url);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Failed to open url " + href, e);
                }
                return null;
            }
        };
        
        // Returns true to script only when GlobalInstances holds a non-null session at the moment
        // of the call; the answer is not cached.
        new BrowserFunction(newsBrowser, "isLoggedIn") {
            @Override
            public Object function(Object[] arguments) {
                if (Application.get().getGlobalInstances().getSession() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        // Registers this view with ResourceGetter as its IRefreshFont listener.
        ResourceGetter.addListener(this);
        
        stackLayout = new StackLayout();
        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;
        parent.setLayout(stackLayout);
        
        // Called once directly so a view created after the app is already ready shows the page
        // without waiting for an appReady event.
        updateView();
        
        globalInstancesListener = new GlobalInstancesAdapter() {
            @Override
            public void appReady() {
                // updateView touches widgets, so it is posted to the SWT thread rather than run on
                // whatever thread delivers appReady.
                UI.runInSwtThread(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }
        };
        Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
    }
    /**
     * Same opening logic as the open_java function, except that any failure, including a null or
     * malformed href, is dropped without logging.
     */
    private static void openUrl(String href) {
        try {
            IWebBrowser browser =  PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
            if (browser == null) {
                browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("loginView");
            }
            URL url = new URL(href);
            browser.openURL(url);
        } catch (Exception e) {
        }
    }
    /**
     * Handles popup windows for a browser. A new-window request gets a fresh Browser on the given
     * composite. Showing that window first opens its URL through openUrl, then places, sizes and
     * opens the shell. Hide requests hide the shell, and close requests close it.
     */
    private static Browser addWindowOpenListenersBrowser(final Composite composite, Browser browser) {
        browser.addOpenWindowListener(e -> e.browser = new Browser(composite, SWT.NONE));
        browser.addVisibilityWindowListener(
                new VisibilityWindowListener() {
                  public void hide(WindowEvent e) {
                      Browser browser = (Browser)e.widget;
                      Shell shell = browser.getShell();
                      shell.setVisible(false);
                  }
                  public void show(WindowEvent e) {
                    Browser browser = (Browser)e.widget;
                    openUrl(browser.getUrl());
                    Shell shell = browser.getShell();
                    if (e.location != null) shell.setLocation(e.location);
                    if (e.size != null) {
                      Point size = e.size;
                      shell.setSize(shell.computeSize(size.x, size.y));
                    }
                    shell.open();
                  }
                });
        browser.addCloseWindowListener(e -> {
            Browser browser1 = (Browser)e.widget;
            Shell shell = browser1.getShell();
            shell.close();
        });
        return browser;
    }
    
    /**
     * The ready state picks the top control. login.html is loaded only on the ready path, so the
     * loading panel never starts a page load. layout(true) is needed for StackLayout to display
     * the newly chosen top control.
     */
    private void updateView() {
        if (Application.get().getGlobalInstances().isAppReady()) {
            newsBrowser.setUrl(HtmlBrowserTools.getUrl("/login.html", null));
            stackLayout.topControl = loadedComposite;
        } else {
            stackLayout.topControl = loadingComposite;
        }
        parent.layout(true);
    }
    @Override
    public void refreshFont() {
        
        // The page is reloaded rather than refreshed through SWT fonts. The disposed checks let
        // this listener fire safely after the view's widgets are gone.
        if (newsBrowser != null && !newsBrowser.isDisposed()) {
            newsBrowser.setUrl(HtmlBrowserTools.getUrl("/login.html", null));
        }

        // The main composite gets a font refresh and a deep relayout so changed text sizes resize
        // the controls.
        Composite composite = getCompMain();
        if (composite != null && !composite.isDisposed()) {
            FontAwareComposite.refreshFont(composite);
            composite.layout(true, true);
        }

    }
    
    /**
     * Places the loading label 30 pixels above the vertical middle at full width. A 100-pixel
     * indeterminate progress bar sits below it, centered by setting its left edge to 50% minus 50
     * pixels.
     */
    private FontAwareComposite createLoadingComposite(Composite parent, FormToolkit toolkit) {
        FontAwareComposite main = new FontAwareComposite(parent, toolkit.getBorderStyle());
        if (toolkit != null) {
            toolkit.adapt(main);
        }
        
        MyLabel lblLoading = new MyLabel(main, Messages.getString("CHARGEMENT"), SWT.CENTER, toolkit);
        lblLoading.setFont(2, 1);
        ProgressBar progressBar = new ProgressBar(main, SWT.INDETERMINATE | SWT.SMOOTH);
        
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        FormData data = new FormData();
        data.top = new FormAttachment(50, -30);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblLoading.setLayoutData(data);
        data = new FormData();
        data.top = new FormAttachment(lblLoading.getControl());
        data.left = new FormAttachment(50, -50);
        data.width = 100;

        progressBar.setLayoutData(data);
        main.setLayout(layout);
        return main;
    }
}
