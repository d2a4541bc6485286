/*
 * Conjunction node of a search tree: it prints its children joined by " and " inside parentheses,
 * and its clone deep-copies the children through Group.clone.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

public final class AndGroup extends Group {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "(" + new JoinList(" and ", items()).toString() + ")"; //NON-NLS-1$
    }

    @Override
    public Group add(Group g) {
        // Returns the added child, not this group, so a chained call continues on the child.
        items().add(g);
        return g;
    }

    @Override
    public AndGroup clone() {
        return (AndGroup) super.clone();
    }
}
