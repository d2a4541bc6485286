/*
 * Plain-string variant for life habits, giving the holder's life-habit list to
 * AutoCompleteAllString under lifeHabitComplete, the key used by the prefix and JSON life-habit
 * classes.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompleteAllString;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;

import java.util.List;

public class EncounterLifeHabitListAStrAC extends AutoCompleteAllString<XLifeHabit> {

	public EncounterLifeHabitListAStrAC(EFormAutoComplete eformAutoComplete) {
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
