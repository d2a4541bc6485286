/*
 * Disjunction node: prints its children joined by " or " in parentheses, an empty group giving
 * "()", and clone deep-copies the children.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

public final class OrGroup extends Group {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return "(" + new JoinList(" or ", items()).toString() + ")"; //NON-NLS-1$
    }

    @Override
    public Group add(Group group) {
        items().add(group);
        return group;
    }

    @Override
    public OrGroup clone() {
        return (OrGroup) super.clone();
    }
}
