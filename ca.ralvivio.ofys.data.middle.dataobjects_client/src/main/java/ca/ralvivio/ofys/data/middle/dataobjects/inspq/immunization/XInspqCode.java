/*
 * Serializable triple of strings naming one coded value. The no-argument constructor leaves all
 * three null for filling through setters, and the three-argument one sets them in one step.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

/**
 * A coded value of the immunization registry: the code system, the code and its display text.
 */
public class XInspqCode implements Serializable {
	private static final long serialVersionUID = 1L;
	private String system;
	private String code;
	private String display;

	public XInspqCode() {
	}

	public XInspqCode(String system, String code, String display) {
		this.system = system;
		this.code = code;
		this.display = display;
	}

	public String getSystem() {
		return system;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	@Override
	public String toString() {
		// Null fields appear as the text null, since string concatenation converts them that way;
		// all three fields are printed.
		return "XInspqCode [system=" + system + ", code=" + code + ", display=" + display + "]";
	}
}
