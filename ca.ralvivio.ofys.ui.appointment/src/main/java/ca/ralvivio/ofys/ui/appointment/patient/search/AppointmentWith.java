/*
 * Search criterion for patients who had an appointment with a given professional, chosen through a
 * completion combo keyed to the base professional type.
 */
package ca.ralvivio.ofys.ui.appointment.patient.search;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.search.CID;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCompletionComboCriteria;

import java.util.List;
import java.util.stream.Collectors;

public class AppointmentWith extends AbstractCompletionComboCriteria {

    public AppointmentWith() {
        super(CID.HAD_AN_APPOINTMENT_WITH, XBaseProfessionnal.class.getName());
    }

    @Override
    protected void fill(String competionType) {
        // Keeps only professionals that are both active and flagged by isProfTx, then passes that
        // list to the inherited fill.
        List<XBaseProfessionnal> list = PersonUiPlugin.getDefault().getBaseProfessionnals().filter(e -> {
        	if (e.isActive() && e.isProfTx())
        	{
        		return true;
        	}
        	return false;
        }).collect(Collectors.toList());
        fill(list);

    }
}
