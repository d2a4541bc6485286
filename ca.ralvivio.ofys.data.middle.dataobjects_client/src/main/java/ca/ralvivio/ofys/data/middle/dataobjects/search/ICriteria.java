/*
 * Read-only view of one search condition: the CID tested, the operator and the value.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

public interface ICriteria {
    public CID getId();

    public Operator getOperator();

    public Object getValue();

}
