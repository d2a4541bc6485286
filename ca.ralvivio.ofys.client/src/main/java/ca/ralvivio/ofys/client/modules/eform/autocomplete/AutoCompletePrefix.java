/*
 * Autocompleter for every input name that starts with its name: name "ab" handles "ab" and "abc".
 * The string forms append "*" to show the wildcard.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

public abstract class AutoCompletePrefix extends AutoComplete {
	
	public AutoCompletePrefix(String name, EFormAutoComplete eformAutoComplete) {
		super(name, eformAutoComplete);
	}
	
	@Override
	public boolean toComplete(String inputName) {
		return inputName.startsWith(name);
	}
	
	@Override
	public String toString() {
		String st = "--------------------\n";
		st += name + "*" + "\n\n" + getDescription();
		return st;
	}
	
	@Override
	public String toString2() {
		String st = "";
		st += name + "*";
		return st;
	}
}
