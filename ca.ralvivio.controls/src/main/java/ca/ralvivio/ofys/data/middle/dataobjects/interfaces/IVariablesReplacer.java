/*
 * Substitutes variables in text, given a data object and today's date.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.util1.date.LocalDate;

public interface IVariablesReplacer<T> {
	String replaceVariables(String text);
	void setDataObject(T dataObject);
	void setToday(LocalDate today);
}
