/*
 * Negation node: prints "" with no children, otherwise "not (" with the children joined by " and "
 * then ")". Without a clone override its clone is typed as Group.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import java.util.List;

public final class NotGroup extends Group {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        List<Group> list = items();
        if (list.isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        return "not (" + new JoinList(" and ", items()).toString() + ")"; //$NON-NLS-1$ //NON-NLS-1$
    }

    @Override
    public Group add(Group g) {
        items().add(g);
        return g;
    }
}
