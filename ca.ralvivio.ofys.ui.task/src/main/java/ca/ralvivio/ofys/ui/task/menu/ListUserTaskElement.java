/*
 * Root task node for one user. It shows the incomplete tasks assigned to that user, then fixed
 * sub-nodes: completed tasks, tasks the user sent, one node per active person group that contains
 * the user, and unassigned tasks. The constructor shows loading children and then loads
 * asynchronously. Each response rebuilds the child list and reuses existing sub-nodes, found by
 * class. The pastille count and the red colour combine this node's own values with those of its
 * group nodes.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ListUserTaskElement
        extends AbstractListTaskElement {

    /**
     * These labels are resolved once when the class loads, not each time a label is built.
     */
    private static final String TACHES = Messages.getString("TACHES", new String[0]);
    private static final String POUR = Messages.getString("POUR", new String[0]);

    private XBaseUser user;

    public ListUserTaskElement(final ITreeElements parent, final XBaseUser user) {
        super(parent, new XTaskCriteria()
                .setToUser(user.getId())
                .setCompleted(false));

        this.user = user;
        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText() {
        // The label is TACHES alone when there is no session user or when the node belongs to the
        // session user. For any other user it is TACHES, then POUR, then that user's name.
        String user = "";

        final XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null && session.getUser() != null) {
            final int id = session.getUser().getId();
            if (id != this.user.getId()) {
                user = " " + POUR + " " + this.user.getPersonNameOrTextOrEmpty();
            }
        }

        return TACHES + user;
    }

    @Override
    protected List<ITreeElements> getListLoading() {
        final ArrayList<ITreeElements> list = new ArrayList<>();
        list.add(new LoadingElement(this));
        list.add(new ListCompletedTaskElement(this, getCriteria()));
        list.add(new ListUserSentTaskElement(this, user));

        List<XPersonGroup> groups = Application.get()
                .getPersonPluginController()
                .getActivePersonGroups()
                .collect(Collectors.toList());
        Collections.sort(groups);
        // Groups are taken in their natural sort order. A group whose persons list is null is
        // skipped, and membership is tested with the user's idPerson, not the user id.
        for (final XPersonGroup group : groups) {
            if (group.getPersons() != null) {
                if (group.getPersons().contains(user.idPerson)) {
                    list.add(new ListGroupTaskElement(this, group));
                }
            }
        }

        list.add(new ListNonAssignedTaskElement(this));

        return list;
    }

    @Override
    protected List<ITreeElements> getListResponse(final List<XTask> tasks) {
        final ArrayList<ITreeElements> list = new ArrayList<>();
        list.addAll(super.getListResponse(tasks));

        // Each fixed sub-node is reused when it is already a child, so it keeps its own loaded
        // state when this node reloads.
        ITreeElements listCompleted = getByClass(getChilds(), ListCompletedTaskElement.class);
        if (listCompleted == null) {
            listCompleted = new ListCompletedTaskElement(this, getCriteria());
        }
        list.add(listCompleted);

        ITreeElements listUserSent = getByClass(getChilds(), ListUserSentTaskElement.class);
        if (listUserSent == null) {
            listUserSent = new ListUserSentTaskElement(this, user);
        }
        list.add(listUserSent);

        // If any group node already exists, all of them are reused as they are and no new groups
        // are picked up. Groups are recomputed, as in getListLoading, only when none exist.
        final List<ITreeElements> groupElements = findByClass(getChilds(), ListGroupTaskElement.class);
        if (groupElements.isEmpty()) {
            List<XPersonGroup> groups = Application.get()
                    .getPersonPluginController()
                    .getActivePersonGroups()
                    .collect(Collectors.toList());
            Collections.sort(groups);
            for (final XPersonGroup group : groups) {
                if (group.getPersons() != null) {
                    if (group.getPersons().contains(user.idPerson)) {
                        list.add(new ListGroupTaskElement(this, group));
                    }
                }
            }
        } else {
            list.addAll(groupElements);
        }

        ITreeElements listNonAssigned = getByClass(getChilds(), ListNonAssignedTaskElement.class);
        if (listNonAssigned == null) {
            list.add(new ListNonAssignedTaskElement(this));
        } else {
            list.add(listNonAssigned);
        }

        return list;
    }

    @Override
    public int getChildrenNumberForPastille() {
        // Negative counts are treated as zero. For example, an own count of 3 with group counts of
        // -1 and 2 gives 3 + 0 + 2 = 5. A total of zero is returned as -1.
        int sum = Math.max(super.getChildrenNumberForPastille(), 0);

        for (final ITreeElements c : getChilds()) {
            if (c instanceof ListGroupTaskElement) {
                sum += Math.max(c.getChildrenNumberForPastille(), 0);
            }
        }

        return sum > 0 ? sum : -1;
    }

    @Override
    protected boolean needRedPastilleColor() {
        boolean needRedPastilleColor = super.needRedPastilleColor();

        if (!needRedPastilleColor) {
            final List<ITreeElements> list = getChilds();
            // The loop stops at the first group child that needs red. Only group children are
            // checked, so the other sub-nodes never turn this node red.
            for (int i = 0; i < list.size() && !needRedPastilleColor; i++) {
                final ITreeElements c = list.get(i);
                if (c instanceof ListGroupTaskElement) {
                    needRedPastilleColor = ((ListGroupTaskElement) c).needRedPastilleColor();
                }
            }
        }

        return needRedPastilleColor;
    }
}
