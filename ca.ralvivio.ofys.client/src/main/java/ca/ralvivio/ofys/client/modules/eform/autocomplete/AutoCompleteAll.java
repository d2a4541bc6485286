/*
 * Fixed-name autocompleter for a whole list; the name gets "all" appended, so "x" becomes "xall".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import java.util.List;

public abstract class AutoCompleteAll<E> extends AutoCompleteFix {

	public AutoCompleteAll(String name, EFormAutoComplete eformAutoComplete) {
		super(name + "all", eformAutoComplete);
	}
	
	protected abstract List<E> getList();

}
