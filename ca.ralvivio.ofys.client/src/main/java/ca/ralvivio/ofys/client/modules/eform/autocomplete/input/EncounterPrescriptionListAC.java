/*
 * Turns the encounter's prescriptions into text for a field by overriding complete and passing the
 * list to the inherited getNElementStringFromList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import java.util.List;

public class EncounterPrescriptionListAC extends AutoCompletePrefixFromList<XPrescription>{

    public EncounterPrescriptionListAC(EFormAutoComplete eformAutoComplete) {
        // patient_rx is shared with the JSON and string prescription completers.
        super("patient_rx",eformAutoComplete);
    }
    @Override
    public String complete(){
        // Fetched from eformAutoComplete.prescriptions each time complete runs.
        List<XPrescription> e = eformAutoComplete.prescriptions.get();
        return getNElementStringFromList(e);
    }
    @Override
    public String getDescription() {
        return "Met .";
    }

    @Override
    public boolean toComplete(String inputName){
        // Delegates wholly to the base class.
        boolean complete=super.toComplete(inputName);
        return complete;
    }   
}
