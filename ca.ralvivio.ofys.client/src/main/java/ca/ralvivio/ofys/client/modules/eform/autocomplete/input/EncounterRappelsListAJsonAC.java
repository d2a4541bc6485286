/*
 * Hands the rappels list to the AutoCompleteAllJSON base class through getList, keyed
 * rappelComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;

import java.util.List;

public class EncounterRappelsListAJsonAC extends AutoCompleteAllJSON<XRappel>{
    public EncounterRappelsListAJsonAC(EFormAutoComplete eformAutoComplete) {
        // Same key as EncounterRappelListAC, over the same list.
        super("rappelComplete",eformAutoComplete);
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
    protected List<XRappel> getList() {
        // Read from eformAutoComplete.rappels each call rather than cached.
        return eformAutoComplete.rappels.get();
    }   
}
