/*
 * A completion proposal type that can also serve as an Eclipse editor input. It carries a settable
 * id, a type name and an Integer showInPreferences value, and redeclares equals, hashCode and
 * toString.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import org.eclipse.ui.IEditorInput;

public interface ICompletionProposalType extends IEditorInput
{
	void setId(final Integer id);
	String getCompletionProposalTypeName();
	void setCompletionProposalTypeName(final String completionProposalTypeName);
	Integer getShowInPreferences();
	void setShowInPreferences(final Integer showInPreferences);
	boolean equals(final Object o);
	int hashCode();
	String toString();
}
