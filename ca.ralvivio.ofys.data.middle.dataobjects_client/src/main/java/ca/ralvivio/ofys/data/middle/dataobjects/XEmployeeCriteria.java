/*
 * A serializable set of employee search values, name, number and two Boolean flags, whose
 * toString() prints each one, null included.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import java.io.Serializable;

public final class XEmployeeCriteria implements Serializable
{

    private static final long serialVersionUID = 1L;

    public String name;
    public String number;
    public Boolean deleted;
    public Boolean inObjectUsage;

    @Override
    public String toString()
    {
        return "XEmployeeCriteria [name=" + name + ", number=" + number + ", deleted=" + deleted + ", inObjectUsage="
                + inObjectUsage + "]";
    }
}
