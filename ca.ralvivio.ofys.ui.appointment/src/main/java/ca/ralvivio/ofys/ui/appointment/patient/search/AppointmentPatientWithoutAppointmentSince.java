/*
 * Search criterion for patients with no appointment since a chosen date, registered under its
 * criterion id; less-than is the only operator offered and also the default.
 */
package ca.ralvivio.ofys.ui.appointment.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDateCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;

import java.util.Arrays;
import java.util.List;

public class AppointmentPatientWithoutAppointmentSince extends AbstractDateCriteria {

    public AppointmentPatientWithoutAppointmentSince() {
        super(CID.APPOINTMENT_PATIENT_WITHOUT_APPOINTMENT_SINCE);
    }

    public List<? extends ICriteriaOperator> getOperators() {
        // Fixed-size list holding exactly one operator.
        List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.LT);
        return list;
    }

    @Override
    public ICriteriaOperator getDefaultOperator() {
    	return CriteriaOperator.LT;
    }

}
