/*
 * Base of the autocompleters: each one decides through toComplete whether it handles an input
 * name, and complete produces the text to store for that name.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

public abstract class AutoComplete {

	protected final String name;
	protected final EFormAutoComplete eformAutoComplete;
	
	protected final int length;
	protected final int hashName;

	public AutoComplete(String name, EFormAutoComplete eformAutoComplete) {
		this.name = name;
		
		// A null name, as passed by the matcher-based subclass, gets length 9999 and hash
		// Integer.MAX_VALUE instead of throwing.
		this.length = name == null ? 9999 : name.length();
		this.hashName = name == null ? Integer.MAX_VALUE : name.hashCode();
		
		this.eformAutoComplete = eformAutoComplete;
	}

	public abstract String complete();

	public abstract boolean toComplete(String inputName);

	public String getName() {
		return name;
	}

	public final int getLength() {
		return length;
	}

	public final int getHashName() {
		return hashName;
	}

	public abstract String getDescription();

	public abstract String toString2();
}
