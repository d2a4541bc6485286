/*
 * Lists open tasks that have no assignee, with a fixed label and a pastille colour that never
 * changes.
 */
package ca.ralvivio.ofys.ui.task.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.graphics.Color;

public class ListNonAssignedTaskElement extends AbstractListTaskElement implements IPastilleInfo
{
    /**
     * Resolved once when the class loads, so every instance shares the same text.
     */
    private static final String TACHES_NON_ASSIGNEES = Messages.getString("TACHES_NON_ASSIGNEES", new String[] {});

    public ListNonAssignedTaskElement(ITreeElements parent)
    {
        super(parent, new XTaskCriteria().setCompleted(false).setUnassigned(true));

        initAsLoading();
        loadListAsync();
    }

    @Override
    protected String getBaseText()
    {
        return TACHES_NON_ASSIGNEES;
    }

    @Override
    public Color getPastilleColor()
    {
        // Always white, whatever the tasks; needRedPastilleColor also returns false, so neither
        // urgent nor overdue tasks change the colour.
        return ResourceGetter.getColor(0xFF, 0xFF, 0xFF);
    }

    @Override
    protected boolean needRedPastilleColor()
    {
        return false;
    }

}
