/*
 * Serializable pair of strings that points to another registry resource; both fields start null
 * and are set through setters.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

/**
 * A reference to another resource of the immunization registry (a location, a performer, an
 * organisation): its id there and its display text.
 */
public class XInspqReference implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The identifier of the target resource as the registry gives it; this class does not parse or
	 * check its form.
	 */
	private String reference;
	private String display;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	@Override
	public String toString() {
		return "XInspqReference [reference=" + reference + ", display=" + display + "]";
	}
}
