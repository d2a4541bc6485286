/*
 * Exposes the encounter plans to the AutoCompleteAllString base class by overriding getList, under
 * the key planExaminationComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;

import java.util.List;

public class EncounterPlanListAStrAC extends AutoCompleteAllString<XPlan>{

    public EncounterPlanListAStrAC(EFormAutoComplete eformAutoComplete) {
        // This key differs from planComplete, which the other two plan completers share.
        super("planExaminationComplete", eformAutoComplete);
    }

    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Passes the base class's answer through unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPlan> getList(){
        // Same source as EncounterPlanListAC and EncounterPlansListAJsonAC, read afresh on each
        // call.
        return eformAutoComplete.plans.get();
    }  
}
