/*
 * Supplies the previous lab results from eformAutoComplete.clearance to the AutoCompleteAllJSON
 * base class through getList, under the key JSlabo-clearall.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;

import java.util.List;

public class LaboClairanceListAJSonAC extends AutoCompleteAllJSON<PreviousLabResults>{
    public LaboClairanceListAJSonAC(EFormAutoComplete eformAutoComplete) {
        // The key is passed exactly as written, with the JS prefix.
        super("JSlabo-clearall", eformAutoComplete);

    }
    @Override
    public boolean toComplete(String inputName){
        // Returns the base class's decision unchanged.
        boolean complete=super.toComplete(inputName);
        return complete;
    }

    @Override
    public String getDescription() {
        return "Met la derniere valeur de la clearance n'importe quel input ayant le name et le id commencant par le préfix.";
    }

    @Override
    protected List<PreviousLabResults> getList(){
        // Read on every call, not stored here.
        return eformAutoComplete.clearance.get();
    }  
}
