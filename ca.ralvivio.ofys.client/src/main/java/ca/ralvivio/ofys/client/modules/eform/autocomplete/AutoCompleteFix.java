/*
 * Autocompleter that handles an input name only when it equals its own name exactly; toString2
 * shows just that name.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

public abstract class AutoCompleteFix extends AutoComplete {
	
	public AutoCompleteFix(String name, EFormAutoComplete eformAutoComplete) {
		super(name, eformAutoComplete);
	}
	
	@Override
	public boolean toComplete(String inputName) {
		// A null inputName throws NullPointerException here.
		return inputName.equals(name);
	}
	
	@Override
	public String toString() {
		String st = "--------------------\n";
		st += name + "\n\n" + getDescription();
		return st;
	}
	
	@Override
	public String toString2() {
		String st = "";
		st += name;
		return st;
	}
}
