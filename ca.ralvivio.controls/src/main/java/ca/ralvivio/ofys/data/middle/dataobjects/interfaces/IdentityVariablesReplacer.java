/*
 * Replacer that does nothing: text comes back unchanged and both setters store nothing, so the
 * single shared INSTANCE serves every caller.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.util1.date.LocalDate;

public class IdentityVariablesReplacer implements IVariablesReplacer<IDataObject> {

	public static final IdentityVariablesReplacer INSTANCE = new IdentityVariablesReplacer();
	
	@Override
	public String replaceVariables(String text) {
		return text;
	}

	@Override
	public void setDataObject(IDataObject dataObject) {
	}

	@Override
	public void setToday(LocalDate today) {
	}

}
