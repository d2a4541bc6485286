/*
 * Lists, under a user's task node, the incomplete tasks that user sent, capped at 25 by the
 * criteria. The constructor shows a loading placeholder and then starts an asynchronous load. When
 * tasks arrive, getListResponse rebuilds the children from the superclass entries plus one
 * completed-tasks child. Local refreshes also reach the parent node.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;

public class ListUserSentTaskElement
        extends AbstractListTaskElement
        implements IPastilleInfo {

    private ListUserTaskElement userParent;

    public ListUserSentTaskElement(
            final ListUserTaskElement parent,
            final XBaseUser user) {
        super(parent, new XTaskCriteria()
                .setFromUser(user.getId())
                .setCompleted(false)
                .setLimit(25));

        // Kept with its specific type so that refreshLocal can call the parent's own refresh.
        userParent = parent;

        // The placeholder children are set before the load starts, so the node has something to
        // show while the load runs.
        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText() {
        return Messages.getString("ENVOYEE", new String[0]);
    }

    @Override
    protected List<ITreeElements> getListLoading() {
        final ArrayList<ITreeElements> list = new ArrayList<>();
        list.add(new LoadingElement(this));
        list.add(new ListCompletedTaskElement(this, getCriteria()));

        return list;
    }

    @Override
    protected List<ITreeElements> getListResponse(final List<XTask> tasks) {
        final ArrayList<ITreeElements> list = new ArrayList<>();
        list.addAll(super.getListResponse(tasks));

        // An existing completed-tasks child is reused so that it keeps its state across reloads;
        // it is created only when none exists yet.
        ITreeElements listCompleted = getByClass(getChilds(), ListCompletedTaskElement.class);
        if (listCompleted == null) {
            listCompleted = new ListCompletedTaskElement(this, getCriteria());
        }
        list.add(listCompleted);

        return list;
    }

    @Override
    public void refreshLocal() {
        super.refreshLocal();
        userParent.refreshLocal();
    }
}
