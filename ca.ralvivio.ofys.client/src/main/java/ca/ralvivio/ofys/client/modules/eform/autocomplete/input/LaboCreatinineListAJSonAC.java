/*
 * Hands the previous lab results from eformAutoComplete.creatinines to the AutoCompleteAllJSON
 * base class through getList, under the key labo-creat.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;

import java.util.List;

public class LaboCreatinineListAJSonAC extends AutoCompleteAllJSON<PreviousLabResults> {
    public LaboCreatinineListAJSonAC(EFormAutoComplete eformAutoComplete) {
        // LaboCreatinineAC uses the same labo-creat key but reads a single value from
        // eformAutoComplete.creatinine, not this list.
        super("labo-creat", eformAutoComplete);
    }

    @Override
    public boolean toComplete(String inputName) {
        // Returns the base class's decision unchanged.
        boolean complete = super.toComplete(inputName);
        return complete;
    }

    @Override
    public String getDescription() {
        return "Met la derniere valeur de la créatinine dans n'importe quel input ayant le name et le id commencant par le préfix.";
    }

    @Override
    protected List<PreviousLabResults> getList() {
        // Read afresh on each call.
        return eformAutoComplete.creatinines.get();
    }
}
