/*
 * Fills a field with one creatinine value by looking up the entry creatinine in
 * eformAutoComplete.creatinine and returning it as text.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefix;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;

public class LaboCreatinineAC extends AutoCompletePrefix{

    public LaboCreatinineAC(EFormAutoComplete eformAutoComplete) {
        super("labo-creat",eformAutoComplete);
    }
    @Override
    public String complete(){
        // Yields null when the value from get() is null or its creatinine entry is null; otherwise
        // concatenating with an empty string turns the entry into text, for example an entry of 85
        // gives "85".
        return eformAutoComplete.creatinine.get()==null?null:eformAutoComplete.creatinine.get().get("creatinine")==null?null:""+eformAutoComplete.creatinine.get().get("creatinine");
    }
    @Override
    public String getDescription() {
        return "Met la derniere valeur de creatine n'importe quel input ayant le name et le id commencant par le préfix.";
    }
      
}
