/*
 * Runs the task UI bundle as an Eclipse plug-in, keeps a shared instance for static access, and
 * holds a small, short-lived cache of server responses keyed by a hash string. The constructor
 * builds the cache and a global-instances listener that empties it. start publishes the instance
 * and registers that listener, and stop undoes both and drops the cache, after which add does
 * nothing and getCached returns null. getCurrentMessageLink builds a message link from the patient
 * context of the active workbench part, the active editor or the current patient.
 */
package ca.ralvivio.ofys.ui.task;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.MessageLink;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TaskPlugin extends AbstractUIPlugin
{
    public static Logger logger = Logger.getLogger("ca.ralvivio.ofys.ui.task");

    // The plug-in ID
    public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.task";

    // The shared instance
    private static TaskPlugin plugin;
    /**
     * Responses by hash string; set to null in stop, which is why add and getCached test it before
     * each use.
     */
    private Cache<String, ReturnObject> cache;

    private GlobalInstancesAdapter globalInstancesListener;

    public TaskPlugin()
    {
        // Holds at most 20 entries, each dropped 15 seconds after it is written; soft values also
        // let the garbage collector reclaim responses under memory pressure.
        cache = Caffeine.newBuilder().maximumSize(20).expireAfterWrite(15, TimeUnit.SECONDS).softValues().build();

        // Cached responses belong to one session, so a session change or a logout empties the
        // whole cache.
        this.globalInstancesListener = new GlobalInstancesAdapter()
        {
            @Override
            public void sessionChanged()
            {
                cache.invalidateAll();
            }

            @Override
            public void logout()
            {
                cache.invalidateAll();
            }
        };
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        plugin = this;

        Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);

        System.err.println("TaskPlugin started");
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        // Cleared first so getDefault returns null from the start of shutdown onward.
        plugin = null;
        Application.get().getGlobalInstances().removeGlobalInstancesListener(globalInstancesListener);

        if (cache != null) {
            cache.invalidateAll();
            cache = null;
        }

        super.stop(context);
        System.err.println("TaskPlugin stopped");
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static TaskPlugin getDefault()
    {
        return plugin;
    }

    public void add(String hash, ReturnObject response) throws Exception
    {
        if (cache != null) {
            cache.put(hash, response);
        }
    }

    public ReturnObject getCached(String hash) throws Exception
    {
        if (cache != null) {
            return cache.getIfPresent(hash);
        }
        return null;
    }

    /**
     * Looks at the active page of the active window. The active part is used if it is
     * IPatientRelated, otherwise the active editor if it is. With no window, no page, no
     * patient-related part or a null link from it, the method builds a PATIENT link for the
     * current patient, and it returns null when there is no current patient either.
     */
    public MessageLink getCurrentMessageLink()
    {
        MessageLink ml = null;
        IWorkbenchWindow window = getWorkbench().getActiveWorkbenchWindow();
        if (window != null)
        {
            IWorkbenchPage page = window.getActivePage();
            if (page != null)
            {
                Object o = null;
                if (page.getActivePart() instanceof IPatientRelated)
                    o = page.getActivePart();
                else if (page.getActiveEditor() instanceof IPatientRelated)
                    o = page.getActiveEditor();
                if (o != null)
                    ml = ((IPatientRelated) o).getMessageLink();
            }
        }

        if (ml == null)
        {
            // Fall back to the current patient
            XPatient currentPatient = PersonUiPlugin.getDefault().getCurrentPatient();
            if (currentPatient != null)
                ml = new MessageLink(currentPatient, LINK_TYPE.PATIENT, currentPatient.getId());
        }

        return ml;
    }
}
