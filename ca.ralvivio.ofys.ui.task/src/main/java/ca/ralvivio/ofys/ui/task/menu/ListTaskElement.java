/*
 * Lists the tasks that match caller-supplied criteria under a caller-supplied label, and starts
 * loading at once.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;

public class ListTaskElement extends AbstractListTaskElement
{
    private String baseText;

    public ListTaskElement(ITreeElements parent, XTaskCriteria criteria, String baseText)
    {
        // Works on a copy, so later changes to the caller's criteria do not affect this node.
        super(parent, criteria.clone());
        this.baseText = baseText;

        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText()
    {
        return baseText;
    }

}
