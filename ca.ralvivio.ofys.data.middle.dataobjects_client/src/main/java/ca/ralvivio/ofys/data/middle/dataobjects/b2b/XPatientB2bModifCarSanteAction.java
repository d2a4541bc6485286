/*
 * Action that also carries a disabilityCode with a start date and an end date.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.b2b;

import ca.ralvivio.util1.date.LocalDate;

public final class XPatientB2bModifCarSanteAction extends XPatientB2bModifAction {

    private static final long serialVersionUID = 1L;

    public XDisabilityCode disabilityCode;
    public LocalDate date;
    public LocalDate dateEnd;
    
    @Override
    public String toString() {
        return "XPatientB2bModifCarSanteAction [disabilityCode=" + disabilityCode + ", date=" + date + ", dateEnd=" + dateEnd + "]";
    }
}
