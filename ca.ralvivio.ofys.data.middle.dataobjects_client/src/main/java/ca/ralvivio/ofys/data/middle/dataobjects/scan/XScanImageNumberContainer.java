/*
 * Serializable holder for a count query. The ids narrow the query, the doCount flags choose which
 * counts are wanted, and countAll, countByStatus and countByLabel carry the answers.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class XScanImageNumberContainer implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Integer idProfessionnal;

	public Integer idPatient;
	
	public boolean doCountAll;
	
	public boolean doCountByStatus;
	
	public boolean doCountByLabel;
	
	public Integer countAll;
	
	public Map<XPatientImageProfessionnalStatus, Integer> countByStatus;
	
	public Map<Integer, Integer> countByLabel;

	/**
	 * Both maps start empty rather than null, so counts can be put into them directly.
	 */
	public XScanImageNumberContainer() {
		this.countByLabel = new HashMap<>();
		this.countByStatus = new HashMap<>();
	}

	@Override
	public String toString() {
		return "XScanImageNumberContainer [idProfessionnal=" + idProfessionnal + ", idPatient=" + idPatient
				+ ", countByStatus=" + countByStatus + ", countByLabel=" + countByLabel + "]";
	}
	
	
}
