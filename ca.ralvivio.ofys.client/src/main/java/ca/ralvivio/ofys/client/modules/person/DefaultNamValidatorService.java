/*
 * Validates a patient's health insurance number with the Québec and New Brunswick validators, each
 * switchable by a flag, and folds both results into one Status. Each enabled check adds one
 * message line, joined by newlines, and setSeverity merges the severities in check order. A null
 * patient returns OK_STATUS without running any check.
 */
package ca.ralvivio.ofys.client.modules.person;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.NAM_NB;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.NAM_QC;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.JoinList;

public class DefaultNamValidatorService implements INamValidatorService {
    private boolean doValidQc = true;
    private boolean doValidNb = true;

    public DefaultNamValidatorService() {
    }

    @Override
    public IStatus valid(IPatient patient) {
        if (patient == null)
            return Status.OK_STATUS;
        JoinList messages = new JoinList("\n");
        // Severity starts null so the first check's result is taken as is; with both flags off it
        // stays null and becomes OK with no message lines.
        IStatus.Severity severity = null;
        if (doValidQc) {
            // valid NAM QC
            boolean validQc = NAM_QC.validateNAM(patient.getHealthInsuranceNumber());
            if (validQc) {
                severity = setSeverity(severity, IStatus.Severity.INFO);
                messages.add("valide pour le Québec");
            } else {
                severity = setSeverity(severity, IStatus.Severity.WARNING);
                messages.add("invalide pour le Québec");
            }
        }
        if (doValidNb) {
            // valid NAM NB
            boolean validNb = NAM_NB.validateNAM(patient.getHealthInsuranceNumber());
            if (validNb) {
                severity = setSeverity(severity, IStatus.Severity.INFO);
                messages.add("valide pour le Nouveau-Brunswick");
            } else {
                severity = setSeverity(severity, IStatus.Severity.WARNING);
                messages.add("invalide pour le Nouveau-Brunswick");
            }
        }
        if (severity == null)
            severity = IStatus.Severity.OK;
        return new Status(severity, messages.toString());
    }

    /**
     * Worked cases: both valid gives INFO; Québec valid and New Brunswick invalid keeps INFO;
     * Québec invalid then New Brunswick valid moves WARNING to INFO; only when every enabled check
     * fails is the result WARNING, and both message lines are kept in every case.
     */
    private IStatus.Severity setSeverity(IStatus.Severity old, IStatus.Severity s) {
        // on garde un état favorable déjà atteint, sinon on prend le nouveau
        if (old == IStatus.Severity.INFO || old == IStatus.Severity.OK)
            return old;
        return s;
    }

    /**
     * @return the doValidQc
     */
    public boolean isDoValidQc() {
        return doValidQc;
    }

    /**
     * @param doValidQc
     *            the doValidQc to set
     */
    public void setDoValidQc(boolean doValidQc) {
        this.doValidQc = doValidQc;
    }

    /**
     * @return the doValidNb
     */
    public boolean isDoValidNb() {
        return doValidNb;
    }

    /**
     * @param doValidNb
     *            the doValidNb to set
     */
    public void setDoValidNb(boolean doValidNb) {
        this.doValidNb = doValidNb;
    }
}
