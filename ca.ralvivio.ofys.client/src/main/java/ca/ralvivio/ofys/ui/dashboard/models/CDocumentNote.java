/*
 * Plain data holder for a patient document note, with its flags, label ids and nested child notes.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.List;

public class CDocumentNote {
	public Integer id;
	public Integer idPatient;
	public String note;
	public Boolean toResolve;
	public Boolean openWithFile;
	public String result;
	public List<Integer> lstLabels;
	public CDocumentNote[] docNotes;
	
}
