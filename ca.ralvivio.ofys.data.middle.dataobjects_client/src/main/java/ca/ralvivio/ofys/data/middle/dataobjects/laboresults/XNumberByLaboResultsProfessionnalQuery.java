/*
 * Holds five counts of lab results by status, such as unseen, to resolve, modified unseen, seen by
 * nobody and open with file. Each count starts at 0, is set directly through a public field, and
 * is listed by toString.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import java.io.Serializable;

public final class XNumberByLaboResultsProfessionnalQuery implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public int numberUnseen;
	public int numberToResolve;
	public int numberToModifiedUnseen;
	public int numberNoBodySee;
	public int numberOpenWithFile;
	
	@Override
	public String toString() {
		return "XNumberByLaboResultsProfessionnalQuery [numberUnseen="
				+ this.numberUnseen + ", numberToResolve="
				+ this.numberToResolve + ", numberToModifiedUnseen="
				+ this.numberToModifiedUnseen + ", numberNoBodySee="
				+ this.numberNoBodySee + ", numberOpenWithFile="
				+ this.numberOpenWithFile + "]";
	}
}
