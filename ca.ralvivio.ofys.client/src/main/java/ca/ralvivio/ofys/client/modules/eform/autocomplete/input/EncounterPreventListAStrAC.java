/*
 * Gives the prevents list to the AutoCompleteAllString base class via getList, keyed
 * preventExaminationComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;

import java.util.List;

public class EncounterPreventListAStrAC extends AutoCompleteAllString<XPrevent>{
    public EncounterPreventListAStrAC(EFormAutoComplete eformAutoComplete) {
        // This key is distinct from preventComplete, which the other two prevents completers
        // share.
        super("preventExaminationComplete", eformAutoComplete);
    }

    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Returns the base class's decision unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    protected List<XPrevent> getList(){
        // Same list as the other prevents completers, read afresh on each call.
        return eformAutoComplete.prevents.get();
    }  
}
