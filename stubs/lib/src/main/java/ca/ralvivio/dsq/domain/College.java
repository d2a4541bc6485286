/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain;

public enum College {

	// The provincial OIDs of the colleges are not known to this stand-in; each college gets a
	// stable identifier of its own so that codes round-trip within the program.
	College_de_medecins_du_Quebec("dsq.college.medecins"),
	Ordre_des_pharmaciens_du_Quebec("dsq.college.pharmaciens"),
	Ordre_des_dentistes_du_Quebec("dsq.college.dentistes"),
	Ordre_des_optometristes_du_Quebec("dsq.college.optometristes"),
	Ordre_des_sages_femmes_du_Quebec("dsq.college.sagesfemmes"),
	Ordre_des_infirmieres_du_Quebec("dsq.college.infirmieres"),
	Dietetistes("dsq.college.dietetistes"),
	Travailleur_social("dsq.college.travailleurssociaux"),
	Psychologues("dsq.college.psychologues"),
	Physiotherapeute("dsq.college.physiotherapeutes"),
	Ergotherapeute("dsq.college.ergotherapeutes");

	public final String codeOID;

	College(String codeOID) {
		this.codeOID = codeOID;
	}

	public static College fromOID(String oid) {
		for (College c : values()) {
			if (c.codeOID.equals(oid)) return c;
		}
		return null;
	}
}
