/*
 * Serializable holder of a single public String id with no checks; toString prints it inside the
 * class name.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

import java.io.Serializable;

/**
 * Identifies one form of the APSS (CRDS) request service: the form id as that service gives it.
 */
public final class ApssFormId implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;

	@Override
	public String toString() {
		return "ApssFormId [id=" + id + "]";
	}
}
