/*
 * Serializable record of one enrolment action: its type, the questions and infos that go with it,
 * an error message, and success and executed flags, all held in public fields.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import java.io.Serializable;
import java.util.List;

public class XPatientB2bModifAction implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    public XPatientB2bModifActionType type;
    public List<XQuestion> questions;
    public List<String> infos;
    public String errorMessage;
    public boolean success;
    public boolean executed;
}
