/*
 * Completes e-form inputs matched under the key documentComplete. complete() reads the encounter
 * documents from the shared EFormAutoComplete holder and formats them with the inherited
 * getNElementStringFromList.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;

import java.util.List;

public class EncounterDocumentsListAC extends AutoCompletePrefixFromList<XDocuments> {

	public EncounterDocumentsListAC(EFormAutoComplete eformAutoComplete) {
		super("documentComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		// The list is fetched from the holder each time complete() runs, so the output follows
		// what the holder holds at that moment.
		List<XDocuments> e = eformAutoComplete.documents.get();
		return this.getNElementStringFromList(e);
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
