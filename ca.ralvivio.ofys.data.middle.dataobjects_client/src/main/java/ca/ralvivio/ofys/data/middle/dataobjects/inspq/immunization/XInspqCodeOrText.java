/*
 * Serializable pair of a code and a text for one value. Nothing in the class makes the two
 * exclusive, so both or neither may be set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization;

import java.io.Serializable;

/**
 * A value given either as a code or as free text (when no code applies).
 */
public class XInspqCodeOrText implements Serializable {
	private static final long serialVersionUID = 1L;
	private XInspqCode code;
	private String text;

	public XInspqCode getCode() {
		return code;
	}

	public void setCode(XInspqCode code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		// The nested code prints through XInspqCode.toString, or as null when unset.
		return "XInspqCodeOrText [code=" + code + ", text=" + text + "]";
	}
}
