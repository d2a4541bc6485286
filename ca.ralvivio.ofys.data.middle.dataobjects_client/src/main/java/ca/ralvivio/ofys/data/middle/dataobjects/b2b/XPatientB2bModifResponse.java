/*
 * Serializable result pairing a patient with the list of actions that go with it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;

import java.io.Serializable;
import java.util.List;

public final class XPatientB2bModifResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public XPatient patient;
    public List<XPatientB2bModifAction> actions;
}
