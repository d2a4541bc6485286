/*
 * Gives the prevents list to the AutoCompleteAllJSON base class via getList, keyed
 * preventComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;

import java.util.List;

public class EncounterPreventListAJsonAC extends AutoCompleteAllJSON<XPrevent>{
    public EncounterPreventListAJsonAC(EFormAutoComplete eformAutoComplete) {
        // Shares this key with EncounterPreventListAC, which reads the same list.
        super("preventComplete",eformAutoComplete);
    }
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Passes the base result through unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPrevent> getList() {
        // Fetched per call, so nothing is cached between completions.
        return eformAutoComplete.prevents.get();
    }   
}
