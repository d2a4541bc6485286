/*
 * Wraps a list of editable items so they can be treated as one editable object. valid and
 * validQuestion run the matching check on every item and gather the results into one MultiStatus.
 * Dirty state comes from the list, and clone replaces the list with its own clone. The container
 * has no identity of its own: getId returns null and setId ignores its argument.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;

import java.util.List;

/**
 * Class that it's only a container
 *
 * @param <T> extension et type of item
 */
public final class XCommonContainer<T extends IMinimalEditableDataObject> extends EditableDataObject {

    private static final long serialVersionUID = 1L;

    /**
     * Created at field initialization, so both constructors start with an empty, non-null list.
     */
    private IEditableDataObjectList<T> objects = new EditableDataObjectList<>();

    public XCommonContainer()
    {

    }

    public XCommonContainer(final List<? extends T> c)
    {
        // Items are appended in the given list's order.
        objects.addAll(c);
    }

    public IEditableDataObjectList<T> getObjects()
    {
        return objects;
    }

    @Override
    public IStatus valid()
    {
        final MultiStatus status = new MultiStatus();
        // An empty list yields a MultiStatus with nothing added; each item's status is added in
        // list order.
        for(IMinimalEditableDataObject o: getObjects())
        {
            status.add(o.valid());
        }
        return status;
    }

    @Override
    public IStatus validQuestion()
    {
        final MultiStatus status = new MultiStatus();
        for(IMinimalEditableDataObject o: getObjects())
        {
            status.add(o.validQuestion());
        }
        return status;
    }

    @Override
    public boolean isDirty()
    {
        return objects.isDirty();
    }

    @Override
    public XCommonContainer<T> clone()
    {
        XCommonContainer<T> c = (XCommonContainer<T>) super.clone();
        // Without this, the clone would hold the same list reference that super.clone() carried
        // over.
        c.objects = (IEditableDataObjectList<T>) objects.clone();
        return c;
    }

    @Override
    public Integer getId()
    {
        // Always null, since the container is not a stored entity.
        return null;
    }

    @Override
    public void setId(Integer id)
    {

    }
}
