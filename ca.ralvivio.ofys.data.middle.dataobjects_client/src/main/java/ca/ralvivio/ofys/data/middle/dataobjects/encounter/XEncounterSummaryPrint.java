/*
 * Immutable, serializable carrier of one patient id for the encounter summary report; the id is
 * fixed when the object is built and may be null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import java.io.Serializable;

/**
 * What the encounter summary report prints: the patient whose summary it is.
 */
public final class XEncounterSummaryPrint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Integer idPatient;

	public XEncounterSummaryPrint(Integer idPatient) {
		this.idPatient = idPatient;
	}

	public Integer getIdPatient() {
		return idPatient;
	}
}
