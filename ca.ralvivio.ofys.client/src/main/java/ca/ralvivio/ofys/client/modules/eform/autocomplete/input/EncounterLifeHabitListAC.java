/*
 * Completes inputs under lifeHabitComplete by formatting the holder's life-habit list with the
 * inherited getNElementStringFromList. Each call to complete() reads the list anew.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete.input;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoCompletePrefixFromList;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;

import java.util.List;

public class EncounterLifeHabitListAC extends AutoCompletePrefixFromList<XLifeHabit> {
	
	public EncounterLifeHabitListAC(EFormAutoComplete eformAutoComplete) {
		super("lifeHabitComplete", eformAutoComplete);
	}

	@Override
	public String complete() {
		List<XLifeHabit> e = eformAutoComplete.lifeHabits.get();
		// The list from the holder is passed straight to the formatter, with no null check in this
		// method.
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
