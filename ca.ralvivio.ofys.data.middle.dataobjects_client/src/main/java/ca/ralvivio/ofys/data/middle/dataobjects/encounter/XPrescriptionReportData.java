/*
 * Mutable, serializable holder of a patient id and a start and end date for the prescription
 * report. Every field starts null and is filled through its setter, and the setters store the
 * values as given without checking them against each other.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;

/**
 * What the prescription report of a patient prints: the patient and the period.
 */
public final class XPrescriptionReportData implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer patientId;
	private LocalDate dateStart;
	private LocalDate dateEnd;

	public Integer getPatientId() {
		return patientId;
	}

	public void setPatientId(Integer patientId) {
		this.patientId = patientId;
	}

	public LocalDate getDateStart() {
		return dateStart;
	}

	public void setDateStart(LocalDate dateStart) {
		this.dateStart = dateStart;
	}

	public LocalDate getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(LocalDate dateEnd) {
		this.dateEnd = dateEnd;
	}
}
