/*
 * Produces text for a field from the encounter's prevents list by overriding complete and handing
 * that list to the inherited getNElementStringFromList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;

import java.util.List;

public class EncounterPreventListAC extends AutoCompletePrefixFromList<XPrevent>{
    public EncounterPreventListAC(EFormAutoComplete eformAutoComplete) {
        // preventComplete is also the key of EncounterPreventListAJsonAC; the string variant uses
        // preventExaminationComplete instead.
        super("preventComplete",eformAutoComplete);
    }

    @Override
    public String complete(){
        // Read from eformAutoComplete.prevents on every call.
        List<XPrevent> e = eformAutoComplete.prevents.get();
        return getNElementStringFromList(e);
    }
    
    @Override
    public String getDescription() {
        return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
    }

    @Override
    public boolean toComplete(String inputName){
        // The base class decides alone.
        boolean complete=super.toComplete(inputName);
        return complete;
    }   
}
