/*
 * Plain serializable holder of a patient's flag set, counts of lab results and scans still to see
 * or resolve, an alert value and a validity flag; every field is public and boxed, so each may be
 * null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;

import java.io.Serializable;
import java.util.Set;

public final class XPatientFlags implements Serializable
{
    private static final long serialVersionUID = 1L;
    public static final String PATIENT_ALERT_VALUE_KEY = "patient_alert";
    public Set<PatientFlag> flags;
    public Integer laboToSee;
    public Integer laboToResolve;
    public Integer scanToSee;
    public Integer scanToResolve;
    public XPatientValue patientAlert;
    public Boolean isDsqDataValid;
}
