/*
 * JSON variant for life habits: getList hands the holder's life-habit list to AutoCompleteAllJSON,
 * which supplies complete() for inputs under lifeHabitComplete.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllJSON;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;

import java.util.List;

public class EncounterLifeHabitsListAJsonAC extends AutoCompleteAllJSON<XLifeHabit> {

	public EncounterLifeHabitsListAJsonAC(EFormAutoComplete eformAutoComplete) {
		super("lifeHabitComplete", eformAutoComplete);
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
	protected List<XLifeHabit> getList() {
		return this.eformAutoComplete.lifeHabits.get();
	}
}
