/*
 * Lists a group's open tasks and keeps a completed-tasks sub-node as the last child, both while
 * loading and after the response arrives.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.menu.treeelements.LoadingElement;

import java.util.ArrayList;
import java.util.List;

public class ListGroupTaskElement extends AbstractListTaskElement
{
    private XPersonGroup group;

    public ListGroupTaskElement(ITreeElements parent, XPersonGroup group)
    {
        super(parent, new XTaskCriteria().setToGroup(group.getId()).setCompleted(false));
        // Assigned before initAsLoading, because getBaseText reads the group name.
        this.group = group;

        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText()
    {
        return Messages.getString("GROUPE", new String[] {}) + " " + group.getName();
    }

    @Override
    protected List<ITreeElements> getListLoading()
    {
        List<ITreeElements> list = new ArrayList<ITreeElements>();
        list.add(new LoadingElement(this));
        // Each load creates a completed-tasks node here, and that node loads its own list at once.
        list.add(new ListCompletedTaskElement(this, getCriteria()));
        return list;
    }

    @Override
    protected List<ITreeElements> getListResponse(List<XTask> responseList)
    {
        List<ITreeElements> list = new ArrayList<ITreeElements>();
        list.addAll(super.getListResponse(responseList));

        // Reuses the completed node already among the children, normally the one added while
        // loading, so the completed list is not built and fetched again on every response. A new
        // one is made only when none is found.
        ITreeElements listCompleted = getByClass(this.getChilds(), ListCompletedTaskElement.class);
        if (listCompleted == null)
            listCompleted = new ListCompletedTaskElement(this, getCriteria());
        list.add(listCompleted);

        return list;
    }

}
