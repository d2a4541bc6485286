/*
 * An IStructuredSelection that is always empty, backed by an immutable empty list.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public final class MyEmptySelection<E> implements IStructuredSelection
{
    private final List<E> selection = Collections.emptyList();

    public boolean isEmpty()
    {
        return true;
    }

    public Object getFirstElement()
    {
        return null;
    }

    public Iterator<E> iterator()
    {
        return selection.iterator();
    }

    public int size()
    {
        return 0;
    }

    public Object[] toArray()
    {
        return selection.toArray();
    }

    public List<E> toList()
    {
        // Returns a new modifiable ArrayList on each call, so callers may change it.
        return new ArrayList<E>(selection);
    }    
}
