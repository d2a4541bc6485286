/*
 * Declares a content proposal that also exposes its data as a string-keyed map.
 */
package ca.ralvivio.ofys.ui.encounter.medication.editor;

import java.util.Map;

import org.eclipse.jface.fieldassist.IContentProposal;

public interface IDrugRefContentProposal extends IContentProposal {

	Map<String, Object> getHashtable();

}
