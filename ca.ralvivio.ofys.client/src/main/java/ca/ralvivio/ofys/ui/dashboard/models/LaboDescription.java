/*
 * Pair of public fields; the one-argument constructor leaves entryDatetime null for a result whose
 * entry time is unknown.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

/**
 * Short description of a lab result for the lists of the web client: the requested analyses and,
 * when known, the entry time (milliseconds).
 */
public class LaboDescription {
	public String str;
	public Long entryDatetime;

	public LaboDescription(String str) {
		this(str, null);
	}

	public LaboDescription(String str, Long entryDatetime) {
		this.str = str;
		this.entryDatetime = entryDatetime;
	}
}
