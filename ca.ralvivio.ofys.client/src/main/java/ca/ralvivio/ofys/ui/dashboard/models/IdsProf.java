/*
 * Request body with public fields. The two lab-file flags are boxed, so a missing flag (null) can
 * be told apart from false.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

/**
 * Post body of the "by ids" routes (documents, faxes, lab files): the ids to load, the selected
 * professional, and for lab files whether to fill the patient and name files by lab id.
 */
public class IdsProf {
	public Integer[] ids;
	public Integer idProf;
	public Boolean fillPatient;
	public Boolean useIdLabFileName;

	public Boolean getFillPatient() {
		return fillPatient;
	}

	public Boolean getUseIdLabFileName() {
		return useIdLabFileName;
	}
}
