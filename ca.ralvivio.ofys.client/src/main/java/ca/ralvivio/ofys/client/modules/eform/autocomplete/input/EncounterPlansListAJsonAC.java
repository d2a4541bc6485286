/*
 * Gives the encounter plans to the AutoCompleteAllJSON base class via getList, under the key
 * planComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;

import java.util.List;

public class EncounterPlansListAJsonAC extends AutoCompleteAllJSON<XPlan>{
    public EncounterPlansListAJsonAC(EFormAutoComplete eformAutoComplete) {
        // EncounterPlanListAC is built with this same key and reads the same plans list.
        super("planComplete",eformAutoComplete);
    }
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // The result is the base class's, unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPlan> getList() {
        // Read on every call; nothing is kept between completions.
        return eformAutoComplete.plans.get();
    }   
}
