/*
 * Acts as the bundle activator and as the static home for controls-wide helpers. On start it picks
 * a real or null template accessor, creates and publishes the shared PreferencesSettings, and
 * registers a session listener that resets the key prefix and city-index ordering on each session
 * change. Stop saves the settings, clears the published instance and unregisters the listener, so
 * start must come before stop. The static helpers find a workbench page, build a generic error
 * panel, apply contribution extensions, hold the replaceable status handler and ask the user for a
 * file path while remembering its folder.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.callback.JustLogStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.template.NullTemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.template.TemplateAccessorClient;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.library.LibPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.util.MiscUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ControlsPlugin extends AbstractUIPlugin {
    private static final Logger logger = Logger.getLogger(ControlsPlugin.class.getName());
    public static class SETTING {
        public final static int NB_RESULT_BY_PAGE = 25;
    };

    //The shared instance.
    private static ControlsPlugin plugin;

    /**
     * Starts as a JustLogStatusHandler, and the setter rejects null, so getDefaultStatusHandler
     * never returns null.
     */
    private static IStatusHandler statusHandler = new JustLogStatusHandler();
    /**
     * Created in start and saved in stop; it is null before start runs, so getSettings and
     * askFolder depend on the plugin having started.
     */
    private PreferencesSettings settings;
    /**
     * Kept so that stop removes the exact listener instance that start registered.
     */
    private GlobalInstancesAdapter sessionListener;

    /**
     * The constructor.
     */
    public ControlsPlugin() {
        // Each construction overwrites the static instance returned by getDefault, and it stays
        // set after stop.
        plugin = this;
    }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        // The superclass is started first here and stopped last in stop, bracketing this plugin's
        // own setup and teardown.
        super.start(context);
        
        configureTemplateService();
        
        settings = new PreferencesSettings(".settings", "root");
        // Published so that other code can reach these same settings through PreferencesSettings.
        PreferencesSettings.setInstance(settings);
        sessionListener = new GlobalInstancesAdapter() {
            public void sessionChanged() {
                // On each session change the key prefix is reset from the new session, and the
                // city-index ordering is chosen again for that session's client.
                settings.setKeyPrefix(settings.getClientCodeUserNamePrefixFromSession());
                
                configureCityIndex();
            }
        };
        Application.get().getGlobalInstances().addGlobalInstancesListener(sessionListener);
    }

    private void configureTemplateService() {
        try {
            // A real TemplateAccessorClient is installed only when template connection info
            // exists; otherwise, or when anything here throws, a NullTemplateAccessorClient is
            // installed, so an instance is always set.
            if (Application.get().getGlobalInstances().getTemplateConnectionInfo() != null) {
                TemplateAccessorClient.setInstance(new TemplateAccessorClient());
            } else {
                TemplateAccessorClient.setInstance(new NullTemplateAccessorClient());
            }
        } catch (Exception e) {
            TemplateAccessorClient.setInstance(new NullTemplateAccessorClient());
            // The failure is logged as a warning and start continues.
            logger.log(Level.WARNING, "Failed to instanciate TemplateAccessorClient", e);
        }
    }

    protected void configureCityIndex() {
        // Chooses between the two orderings from the isNBClient flag of the current global
        // instances.
        if (Application.get().getGlobalInstances().isNBClient())
            LibPlugin.getDefault().getCityIndex().setNBOrdering();
        else
            LibPlugin.getDefault().getCityIndex().setQCOrdering();
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        // Settings are saved before the published instance is cleared and before the listener is
        // removed.
        settings.save();
        PreferencesSettings.setInstance(null);
        Application.get().getGlobalInstances().removeGlobalInstancesListener(sessionListener);
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     */
    public static ControlsPlugin getDefault() {
        return plugin;
    }

    /**
     * This allow to change the default action for Unchecked Exception It should be set
     * the very beggining, not during a session.
     */
    public static void setDefaultStatusHandler(IStatusHandler statusHandler) {
        if (statusHandler == null) {
            throw new NullPointerException("statusHandler");
        }
        ControlsPlugin.statusHandler = statusHandler;
    }

    /**
     * @see ControlsPlugin#setDefaultStatusHandler(IStatusHandler)
     */
    public static IStatusHandler getDefaultStatusHandler() {
        return statusHandler;
    }

    public static IWorkbenchPage getActivePage() {
        // Tries each source in turn: BaseView's page, the active window's active page, the first
        // window's active page, and finally that window's first page; the result can be null when
        // no workbench window is open.
        IWorkbenchPage page = BaseView.getPage();
        if (page == null) {
            IWorkbench win = PlatformUI.getWorkbench();
            if ((win != null) && (win.getActiveWorkbenchWindow() != null) && (win.getActiveWorkbenchWindow().getActivePage() != null)) {
                page = win.getActiveWorkbenchWindow().getActivePage();
            }
            if ((page == null) && (win != null) && (win.getWorkbenchWindowCount() > 0)) {
                IWorkbenchWindow wwin = win.getWorkbenchWindows()[0];
                page = wwin.getActivePage();
                if (page == null) {
                    page = win.getWorkbenchWindows()[0].getPages()[0];
                }
            }
        }
        
        return page;
    }
    
    public static Control newUnexpectedExceptionControl(Composite parent) {
        // The error icon is obtained through ResourceGetter and handed back to it when the parent
        // is disposed, so it lives as long as the parent does.
        final Image image = ResourceGetter.getSystemImage(SWT.ICON_ERROR);
        parent.addDisposeListener(new DisposeListener() {
            
            @Override
            public void widgetDisposed(DisposeEvent e) {
                ResourceGetter.dispose(image);
            }
        });
        Composite comp = new Composite(parent, SWT.NONE);
        // Uses 10-pixel margins on every side and 10 pixels of spacing between attached children.
        FormLayout layout = new FormLayout();
        layout.marginBottom = 10;
        layout.marginRight = 10;
        layout.marginLeft = 10;
        layout.marginTop = 10;
        layout.spacing = 10;
        comp.setLayout(layout);

        Label imageLabel = new Label(comp, SWT.NONE);
        // Matching the label's background makes the transparent pixels of the icon blend with the
        // label.
        image.setBackground(imageLabel.getBackground());
        imageLabel.setImage(image);
        
        Label label = new Label(comp, SWT.WRAP);
        label.setText(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"));

        GridData data = new GridData(SWT.BEGINNING, SWT.CENTER, false, true);
        label.setLayoutData(data);
        FormData label_fdata = new FormData();
        label_fdata.top = new FormAttachment(0);
        label_fdata.left = new FormAttachment(0);
        // The icon label is pinned to the top-left corner and sized exactly to the image bounds.
        label_fdata.width = image.getBounds().width;
        label_fdata.height = image.getBounds().height;
        imageLabel.setLayoutData(label_fdata);

        label_fdata = new FormData();
        label_fdata.top = new FormAttachment(0);
        // The message label sits to the right of the icon, separated by the 10-pixel layout
        // spacing, and wraps its text.
        label_fdata.left = new FormAttachment(imageLabel);
        label.setLayoutData(label_fdata);

        return comp;
    }

    /**
     * Fills the manager with the contribution extensions registered for the given targetId.
     */    
    public static void fillWithContributionManagerExtensions(IContributionManager manager, String targetId) {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Every element of the contribution extension point is visited, but only those whose
        // targetId attribute matches the given one are instantiated.
        IConfigurationElement[] config = registry.getConfigurationElementsFor("ca.ralvivio.ofys.ui.controls.contribution");
        for (IConfigurationElement e : config) {
        	String elementTargetId = e.getAttribute("targetId");
            try {
                if (MiscUtil.areObjectsEquals(targetId, elementTargetId)) {
                    // A CoreException from instantiating the class is logged, and the loop moves
                    // on to the next element.
                    final Object c = e.createExecutableExtension("class");
                    if (c instanceof IContributionManagerExtension) {
                        IContributionManagerExtension extension = (IContributionManagerExtension) c;
                        extension.contribute(manager);
                    } else {
                    	// This RuntimeException is not caught by the CoreException handler, so it
                    	// leaves the method and later elements are skipped.
                    	throw new RuntimeException("ca.ralvivio.ofys.ui.controls.contribution menu class must be instanceof IContributionManagerExtension " + c);
                    }
                }
            } catch (CoreException ex) {
                logger.log(Level.WARNING, "Failed to load contribution " + e.getAttribute("id") + " extension for targetId " + targetId, ex);
            }
        }
	}

    /**
     * @return the settings
     */
    public IDialogSettings3 getSettings() {
        return settings;
    }

    /**
     * @param defaultDirKey settings key holding the last chosen folder
     */
    public static File askFolder(final Shell parent, final String defaultDirKey, final String[] filterExt) {
        // The stored folder is read before the dialog opens; a null value makes the dialog start
        // in LibPlugin.OFYS_HOME instead.
        final String defaultDir = ControlsPlugin.getDefault().getSettings().get(defaultDirKey);
        
        String filename = null;
        
        // The one-element array lets the UI-thread block hand the chosen path back, since the
        // anonymous Runnable can only capture final locals.
        final String[] info = new String[1];
        // syncExec runs the dialog on the UI thread and waits for it, so info[0] is set before it
        // is read below.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                FileDialog fd = new FileDialog(parent, SWT.SAVE);
                fd.setText("Save");
                
                if (defaultDir != null) {
                    fd.setFilterPath(defaultDir);
                } else {
                    fd.setFilterPath(LibPlugin.OFYS_HOME);
                }
                if (filterExt != null) {
                    fd.setFilterExtensions(filterExt);
                }
                info[0] = fd.open();
                
                // The folder is remembered only when a path was chosen and it differs from the
                // stored one; cancelling leaves the setting unchanged.
                if (info[0] != null && !fd.getFilterPath().equals(defaultDir)) {
                    ControlsPlugin.getDefault().getSettings().put(defaultDirKey, fd.getFilterPath());
                }
            }
        });
        filename = info[0];
        
        // A null result from the dialog means the user cancelled, and it is returned as null
        // rather than as a File.
        if (filename == null) {
            return null;
        }        
        return new File(filename);
    }
}
