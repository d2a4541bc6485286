/*
 * Joins every element of getList, each formatted by ObjectFormatter and followed by a newline. It
 * matches only the exact name "STR" + name + "all".
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.util1.StringUtils;

import java.util.List;

public abstract class AutoCompleteAllString<E> extends AutoCompleteAll<E> {

	public AutoCompleteAllString(String name, EFormAutoComplete eformAutoComplete) {
		super("STR" + name, eformAutoComplete);
	}
	
	@Override
	public String complete() {
		List<E> li = getList();
		String st = "";
		for (E e : li) {
			st += ObjectFormatter.format(e) + "\n";
		}
		// An empty list leaves an empty string, which becomes null here.
		if (StringUtils.isBlank(st))
			st = null;
		return st;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public String toString2() {
		String st = "";
		st += name + " - STRING";
		return st;
	}
}
