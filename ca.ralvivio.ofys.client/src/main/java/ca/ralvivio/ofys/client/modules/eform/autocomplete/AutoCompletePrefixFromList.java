/*
 * Handles input names made of its name followed by an integer index, and lets subclasses pick that
 * element from a list. toComplete stores the parsed index in n, so it must run before the getN
 * methods, which read the last index parsed.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import java.util.List;

public abstract class AutoCompletePrefixFromList<E> extends AutoComplete {

	private int n = -1;
	
	public AutoCompletePrefixFromList(String name, EFormAutoComplete eformAutoComplete) {
		super(name, eformAutoComplete);
	}
	
	@Override
	public boolean toComplete(String inputName) {
		boolean sw = inputName.startsWith(name);
		Integer i = null;

		if (sw) {
			try {
				// For name "p", input "p2" sets n to 2; input "pX" fails to parse, returns false
				// and keeps the old n.
				i = Integer.parseInt(inputName.substring(name.length()));
				n = i;
			} catch (Exception e) {
			}
		}
		return sw && i != null;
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
		st += name + "#";
		return st;
	}
	
	protected String getNElementStringFromList(List<E> list) {
		E e = getNElementFromList(list);
		return ObjectFormatter.format(e);
	}
	
	protected E getNElementFromList(List<E> list) {
		// A negative or out-of-range index, including the initial -1, gives null.
		if (list == null || n < 0 || n >= list.size())
			return null;
		return list.get(n);
	}
}
