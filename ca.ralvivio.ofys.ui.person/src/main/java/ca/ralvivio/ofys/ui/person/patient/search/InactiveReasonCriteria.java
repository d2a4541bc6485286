/*
 * Choice criterion over the XPatientInactiveRaison values that allows equals, in-list and is-null.
 * Each choice is stored in XML as the text of its value field.
 */
package ca.ralvivio.ofys.ui.person.patient.search;

import apple.finder.search.ui.ICriteriaOperator;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.controls.EasyLabelProvider;

import java.util.Arrays;
import java.util.List;

public class InactiveReasonCriteria extends AbstractChoiceCriteria {

    public InactiveReasonCriteria() {
        super(CID.INACTIVE_REASON, new EasyLabelProvider<Object>(XPatientInactiveRaison.values()), null);
    }

    @Override
    public List<? extends ICriteriaOperator> getOperators() {
        final List<CriteriaOperator> list = Arrays.asList(CriteriaOperator.EQ, CriteriaOperator.IN, CriteriaOperator.IS_NULL);
        return list;
    }

    @Override
    protected String xmlValueOf(final Object e) {
        // For example, a reason whose value is 3 is written as "3", and objectValueOf turns it
        // back through XPatientInactiveRaison.from.
        return String.valueOf(((XPatientInactiveRaison) e).value);
    }

    @Override
    protected Object objectValueOf(final String xmlValue) {
        // The stored text must parse as an integer, otherwise Integer.valueOf throws
        // NumberFormatException.
        return XPatientInactiveRaison.from(Integer.valueOf(xmlValue));
    }

}
