/*
 * Completes inputs under frequencyComplete with text that getNElementStringFromList builds from
 * the holder's frequency list. The JSON and plain-string frequency classes register under this
 * same key.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;

import java.util.List;

public class EncounterFrequencyListAC extends AutoCompletePrefixFromList<XFrequency> {

	public EncounterFrequencyListAC(EFormAutoComplete eformAutoComplete) {
		super("frequencyComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XFrequency> e = eformAutoComplete.frenquencies.get();
		// A null list yields the empty string, so getNElementStringFromList is never handed null.
		// An empty non-null list still goes through it.
		return e == null ? "" : this.getNElementStringFromList(e);
	}

	@Override
	public String getDescription() {
		return "Met l'adresse à n'import quel input ayant le name et le id commençeant par le suffix.";
	}

	@Override
	public boolean toComplete(String inputName) {
		boolean complete = super.toComplete(inputName);
		return complete;
	}
}
