/*
 * Serializable drug record whose identity rests only on the integer din field, since equals and
 * hashCode ignore the names and strength.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import java.io.Serializable;

public final class DIN implements Serializable {
	private static final long serialVersionUID = 1L;
	public Integer din;
	public String commercialName;
	public String genericName;
	public String strength;
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes din alone so it agrees with equals; a null din hashes to 31 (31*1+0).
		result = prime * result + ((din == null) ? 0 : din.hashCode());
		return result;
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DIN other = (DIN) obj;
		// Two DINs with null din are equal, whatever their names.
		if (din == null) {
			if (other.din != null) {
				return false;
			}
		} else if (!din.equals(other.din)) {
			return false;
		}
		return true;
	}
	
}
