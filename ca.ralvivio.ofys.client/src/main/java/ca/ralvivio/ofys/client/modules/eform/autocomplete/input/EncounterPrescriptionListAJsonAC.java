/*
 * Hands the prescriptions list to the AutoCompleteAllJSON base class through getList, using the
 * key patient_rx.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import java.util.List;

public class EncounterPrescriptionListAJsonAC extends AutoCompleteAllJSON<XPrescription>{
    public EncounterPrescriptionListAJsonAC(EFormAutoComplete eformAutoComplete) {
        // Same key as EncounterPrescriptionListAC and EncounterPrescriptionListAStrAC; all three
        // read eformAutoComplete.prescriptions.
        super("patient_rx",eformAutoComplete);
    }
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Returns the base class's decision as is.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPrescription> getList() {
        // Read on each call, not cached here.
        return eformAutoComplete.prescriptions.get();
    }   
}
