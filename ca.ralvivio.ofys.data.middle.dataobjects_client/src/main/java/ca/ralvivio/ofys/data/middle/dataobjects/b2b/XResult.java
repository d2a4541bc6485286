/*
 * Carries questions, infos and an untyped struct, which callers must cast themselves.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import java.io.Serializable;
import java.util.List;

public class XResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public List<XQuestion> questions;
    public List<String> infos;
    public Object struct;
    
    @Override
    public String toString() {
        return "XResult [questions=" + questions + ", infos=" + infos + ", struct=" + struct + "]";
    }
}
