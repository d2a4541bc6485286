/*
 * Fills a field from the encounter plans by overriding complete, which turns the current plans
 * list into text with the inherited getNElementStringFromList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;

import java.util.List;

public class EncounterPlanListAC extends AutoCompletePrefixFromList<XPlan>{

    public EncounterPlanListAC(EFormAutoComplete eformAutoComplete) {
        // planComplete is also the key EncounterPlansListAJsonAC passes to its base class.
        super("planComplete",eformAutoComplete);
    }
    @Override
    public String complete(){
        // The list is fetched from eformAutoComplete.plans on each call, not stored in this
        // object.
        List<XPlan> e = eformAutoComplete.plans.get();
        return getNElementStringFromList(e);
    }
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Adds no rule of its own; the base class alone decides.
        boolean complete=super.toComplete(inputName);
        return complete;
    }   
}
