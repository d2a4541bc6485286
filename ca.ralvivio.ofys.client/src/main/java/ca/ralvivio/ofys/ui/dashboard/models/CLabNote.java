/*
 * Plain holder of one lab note's fields plus an array of nested lab notes.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

@SuppressWarnings("unused")
public class CLabNote {
	public Integer id;
	public Integer idPatient;
	public Boolean openWithFile;
	public Boolean toResolve;
	public String note;
	
	public CLabNote[] labNotes;
}
