/*
 * Carries search criteria as public fields with no behaviour; getters are given for every field
 * except the four date bounds.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import java.util.List;

/**
 * Post body of the document search of the web client: document and creation date bounds (epoch
 * milliseconds, UTC), result type and professional status (ids), label ids, name, patient,
 * professional, user, and whether documents of future appointments are included.
 */
public class CQueryPatientImageSearch {
	public Long startDocDate;
	public Long endDocDate;
	public Long startCreateDate;
	public Long endCreateDate;
	/**
	 * Boxed, so a criterion left out stays null rather than zero.
	 */
	public Integer results;
	public Integer status;
	public List<Integer> listTypes;
	public String name;
	public Integer idPatient;
	public Integer idProfessionnal;
	public Integer idUser;
	/**
	 * A primitive, so it starts false, whereas every other field starts null.
	 */
	public boolean futurAppts;

	public Integer getResults() {
		return results;
	}

	public Integer getStatus() {
		return status;
	}

	public List<Integer> getListTypes() {
		return listTypes;
	}

	public String getName() {
		return name;
	}

	public Integer getIdPatient() {
		return idPatient;
	}

	public Integer getIdProfessionnal() {
		return idProfessionnal;
	}

	public Integer getIdUser() {
		return idUser;
	}

	public boolean getFuturAppts() {
		return futurAppts;
	}
}
