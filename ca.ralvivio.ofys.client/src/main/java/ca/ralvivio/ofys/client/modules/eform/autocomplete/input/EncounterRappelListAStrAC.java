/*
 * Gives the rappels list to the AutoCompleteAllString base class via getList, keyed
 * rappelExaminationComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;

import java.util.List;

public class EncounterRappelListAStrAC extends AutoCompleteAllString<XRappel>{
    public EncounterRappelListAStrAC(EFormAutoComplete eformAutoComplete) {
        // Unlike this key, rappelComplete is shared by the two other rappels completers.
        super("rappelExaminationComplete",eformAutoComplete);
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
    protected List<XRappel> getList() {
        // Same list as the other rappels completers, fetched per call.
        return eformAutoComplete.rappels.get();
    }   
}
