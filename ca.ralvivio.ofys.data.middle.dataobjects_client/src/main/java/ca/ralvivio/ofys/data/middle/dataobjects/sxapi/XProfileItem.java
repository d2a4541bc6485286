/*
 * Groups one patient with the allergies and prescriptions marked new or modified, as a
 * serializable container with no logic. The patient starts null until setPatient runs. Both
 * collections are created with the object, have no setters and are filled through what their
 * getters return.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XProfileItem
implements Serializable {
    private static final long serialVersionUID = 1L;

    private IPatient patient;

    /**
     * Never null; getNewOrModifiedAllergies returns this same list rather than a copy, so callers'
     * additions land here.
     */
    private final List<XAllergy> newOrModifiedAllergies = new ArrayList<XAllergy>();

    private final EditableDataObjectList<XPrescription> newOrModifiedPrescriptions = new EditableDataObjectList<XPrescription>();

    public IPatient getPatient() {
        return this.patient;
    }

    public void setPatient(IPatient patient) {
        this.patient = patient;
    }

    public List<XAllergy> getNewOrModifiedAllergies() {
        return this.newOrModifiedAllergies;
    }

    public EditableDataObjectList<XPrescription> getNewOrModifiedPrescriptions() {
        return this.newOrModifiedPrescriptions;
    }

    /**
     * Prints null for an unset patient and each collection through its own toString.
     */
    public String toString() {
        return String.format("XProfileItem [patient=%s, newOrModifiedAllergies=%s, newOrModifiedPrescriptions=%s]", this.patient, this.newOrModifiedAllergies, this.newOrModifiedPrescriptions);
    }
}
