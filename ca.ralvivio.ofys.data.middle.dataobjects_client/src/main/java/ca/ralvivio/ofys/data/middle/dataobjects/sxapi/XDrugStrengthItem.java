/*
 * Serializable pair of a code and a strength text for one drug strength, filled through setters
 * with nothing checked. toString prints both values, nulls included.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import java.io.Serializable;

/**
 * One strength (e.g. "500 mg") in which a drug of the drug interaction service exists.
 */
public final class XDrugStrengthItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;

	private String strength;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStrength() {
		return this.strength;
	}

	public void setStrength(String strength) {
		this.strength = strength;
	}

	@Override
	public String toString() {
		return String.format("XDrugStrengthItem [code=%s, strength=%s]", this.code, this.strength);
	}
}
