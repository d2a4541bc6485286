/*
 * Completes inputs under physicalExaminationComplete by formatting the holder's
 * physical-examination list with the inherited getNElementStringFromList. The list is fetched anew
 * on every call to complete().
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;

import java.util.List;

public class EncounterPhysicalExaminationListAC extends AutoCompletePrefixFromList<XPhysicalExamination> {

	public EncounterPhysicalExaminationListAC(EFormAutoComplete eformAutoComplete) {
		super("physicalExaminationComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		// The list is taken from the shared EFormAutoComplete holder at the moment of the call.
		List<XPhysicalExamination> e = eformAutoComplete.physicalExaminations.get();
		// Passed straight to the formatter, with no null check in this method.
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
