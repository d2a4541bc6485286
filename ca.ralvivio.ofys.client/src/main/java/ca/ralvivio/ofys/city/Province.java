/*
 * Immutable pair of a province code and its display name, shown as for example "Ontario (ON)".
 */
package ca.ralvivio.ofys.city;

/**
 * A province of the local city index: its code (QC, ON ...) and its name in the user's language.
 */
public class Province {
	public final String code;
	public final String name;

	public Province(String code, String name) {
		this.code = code;
		this.name = name;
	}

	@Override
	public String toString() {
		return name + " (" + code + ")";
	}
}
