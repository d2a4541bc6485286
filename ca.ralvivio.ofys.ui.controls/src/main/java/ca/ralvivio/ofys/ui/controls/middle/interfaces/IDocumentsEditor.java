/*
 * Contract for an editor that supplies an encounter's documents by id, its shell, its patient and
 * a message for when documents are null.
 */
package ca.ralvivio.ofys.ui.controls.middle.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;

import org.eclipse.swt.widgets.Shell;

public interface IDocumentsEditor {

	XDocuments getDocuments(Integer encounterId);
	Shell getShell();
	String getMsgOnNullDocuments();
	IPatient getPatient();
	
}
