/*
 * Plain-string variant for physical examinations, giving the holder's physical-examination list to
 * AutoCompleteAllString under physicalExaminationComplete, the key shared with the prefix variant.
 * complete() is inherited.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;

import java.util.List;

public class EncounterPhysicalExaminationListAStrAC extends AutoCompleteAllString<XPhysicalExamination> {

	public EncounterPhysicalExaminationListAStrAC(EFormAutoComplete eformAutoComplete) {
		super("physicalExaminationComplete", eformAutoComplete);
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

	@Override
	protected List<XPhysicalExamination> getList() {
		return this.eformAutoComplete.physicalExaminations.get();
	}
}
