/*
 * Autocompleter chosen by a set of StringMatch rules rather than by a name: an input name is
 * handled when any one rule matches it. Its string forms list the rules joined by " or ".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.client.modules.eform.autocomplete.match.StringMatch;
import ca.ralvivio.util1.JoinList;

public abstract class AutoCompleteMatch extends AutoComplete {
	
	private StringMatch[] matchs;
	
	private final boolean showSout = false;
	private final boolean useInt = false;
	
	public AutoCompleteMatch(EFormAutoComplete eformAutoComplete, StringMatch... matchs) {
		// No name is passed, so the base class assigns length 9999 and hash Integer.MAX_VALUE.
		super(null, eformAutoComplete);
		this.matchs = matchs;
	}
	
	@Override
	public boolean toComplete(String inputName) {
		// Null input never matches; otherwise the rules are tried in order and the first match
		// returns true.
		if (inputName == null)
			return false;
		int[][] matchsInt = new int[matchs.length][2];
		int[][] inputsInt = new int[matchs.length][2];
		for (int i = 0; i < matchs.length; i++) {
			StringMatch m = matchs[i];
			if (m.match(inputName))
				return true;
		}
		return false;
	}
	
	@Override
	public String toString() {
		JoinList list = new JoinList(" or ");
		for (StringMatch m : matchs) {
			list.add(m.toString());
		}
		String st = "--------------------\n";
		st += list.toString() + "\n\n" + getDescription();
		return st;
	}
	

	@Override
	public String toString2() {
		JoinList list = new JoinList(" or ");
		for (StringMatch m : matchs) {
			list.add(m.toString());
		}
		return list.toString();
	}
}
