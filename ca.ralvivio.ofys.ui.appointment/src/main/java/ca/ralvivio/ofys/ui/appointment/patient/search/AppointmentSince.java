/*
 * Search criterion for patients who had an appointment on or after a chosen date; greater-or-equal
 * is the only operator offered and also the default.
 */
package ca.ralvivio.ofys.ui.appointment.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractDateCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.CriteriaOperator;

import java.util.Arrays;
import java.util.List;

public class AppointmentSince extends AbstractDateCriteria {

    public AppointmentSince() {
        super(CID.HAD_AN_APPOINTMENT_SINCE);
    }

    public List<? extends ICriteriaOperator> getOperators() {    
        // Fixed-size list holding exactly one operator.
        List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.GE);
        return list;
    }

    @Override
    public ICriteriaOperator getDefaultOperator() {
    	return CriteriaOperator.GE;
    }

}
