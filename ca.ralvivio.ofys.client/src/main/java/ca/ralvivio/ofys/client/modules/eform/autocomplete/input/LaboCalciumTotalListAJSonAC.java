/*
 * Supplies the previous lab results held in eformAutoComplete.ca_totals to the AutoCompleteAllJSON
 * base class through getList, under the key labo-ca-total.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;

import java.util.List;

public class LaboCalciumTotalListAJSonAC extends AutoCompleteAllJSON<PreviousLabResults>{
    public LaboCalciumTotalListAJSonAC(EFormAutoComplete eformAutoComplete) {
        // Only the key and the EFormAutoComplete go to the base class; getList reads the inherited
        // eformAutoComplete field.
        super("labo-ca-total", eformAutoComplete);
    }

    @Override
    public boolean toComplete(String inputName){
        // Returns the base class's decision for inputName unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    public String getDescription() {
        return "Met la derniere valeur de la calcemie ionisee dans n'importe quel input ayant le name et le id commencant par le préfix.";
    }

    @Override
    protected List<PreviousLabResults> getList(){
        // Read on every call, so the list is never kept in this object.
        return eformAutoComplete.ca_totals.get();
    } 
}
