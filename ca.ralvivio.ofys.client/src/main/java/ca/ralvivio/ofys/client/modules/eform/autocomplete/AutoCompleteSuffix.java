/*
 * Autocompleter for every input name that ends with its name: name "ab" handles "xab". The string
 * forms prefix "*".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

public abstract class AutoCompleteSuffix extends AutoComplete {
	
	public AutoCompleteSuffix(String name, EFormAutoComplete eformAutoComplete) {
		super(name, eformAutoComplete);
	}
	
	@Override
	public boolean toComplete(String inputName) {
		// A null inputName throws NullPointerException here.
		return inputName.endsWith(name);
	}

	@Override
	public String toString() {
		String st = "--------------------\n";
		st += "*"+ name + "\n\n" + getDescription();
		return st;
	}

	@Override
	public String toString2() {
		String st = "";
		st += "*" + name;
		return st;
	}
}
