/*
 * Holds one root patient and a list of target patients, with plain accessors and no checks; both
 * stay null until set.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.List;

public class CFusionPatient {
	
	private CBasePatient rootPatient;
	private List<CBasePatient> targetPatients;
	
	public CBasePatient getRootPatient() {
		return rootPatient;
	}
	
	public void setRootPatient(CBasePatient rootPatient) {
		this.rootPatient = rootPatient;
	}
	
	public List<CBasePatient> getTargetPatients() {
		return targetPatients;
	}
	
	public void setTargetPatients(List<CBasePatient> targetPatients) {
		this.targetPatients = targetPatients;
	}
	
	

}
