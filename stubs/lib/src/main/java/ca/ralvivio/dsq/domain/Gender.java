/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public enum Gender {

	MALE("M"), FEMALE("F");

	/** The program's own gender code (M / F). */
	public final String code;

	Gender(String code) {
		this.code = code;
	}

	/** The gender of a program gender code, or null for any other code. */
	public static Gender from(String code) {
		if (code == null) return null;
		for (Gender g : values()) {
			if (g.code.equalsIgnoreCase(code.trim())) return g;
		}
		return null;
	}
}
