/*
 * Binds the ionized calcium lab results to the eform autocomplete under one input prefix, leaving
 * matching and rendering to the base class.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;

import java.util.List;

/**
 * Prefix "labo-ca-ionise". AutoCompleteAllJSON renders the list returned by getList, so changing
 * the source changes every matching input.
 */
public class LaboCalciumIoniseListAJSonAC extends AutoCompleteAllJSON<PreviousLabResults>{
    public LaboCalciumIoniseListAJSonAC(EFormAutoComplete eformAutoComplete) {
        // Both the prefix and the shared EFormAutoComplete go to the base class, and getList later
        // reads its data from that same object.
        super("labo-ca-ionise", eformAutoComplete);
    }

    @Override
    public boolean toComplete(String inputName){
        // This only delegates, so matching follows the base class rules unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }
    @Override
    public String getDescription() {
        return "Met la derniere valeur de la calcemie dans n'importe quel input ayant le name et le id commencant par le préfix.";
    }

    @Override
    protected List<PreviousLabResults> getList(){
        // This is read through get() on each call, so nothing is cached in this class.
        return eformAutoComplete.ca_ionises.get();
    }  
}
