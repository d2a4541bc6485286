/*
 * Supplies the previous lab results from eformAutoComplete.hdls to the AutoCompleteAllJSON base
 * class through getList, under the key chol-hdl.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;

import java.util.List;

public class LaboCholHdlListAJSonAC extends AutoCompleteAllJSON<PreviousLabResults>{
    public LaboCholHdlListAJSonAC(EFormAutoComplete eformAutoComplete) {
        // chol-hdl is distinct from the keys of the LDL and total cholesterol completers.
        super("chol-hdl", eformAutoComplete);
    }
    @Override
    public boolean toComplete(String inputName){
        // The base class alone decides whether inputName is completed.
        boolean complete=super.toComplete(inputName);
        return complete;
    }
    @Override
    public String getDescription() {
        return "Met la derniere valeur du chol hdl dans n'importe quel input ayant le name et le id commencant par le préfix.";
    }

    @Override
    protected List<PreviousLabResults> getList(){
        // Fetched afresh on each call.
        return eformAutoComplete.hdls.get();
    }
}
