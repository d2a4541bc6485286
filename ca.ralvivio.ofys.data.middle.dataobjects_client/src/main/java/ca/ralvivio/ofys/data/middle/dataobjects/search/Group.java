/*
 * Base node of a boolean search tree: AndGroup, OrGroup and NotGroup hold children in the items
 * list, and ServerCriteria is a leaf reporting no children. Subclasses append through add, clone
 * deep-copies the whole subtree, and simplifiy flattens nested groups of the same kind in place.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Group implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * Live child list; items() hands it out unwrapped, so add, simplify and callers all mutate
     * this same list.
     */
    private ArrayList<Group> items;

    public Group() {
        items = new ArrayList<Group>();
    }

    public List<Group> items() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public abstract Group add(Group group);

    @Override
    public Group clone() {
        try {
            // super.clone copies only the list reference, so a fresh list of cloned children is
            // built; without it the copy and the original would share one list.
            Group copy = (Group) super.clone();
            copy.items = new ArrayList<Group>(items.size());
            for (Group g : items) {
                copy.items.add(g.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Simplifie et normalise l'arbre de recherche, par ex (r and (q and s))
     * devient (r and q and s)
     */
    public static void simplifiy(Group g) {
        simplifyGroup(g);
    }

    /**
     * Returns true only when an And or Or group was flattened; leaves and NotGroup return false
     * without being descended into, so groups under a NotGroup are left as they are.
     */
    private static boolean simplifyGroup(Group g) {
        if (g instanceof AndGroup) {
            return simplifyAnd((AndGroup) g);
        } else if (g instanceof OrGroup) {
            return simplifyOr((OrGroup) g);
        }
        return false;
    }

    private static boolean simplifyOr(OrGroup g) {
        boolean repeat;
        // Children are simplified first, repeating while any reports a change, so they are already
        // flat before this level is flattened.
        do {
            repeat = false;
            for (Group e : g.items()) {
                repeat |= simplifyGroup(e);
            }
        } while (repeat);
        // aplatir les sous-groupes "or" dans ce groupe
        repeat = false;
        List<Group> items = new ArrayList<Group>();
        for (Group e : g.items()) {
            if (e instanceof OrGroup) {
                items.addAll(e.items());
                repeat = true;
            } else {
                items.add(e);
            }
        }
        if (repeat) {
            g.items().clear();
            g.items().addAll(items);
        }
        return repeat;
    }

    private static boolean simplifyAnd(AndGroup g) {
        boolean repeat;
        do {
            repeat = false;
            for (Group e : g.items()) {
                repeat |= simplifyGroup(e);
            }

        } while (repeat);
        // aplatir les sous-groupes "and" dans ce groupe
        repeat = false;
        // Example: (a and (b or c) and (d and e)) becomes a, (b or c), d, e in that order; OrGroup
        // children are kept whole.
        List<Group> items = new ArrayList<Group>();
        for (Group e : g.items()) {
            if (e instanceof AndGroup) {
                items.addAll(e.items());
                repeat = true;
            } else {
                items.add(e);
            }
        }
        if (repeat) {
            g.items().clear();
            g.items().addAll(items);
        }
        return repeat;
    }
}
