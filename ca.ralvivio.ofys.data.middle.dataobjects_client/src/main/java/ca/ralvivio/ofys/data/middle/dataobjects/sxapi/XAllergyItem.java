/*
 * Serializable pair of an id and a name for one patient allergy, filled through setters with no
 * checks. toString prints both values and shows a null field as null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import java.io.Serializable;

/**
 * An allergy of the patient as the drug interaction service reports it (in an alert, or in the list of allergies it could not match).
 */
public final class XAllergyItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;

	private String name;

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return String.format("XAllergyItem [id=%s, name=%s]", this.id, this.name);
	}
}
