/*
 * Builds, on each toString call, the string forms of a collection's elements separated by sep,
 * with none after the last; an empty collection gives "".
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import java.util.Collection;
import java.util.Iterator;

class JoinList {

    private final String sep;
    private final Collection<?> c;

    public JoinList(String sep, Collection<?> c) {
        this.sep = sep;
        // Keeps a reference, not a copy, so later changes to the collection appear in the next
        // toString.
        this.c = c;
    }

    @Override
    public String toString() {
        String s = ""; //$NON-NLS-1$
        Iterator<?> i = c.iterator();
        while (i.hasNext()) {
            Object e = i.next();
            s += e;
            if (i.hasNext()) {
                s += sep;
            }
        }
        return s;
    }
}
