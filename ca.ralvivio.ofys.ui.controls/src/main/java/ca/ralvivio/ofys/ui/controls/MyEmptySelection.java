/*
 * An IStructuredSelection that is always empty: it reports size zero and no first element, and it
 * iterates and converts from a shared immutable empty list.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public final class MyEmptySelection<E> implements IStructuredSelection
{
    private List<E> selection = Collections.<E>emptyList();

    @Override
    public boolean isEmpty()
    {
        return true;
    }

    @Override
    public Object getFirstElement()
    {
        return null;
    }

    @Override
    public Iterator<E> iterator()
    {
        return selection.iterator();
    }

    @Override
    public int size()
    {
        return 0;
    }

    @Override
    public Object[] toArray()
    {
        return selection.toArray();
    }

    @Override
    public List<E> toList()
    {
        // Returns a new mutable ArrayList on each call, so callers can change it without touching
        // the shared empty list.
        return new ArrayList<E>(this.selection);
    }
}
