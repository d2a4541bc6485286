/*
 * Supplies the array of strings an object offers as completion proposals.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ICompletionProposalHibernate
{
	String[] getCompletionProposalStrings();
}
