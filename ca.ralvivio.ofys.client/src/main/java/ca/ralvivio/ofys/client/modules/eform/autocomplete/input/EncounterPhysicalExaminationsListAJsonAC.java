/*
 * Hands the encounter's physical examinations to the AutoCompleteAllJSON base class by overriding
 * getList, under the key physicalExaminationComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;

import java.util.List;

public class EncounterPhysicalExaminationsListAJsonAC extends AutoCompleteAllJSON<XPhysicalExamination>{
    public EncounterPhysicalExaminationsListAJsonAC(EFormAutoComplete eformAutoComplete) {
        // Only the key and the EFormAutoComplete go to the base class; getList later reads
        // eformAutoComplete, a field inherited rather than set here.
        super("physicalExaminationComplete",eformAutoComplete);
    }
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Returns the base class's decision for inputName unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPhysicalExamination> getList() {
        // Read from eformAutoComplete.physicalExaminations on every call instead of being cached.
        return eformAutoComplete.physicalExaminations.get();
    }   
}
