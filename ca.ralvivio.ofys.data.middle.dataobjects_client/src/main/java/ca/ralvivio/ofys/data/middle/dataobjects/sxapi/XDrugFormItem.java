/*
 * Serializable pair of a code and a description for one drug form, filled through setters with
 * nothing checked. toString prints both values, nulls included.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import java.io.Serializable;

/**
 * One form (tablet, syrup ...) in which a drug of the drug interaction service exists.
 */
public final class XDrugFormItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;

	private String description;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return String.format("XDrugFormItem [code=%s, description=%s]", this.code, this.description);
	}
}
