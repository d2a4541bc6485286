/*
 * Tracks and switches the main window's perspective through one lazily created instance.
 * initialize must run before any method that calls getInstance, which otherwise throws
 * IllegalStateException. open closes the current perspective's editors and the perspective itself,
 * then shows the requested one and records it. A perspective listener keeps that record in step
 * when the workbench activates a perspective by other means. The last perspective is stored per
 * user in a dialog-settings file and read back from it.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.library.RunnableR;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.library.log.LogUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

/**
 * PerspectiveManager for the main window of Ofys Client
 *
 */
public final class PerspectiveManager {

    /**
     * Available perspective to lead user
     *
     */
    public static enum Perspective {
        /**
         * Each constant holds the workbench perspective id it maps to; from performs the reverse
         * lookup.
         */
        LOG_IN_PERSPECTIVE("ca.ralvivio.ofys.ui.intro.login.LoginPerspective"),
        APPOINTMENT_PERSPECTIVE("ca.ralvivio.ofys.ui.appointment.AppointmentPerspective"),
        ENCOUNTER_PERSPECTIVE("ca.ralvivio.ofys.ui.menu.EncounterPerspective"),
        OFYS_PERSPECTIVE("ca.ralvivio.ofys.ui.menu.DossierPerspective"),
        SCAN_PERSPECTIVE("ca.ralvivio.ofys.ui.menu.ScanPerspective"),
        PREFERENCES_PERSPECTIVE("ca.ralvivio.ofys.ui.preferences.AdminPerspective"),
        NEW_UI_PERSPECTIVE("ca.ralvivio.ofys.ui.menu.NewUiPerspective");

        public final String id;

        private Perspective(String id) {
            this.id = id;
        }

        /**
         * Linear search over the constants; an unknown id, or null, throws
         * IllegalArgumentException, which retrieveLastPerspectiveFromFile catches to reset the
         * stored section but which propagates out of the activation listener.
         */
        public static Perspective from(String id)  {
            for (Perspective p : values()) {
                if (p.id.equals(id)) {
                    return p;
                }
            }
            throw new IllegalArgumentException("no Perspective correspond to id " + id);
        }
    }

    private static final Logger logger = Logger.getLogger(PerspectiveManager.class.getName());

    private static final String configFilename = ".loginPerspective.xml";
    private static final String lastCurrentPerspectiveSection = "lastCurrentPerspective";
    private static PerspectiveManager instance = null;

    /**
     * Set by initialize and never cleared; getInstance checks it before creating the instance.
     */
    private static boolean initialized = false;

    /**
     * Current perspective as an enum and as a workbench descriptor; both are null after closeAll
     * or when the constructor could not read the active page.
     */
    private Perspective currentPerspective;
    private IPerspectiveDescriptor currentPerspectiveDescriptor;

    /**
     * Creates the instance on the first call after initialize; before that every call throws,
     * including calls made through the public static methods.
     */
    private static PerspectiveManager getInstance() {
        if (!initialized) {
            throw new IllegalStateException("PerspectiveManager is not initialized");
        }

        if (instance == null) {
            instance = new PerspectiveManager();
        }

        return instance;
    }

    public static void initialize() {
        initialized = true;
        // Creates the instance at once so its perspective listener is registered from the start.
        getInstance();
    }

    private PerspectiveManager() {
        try {
            // The enum starts as LOG_IN_PERSPECTIVE whatever the page shows; any exception, such
            // as no active window, leaves both fields null.
            currentPerspective = getInitialPerspective();
            currentPerspectiveDescriptor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
        } catch (Exception e) {
            currentPerspective = null;
            currentPerspectiveDescriptor = null;
        }

        // Outside the try: with no workbench window this index throws and construction fails.
        IWorkbenchWindow w = PlatformUI.getWorkbench().getWorkbenchWindows()[0];

        w.addPerspectiveListener(new IPerspectiveListener() {
            @Override
            public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
                logger.log(Level.FINE, LogUtil.format(".perspectiveActivated", new String[] {"page", "perspective"}, new Object[] {page.getLabel(), perspective.getId()}));
                // A perspective id not listed in Perspective makes from throw here.
                currentPerspective = Perspective.from(perspective.getId());
                currentPerspectiveDescriptor = perspective;
            }

            @Override
            public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
                Log.log(logger, ".perspectiveChanged", new String[] {"page", "perspective", "changeId"}, new Object[] {page, perspective, changeId});
            }
        });
    }

    /**
     * Open the login perspective.
     *
     * @return opening has been successful.
     */
    public static boolean openLoginPerspective(boolean force) {
        // Here fallbackToLogin has no effect: when login is already current, shouldOpen is false
        // and the fallback branch also excludes login, so false is returned.
        return open(Perspective.LOG_IN_PERSPECTIVE, true, force);
    }

    /**
     * Wraps the static open in a RunnableR, passes it to UI.runInSwtThread and returns the Boolean
     * that call yields.
     */
    public static boolean openInSwtThread(final Perspective perspective, final boolean fallbackToLogin, final boolean force) throws Exception {
        return UI.runInSwtThread(
                new RunnableR<Boolean>() {
                    public Boolean run() {
                        return PerspectiveManager.open(perspective, fallbackToLogin, force);
                    }
                });
    }

    /**
     * Worked cases: with OFYS current, open(SCAN, ...) closes OFYS and shows SCAN; open(OFYS,
     * true, ...) skips the first branch and, since OFYS is not login, closes it and shows login;
     * with login current and requested, neither branch runs. False also comes back when
     * closeCurrent fails.
     */
    public static boolean open(Perspective perspective, boolean fallbackToLogin, boolean force) {
        if (perspective == null) {
            throw new IllegalArgumentException("perspective to open cant be null");
        }

        PerspectiveManager i = getInstance();

        if (i.shouldOpen(perspective)) {
            if (i.closeCurrent(force)) {
                return i.open(perspective);
            }
        } else if (fallbackToLogin && (i.currentPerspective != Perspective.LOG_IN_PERSPECTIVE) && i.closeCurrent(force)) {
            return i.open(Perspective.LOG_IN_PERSPECTIVE);
        }
        return false;
    }

    /**
     * Decides if it makes sense or not to open the wanted perspective.
     *
     * @param perspective wanted perspective to open
     *
     * @return true if the wanted perspective is different from the current one.
     */
    private boolean shouldOpen(Perspective perspective) {
        // The OR never changes a true value, so the result reduces to perspective !=
        // currentPerspective, login included.
        boolean should = true;
        should = should || perspective == Perspective.LOG_IN_PERSPECTIVE;
        should =  should && (perspective != currentPerspective);

        return should;
    }

    /**
     * Close the current perspective.
     *
     * @param force - true means close the editors without prompting the user to save. False means prompt the user.
     *
     * @return false if the editors could not all be closed, true otherwise
     */
    private boolean closeCurrent(boolean force) {
        boolean closed = true;

        // With no recorded descriptor or no active page nothing is closed and true is returned.
        if (currentPerspectiveDescriptor != null) {
            IWorkbench win = PlatformUI.getWorkbench();
            IWorkbenchPage page = win.getActiveWorkbenchWindow() == null ? null : win.getActiveWorkbenchWindow().getActivePage();


            if (page != null) {
                // When force is false closeAllEditors prompts to save and returns false if the
                // user cancels, which leaves the perspective open and makes open return false.
                boolean allClosed = page.closeAllEditors(!force);
                closed = allClosed;
                if (allClosed) {
                    try {
                        // A failure here is only printed; the method still reports true because
                        // the editors were closed.
                        page.closePerspective(currentPerspectiveDescriptor, true, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return closed;
    }

    public static boolean closeAll(boolean force) {
        boolean closed = true;
        // The recorded state is cleared before any page closes, even when some editors then refuse
        // to close.
        getInstance().currentPerspective = null;
        getInstance().currentPerspectiveDescriptor = null;

        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (activeWorkbenchWindow != null) {
            IWorkbenchPage[] pages = activeWorkbenchWindow.getPages();
            for (IWorkbenchPage page : pages) {
                // Every page is tried even after one fails; only pages whose editors all closed
                // are closed, and any failure makes the result false.
                boolean allClosed = page.closeAllEditors(!force);
                closed = closed && allClosed;
                if (allClosed) {
                    page.close();
                }
            }
        }

        return closed;
    }

    private boolean open(Perspective perspective) {
        IWorkbench win = PlatformUI.getWorkbench();

        try {
            win.showPerspective(perspective.id, win.getActiveWorkbenchWindow());
            // On WorkbenchException neither field changes and false is returned.
            currentPerspective = perspective;
            currentPerspectiveDescriptor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
            return true;
        } catch (WorkbenchException e) {
            logger.log(Level.SEVERE, "Failed to open perspective " + String.valueOf(perspective), e);
        }
        return false;
    }

    /**
     * Write down the last current perspective in a dialog setting file.
     */
    public static void storeCurrentPerspectiveToFile() {
        // Nothing is written until a perspective has been recorded, and nothing when there is no
        // session or user.
        if (getInstance().currentPerspective != null) {
            MyDialogSettings ds = new MyDialogSettings(configFilename, lastCurrentPerspectiveSection);

            String key = getKey();
            if (key != null) {
                ds.put(key, getInstance().currentPerspective.id);
                ds.save();
            } else  {
                logger.log(Level.INFO, "Failed to store current persepective as session or user is null");
            }
        }
    }

    /**
     * Open the perspective stored in a dialog setting file.
     *
     * @return true if the perspective has been opened.
     */
    public static boolean openLastPerspectiveFromFile() {
        // Falls back to login and prompts before closing unsaved editors, since force is false.
        return open(retrieveLastPerspectiveFromFile(), true, false);
    }

    /**
     * Retrieved the perspective stored in a dialog setting file.
     *
     * @return the last perspective
     */
    public static Perspective retrieveLastPerspectiveFromFile() {
        // Called only for its check that initialize has run.
        getInstance();

        String key = getKey();
        if (key != null) {
            // The anonymous settings put OFYS_PERSPECTIVE under this user's key as their default
            // value.
            MyDialogSettings ds = new MyDialogSettings(configFilename, lastCurrentPerspectiveSection) {
                public void setDefaultValues() {
                    put(key, Perspective.OFYS_PERSPECTIVE.id);
                }
            };

            // If the stored id matches no constant, the whole section, holding every user's entry,
            // is removed and saved, and login is returned.
            try {
                return Perspective.from(ds.get(key));
            } catch (IllegalArgumentException e) {
                ds.removeSection(lastCurrentPerspectiveSection);
                ds.save();
            }
        } else  {
            logger.log(Level.INFO, "Failed to retrieve last persepective as session or user is null");
        }

        return Perspective.LOG_IN_PERSPECTIVE;
    }

    private static String getKey() {
        String key = null;

        XSession session = Application.get().getGlobalInstances().getSession();

        if (session != null && session.getUser() != null) {
            // One entry per user hash: a user whose hashCode is 42 is stored under PER42, and a
            // negative hash gives a key such as PER-7.
            key = "PER" + String.valueOf(session.getUser().hashCode());
        }
        return key;
    }

    /**
     * Get the current perspective.
     *
     * @return the current perspective.
     */
    public static Perspective getCurrentPerspective() {
        return getInstance().currentPerspective;
    }


    public static String getCurrentPerspectiveName() {
        // Reads the first page of the first window directly, so it does not depend on initialize.
        return IntroPlugin.getDefault().getWorkbench().getWorkbenchWindows()[0].getPages()[0].getPerspective().getLabel();
    }

    /**
     * Always LOG_IN_PERSPECTIVE; the constructor uses it as the starting value.
     */
    public static Perspective getInitialPerspective() {
        return Perspective.LOG_IN_PERSPECTIVE;
    }
}
