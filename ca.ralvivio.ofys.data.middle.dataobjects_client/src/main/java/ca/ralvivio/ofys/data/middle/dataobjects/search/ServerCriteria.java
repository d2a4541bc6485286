/*
 * Leaf condition of a search tree holding the tested field, the operator and the value; it reports
 * an empty child list and rejects add, so tree walks and simplify treat it as terminal.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import java.util.Collections;
import java.util.List;

public final class ServerCriteria extends Group implements ICriteria {

    private static final long serialVersionUID = 1L;

    public CID id;

    public Operator operator;

    public Object value;

    public ServerCriteria() {
    }

    public ServerCriteria(CID id, Operator operator, Object value) {
        this.id = id;
        this.operator = operator;
        this.value = value;
    }

    @Override
    public String toString() {
        // Prints the constant name rather than the CID label: id AGE with value 65 gives "AGE",
        // the operator's text and "65", separated by spaces; a null id prints "null".
        return (id == null ? null : id.name()) + " " + operator + " " + value; //NON-NLS-1$ //NON-NLS-2$
    }

    @Override
    public List<Group> items() {
        return Collections.emptyList();
    }

    @Override
    public Group add(Group group) {
        throw new UnsupportedOperationException();
    }

    @Override
    public CID getId() {
        return id;
    }

    @Override
    public Operator getOperator() {
        return operator;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public ServerCriteria clone() {
        // Shallow copy: the value object is shared between the original and the clone.
        return (ServerCriteria) super.clone();
    }
}
