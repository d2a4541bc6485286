/*
 * Serializable drug-class value with public id and desc fields; equals uses getClass(), so an
 * instance of a subclass never equals an AHFS.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import java.io.Serializable;

/**
 * An AHFS therapeutic class of drugs (e.g. "28:08.08"), with its description. Identified by the
 * class id alone; the description does not affect equality.
 */
public final class AHFS implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String desc;

	public AHFS() {
	}

	public AHFS(String id, String desc) {
		this.id = id;
		this.desc = desc;
	}

	@Override
	public int hashCode() {
		// A null id hashes to 31, which matches equals, where two null ids are equal.
		return 31 + ((id == null) ? 0 : id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		AHFS other = (AHFS) obj;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public String toString() {
		// A null desc prints the id alone, or "null" if the id is null too.
		return desc == null ? String.valueOf(id) : id + " " + desc;
	}
}
