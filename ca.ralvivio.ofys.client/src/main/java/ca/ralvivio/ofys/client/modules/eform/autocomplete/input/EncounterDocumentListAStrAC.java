/*
 * Hands the document list from the shared EFormAutoComplete to the AutoCompleteAllString base
 * under the documentComplete key, leaving the building of the result to that base.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;

import java.util.List;

public class EncounterDocumentListAStrAC extends AutoCompleteAllString<XDocuments> {

	public EncounterDocumentListAStrAC(EFormAutoComplete eformAutoComplete) {
		super("documentComplete", eformAutoComplete);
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

	/**
	 * The base class calls this for its data; each call reads the documents holder again and
	 * returns its list without any change here.
	 */
	@Override
	protected List<XDocuments> getList() {
		return eformAutoComplete.documents.get();
	}

}
