/*
 * Hands the prescriptions list to the AutoCompleteAllString base class through getList, using the
 * key patient_rx.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import java.util.List;

public class EncounterPrescriptionListAStrAC extends AutoCompleteAllString<XPrescription>{
    public EncounterPrescriptionListAStrAC(EFormAutoComplete eformAutoComplete) {
        // Only the key and the EFormAutoComplete are forwarded; getList later reads
        // eformAutoComplete, a field inherited rather than set here.
        super("patient_rx", eformAutoComplete);
    }

    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // No extra rule beyond the base class.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPrescription> getList(){
        // A fresh read of eformAutoComplete.prescriptions per call.
        return eformAutoComplete.prescriptions.get();
    } 
}
