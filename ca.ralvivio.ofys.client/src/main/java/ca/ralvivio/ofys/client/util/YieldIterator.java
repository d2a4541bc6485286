/*
 * Iterator driven by yield: each hasNext call pulls and stores one element, next returns it, and
 * null ends iteration.
 */
package ca.ralvivio.ofys.client.util;

import java.util.Iterator;

public abstract class YieldIterator<T> implements Iterator<T>
{
    private T next;

    protected abstract T yield();

    @Override
    public boolean hasNext()
    {
        this.next = this.yield();
        return this.next!=null;
    }

    @Override
    public T next()
    {
        return this.next;
    }
}
