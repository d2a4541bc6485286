/*
 * Lists completed tasks for a copy of the given criteria, at most 25 of them, and starts loading
 * as soon as it is built.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public class ListCompletedTaskElement extends AbstractListTaskElement
{
    public ListCompletedTaskElement(ITreeElements parent, XTaskCriteria criteria)
    {
        // Cloning first leaves the caller's criteria unchanged.
        super(parent, criteria.clone().setCompleted(true).setLimit(25));

        initAndLoad();
    }

    /**
     * Kept apart from the constructor so a subclass can postpone loading until its own fields are
     * set.
     */
    protected void initAndLoad()
    {
        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText()
    {
        return Messages.getString("COMPLETEES", new String[] {});
    }

    @Override
    public int getChildrenNumberForPastille()
    {
        return -1;
    }

}
