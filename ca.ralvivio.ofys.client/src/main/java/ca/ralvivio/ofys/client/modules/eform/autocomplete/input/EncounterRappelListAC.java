/*
 * Builds text for a field from the rappels list by overriding complete and passing that list to
 * the inherited getNElementStringFromList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;

import java.util.List;

public class EncounterRappelListAC extends AutoCompletePrefixFromList<XRappel>{

    public EncounterRappelListAC(EFormAutoComplete eformAutoComplete) {
        // rappelComplete is also used by EncounterRappelsListAJsonAC; the string variant uses
        // rappelExaminationComplete.
        super("rappelComplete",eformAutoComplete);
    }
    @Override
    public String complete(){
        // Read from eformAutoComplete.rappels on each call.
        List<XRappel> e = eformAutoComplete.rappels.get();
        return getNElementStringFromList(e);
    }
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // Adds no rule beyond the base class.
        boolean complete=super.toComplete(inputName);
        return complete;
    }   
}
