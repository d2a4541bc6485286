/*
 * Base tree node that lists the tasks matching one XTaskCriteria, loads them from the server and
 * keeps them current from update notifications. loadListAsync shows a loading placeholder and asks
 * TaskAccessorClient for the tasks. loadListResponse sorts the result, keeps it in tasks and
 * rebuilds the child nodes, which subclasses shape through getListLoading, getListResponse and
 * newTaskElement. The notification listener edits tasks in place and calls refreshLocal, while
 * forceRefresh reloads from the server only when forceRefreshEnabled is set. The pastille shows
 * the task count and turns red for urgent or overdue tasks.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.notification.IConsumerListener;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskPriority;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElementsPastille;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.menu.DossierPlugin;
import ca.ralvivio.ofys.ui.menu.treeelements.CallbackElement;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;
import ca.ralvivio.ofys.ui.task.data.client.dataaccess.TaskAccessorClient;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public abstract class AbstractListTaskElement extends CallbackElement implements ITreeElementsPastille, ITreeElements, IFontProvider
{
    private static final Logger logger = Logger.getLogger(AbstractListTaskElement.class.getName());

    private XTaskCriteria criteria;
    /**
     * Null until the first response; a copy-on-write list, so the pastille check can iterate while
     * notifications replace, add or remove entries.
     */
    private CopyOnWriteArrayList<XTask> tasks;
    private final IConsumerListener consumerListener;
    /**
     * False by default, so forced refreshes are ignored until setForceRefreshEnabled(true) is
     * called.
     */
    private boolean forceRefreshEnabled;

    public AbstractListTaskElement(ITreeElements parent, XTaskCriteria criteria)
    {
        super(parent);
        this.criteria = criteria;

        // Registered with the global notification system at the end of the constructor, so updates
        // can arrive before the first list has loaded.
        consumerListener = new IConsumerListener()
        {
            @Override
            public void handleOther(Notification notification)
            {
            }

            @Override
            public synchronized void handle(DataObjectUpdatedNotification notification)
            {
                try
                {
                    _handle(criteria, notification);
                }
                catch (Exception e)
                {
                    logger.log(Level.SEVERE, "Error in AbstractListTaskElement.handle", e);
                }
            }

            private void _handle(XTaskCriteria criteria, DataObjectUpdatedNotification notification)
            {
                if (notification.getObject() instanceof XTask)
                {
                    XTask task = (XTask) notification.getObject();

                    // Tasks are matched by id. A task that now fits the criteria replaces its old
                    // entry or is appended, and one that no longer fits is removed. Only a
                    // non-matching task that was never in the list skips the refresh, and while
                    // tasks is still null every task update triggers one.
                    boolean needRefresh = true;
                    if (tasks != null)
                    {
                        XTask c;

                        int index = -1;
                        for (int i = 0; i < tasks.size(); i++)
                        {
                            c = tasks.get(i);
                            if (c.getId().equals(task.getId()))
                            {
                                index = i;
                                break;
                            }
                        }

                        boolean evaluate = criteria.evaluate(task);
                        if (evaluate)
                        {
                            if (index != -1)
                                tasks.set(index, task);
                            else
                                tasks.add(task);
                        }
                        else
                        {
                            if (index == -1)
                                needRefresh = false;
                            else
                                tasks.remove(index);
                        }
                    }

                    if (needRefresh)
                        refreshLocal();
                }
            }

            @Override
            public void forceRefresh()
            {
                try
                {
                    refresh();
                }
                catch (Exception e)
                {
                    logger.log(Level.SEVERE, "Error in AbstractListTaskElement.forceRefresh", e);
                }
            }
        };
        Application.get().getGlobalInstances().getNotificationSystem().addListener(consumerListener);
    }

    public XTaskCriteria getCriteria()
    {
        return criteria;
    }

    public void initAsLoading()
    {
        setText(getBaseText() + getLoadingTextFlag());
    }

    protected abstract String getBaseText();

    public void loadListAsync()
    {
        // Children become the loading placeholder first, so the tree shows progress while the
        // lookup runs.
        this.setChilds(getListLoading());
        try
        {
            XSession session = Application.get().getGlobalInstances().getSession();

            if (session != null)
            {
                // Callback id 1 carries the list request; with no session, that callback is
                // answered with null at once instead of calling the server.
                TaskAccessorClient.getInstance().findTask(criteria, getCallback(1), session);
            }
            else
                getCallback(1).response(null);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, "Failed to find task for " + criteria, e);
            // Failures, including a missing server connection, load a null response for id 1, as
            // when there is no session.
            loadResponse(1, null);
        }
    }

    protected List<ITreeElements> getListLoading()
    {
        List<ITreeElements> list = new ArrayList<ITreeElements>();
        list.add(new LoadingElement(this));
        return list;
    }

    public void loadCountAsync()
    {
    }

    public void loadCountResponse(Object response)
    {
    }

    /**
     * Removes the loading flag from the label, then replaces tasks, the children and
     * childrenNumber together from one sorted copy. A null response gives an empty list and a
     * count of 0.
     */
    public void loadListResponse(Object response)
    {
        setText(getBaseText());
        List<XTask> list = response == null ? new ArrayList<XTask>(0) : new ArrayList<XTask>((List<XTask>) response);
        // Descending by XTask's natural ordering. Sorting a copy leaves the passed list untouched,
        // even when refreshLocal passes tasks itself.
        Collections.sort(list, Collections.reverseOrder());

        this.tasks = new CopyOnWriteArrayList<>(list);

        List<ITreeElements> listChild = getListResponse(list);
        this.setChilds(listChild);

        this.childrenNumber = list.size();
    }

    protected List<ITreeElements> getListResponse(List<XTask> list)
    {
        List<ITreeElements> listChild = new ArrayList<>(list == null ? 0 : list.size() + 1);

        if (list != null)
        {
            for (XTask e : list)
            {
                listChild.add(newTaskElement(e));
            }
        }

        return listChild;
    }

    protected TaskElement newTaskElement(XTask task)
    {
        // A task that names a patient id must arrive with its patient object set; subclasses that
        // know the patient fill it in before calling this.
        if (task.getIdPatient() != null && task.getPatient() == null)
            throw new RuntimeException("task patient field is not set");

        return new TaskElement(this, task);
    }

    /**
     * Rebuilds the children from the list in memory without a server call, then asks DossierPlugin
     * to refresh this node in the SWT thread.
     */
    public void refreshLocal()
    {
        loadListResponse(tasks);
        DossierPlugin.getDefault().refreshTreeInSwtThread(this);
    }

    public Image getImage()
    {
        return ResourceGetter.getImage("images/date-task-icon16.png");
    }

    @Override
    public boolean hasChildren()
    {
        return true;
    }

    /**
     * Reloads from the server only when forced refresh has been enabled; otherwise forceRefresh
     * notifications leave the node as it is.
     */
    protected void refresh()
    {
        if (forceRefreshEnabled)
        {
            initAsLoading();
            loadListAsync();
        }
    }

    @Override
    public int getChildrenNumberForPastille()
    {
        // childrenNumber is set by loadListResponse to the number of loaded tasks.
        return childrenNumber;
    }

    @Override
    public Color getPastilleColor()
    {
        if (needRedPastilleColor())
            return ResourceGetter.getColor(ResourceGetter.RED_WARNING_COLOR);
        else
            return ResourceGetter.getColor(ResourceGetter.GREEN_WARNING_COLOR);
    }

    /**
     * Red when any task has HAUT priority or a due time before now; for example, a task due at
     * 1000 with now at 2000 turns it red. Returns false before the first load.
     */
    protected boolean needRedPastilleColor()
    {
        if (tasks == null)
            return false;

        long now = DateUtil.now();
        for (XTask e : tasks)
        {
            if (e.getPriority() == XTaskPriority.HAUT)
                return true;

            if (e.getDueDatetime() != null && e.getDueDatetime() < now)
                return true;
        }
        return false;
    }

    @Override
    public Font getFont(Object element)
    {
        return ResourceGetter.getFontNormal();
    }

    @Override
    public int hashCode()
    {
        // Built from the criteria hash and the concrete class name, so two elements of the same
        // subclass whose criteria hash alike give the same value; a null criteria uses a fixed
        // string's hash instead.
        return new String(
            (criteria == null ? Integer.valueOf("XTaskCriteriaNull".hashCode()) : String.valueOf(criteria.hashCode())) + this.getClass().getName())
                .hashCode();
    }

    @Override
    public boolean equals(Object toCompare)
    {
        if (toCompare == null)
            return false;

        // Equality is decided by hashCode alone, so elements of the same class with equally hashed
        // criteria count as equal.
        if (this.hashCode() == toCompare.hashCode())
            return true;

        return false;
    }

    @Override
    public XImageDecorator getDecorators()
    {
        return XImageDecorator.NULL_DECORATORS;
    }

    public boolean isForceRefreshEnabled()
    {
        return forceRefreshEnabled;
    }

    public void setForceRefreshEnabled(boolean forceRefreshEnabled)
    {
        this.forceRefreshEnabled = forceRefreshEnabled;
    }

}
