/*
 * Registers the key "labo-kal" with AutoCompleteAllJSON and supplies it the kaliemia results from
 * the shared EFormAutoComplete through getList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;

import java.util.List;

public class LaboKaliemieListAJSonAC extends AutoCompleteAllJSON<PreviousLabResults> {

	public LaboKaliemieListAJSonAC(EFormAutoComplete eformAutoComplete) {
		super("labo-kal", eformAutoComplete);
	}

	/**
	 * Adds no condition of its own, so the superclass answer is returned unchanged.
	 */
	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete;
	}

	@Override
	public String getDescription() {
		return "Met la derniere valeur de la kaliemie dans n'importe quel input ayant le name et le id commencant par le préfix.";
	}

	/**
	 * Reads eformAutoComplete.kals through get() on every call, so this class keeps nothing
	 * between calls.
	 */
	@Override
	protected List<PreviousLabResults> getList() {
		return eformAutoComplete.kals.get();
	}
	
}
