/*
 * Carries the criteria of a scanned-image search: professional, patient, label types, a set of
 * professional statuses and a date kept as text. The fields are public and are also reachable
 * through getters and setters. The full constructor sets all five at once.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;

import java.util.EnumSet;
import java.util.List;

public class CQueryScanImage {

	public Integer idProfessionnal;

	public List<XLabelDef> types;

	public Integer idPatient;

	/**
	 * Several statuses can be requested together, since they are held in an EnumSet.
	 */
	public EnumSet<XPatientImageProfessionnalStatus> status;

	public String date;

	public Integer getIdProfessionnal() {
		return idProfessionnal;
	}

	public void setIdProfessionnal(Integer idProfessionnal) {
		this.idProfessionnal = idProfessionnal;
	}

	public List<XLabelDef> getTypes() {
		return types;
	}

	public void setTypes(List<XLabelDef> types) {
		this.types = types;
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public void setIdPatient(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public EnumSet<XPatientImageProfessionnalStatus> getStatus() {
		return status;
	}

	public void setStatus(EnumSet<XPatientImageProfessionnalStatus> status) {
		this.status = status;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public CQueryScanImage() {

	}

	public CQueryScanImage(Integer idProf, List<XLabelDef> types, Integer idPatient, EnumSet<XPatientImageProfessionnalStatus> status, String date) {
		this.idProfessionnal = idProf;
		this.types = types;
		this.idPatient = idPatient;
		this.status = status;
		this.date = date;
	}
}
