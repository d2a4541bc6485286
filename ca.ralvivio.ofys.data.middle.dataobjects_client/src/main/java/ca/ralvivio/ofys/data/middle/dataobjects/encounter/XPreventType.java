/*
 * Lists prevention, vaccination, health-education and examination items, as grouped by the Javadoc
 * headings. Each constant carries a numeric code, a message key for its displayed label, a
 * category from XPreventTypeType and a free-text indication. The hundreds digit of each code
 * follows its category: 1xx PREVENT, 2xx VACCIN, 3xx DEMANDER, 4xx EXAMINER. Stored codes are
 * turned back into constants through from or fromValue. toString yields the localized label
 * through Messages, and getPreventRefValues picks out the PREVENT group.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.ArrayList;

public enum XPreventType implements EnumWithValue<XPreventType> {
	/**
	 * Prévention
	 */
	LIPID(100, "preventtype.LIPID", XPreventTypeType.PREVENT, ""),	
	GLYC(101, "preventtype.GLYC", XPreventTypeType.PREVENT, ""),
	MAMMO(102, "preventtype.MAMMO", XPreventTypeType.PREVENT, ""),
	FOBT(103, "preventtype.FOBT", XPreventTypeType.PREVENT, ""),
	COLONOSCOPY(104, "preventtype.COLONOSCOPY", XPreventTypeType.PREVENT, ""),
	SIGMOIDOSCOPY(105, "preventtype.SIGMOIDOSCOPY", XPreventTypeType.PREVENT, ""),
	GONOR(106, "preventtype.GONOR", XPreventTypeType.PREVENT, ""),	
	SYPH(107, "preventtype.SYPH", XPreventTypeType.PREVENT, ""),
	CHLAM(108, "preventtype.CHLAM", XPreventTypeType.PREVENT, ""),
	VIH(109, "preventtype.VIH", XPreventTypeType.PREVENT, ""),
	HEP_B_C(110, "preventtype.HEP_B_C", XPreventTypeType.PREVENT, ""),
	CC_COLO_RECT(111, "preventtype.CC_COLO_RECT", XPreventTypeType.PREVENT, ""),
	CYTO_CERV(112, "preventtype.CYTO_CERV", XPreventTypeType.PREVENT, ""),
	
	/**
	 * Vaccination
	 */
	RRO(200, "preventtype.RRO", XPreventTypeType.VACCIN, "Femmes non enceintes en ege de procreer; les stagiaires et travailleurs de la sante."),	
	VARIC(201, "preventtype.VARIC", XPreventTypeType.VACCIN, "Determiner le statut immunitaire contre la varicelle; Porter une attention particuliere aux individus e risque de contracter la varicelle, de developper des complications ou de la transmettre e des personnes vulnerables (voir liste)."),	
	HEP_A(202, "preventtype.HEP_A", XPreventTypeType.VACCIN, "Voir la liste des personnes e risque."),
	PNEU(203, "preventtype.PNEU", XPreventTypeType.VACCIN, "Selon l'ege et la liste des personnes e risque"),
	ZONA(204, "preventtype.ZONA", XPreventTypeType.VACCIN, "Selon l'ege et la liste des personnes e risque."),
	INFLU(205, "preventtype.INFLU", XPreventTypeType.VACCIN, "Selon l'ege et la liste des personnes e risque."),
	/**
	 * The constant name is mixed case, so valueOf and any stored constant name must match "dcaT"
	 * exactly; DCAT_D2T5 below is a separate constant with code 212.
	 */
	dcaT(206, "preventtype.dcaT", XPreventTypeType.VACCIN, ""),	
	/**
	 * The message key here is preventtype.d2T5 with a lower-case d, not the constant name, so
	 * resource files must use that exact spelling; DCAT_D2T5 likewise uses preventtype.dcatD2T5.
	 */
	D2T5(207, "preventtype.d2T5", XPreventTypeType.VACCIN, ""),
	PAPILL(208, "preventtype.PAPILL", XPreventTypeType.VACCIN, ""),
	SPIRO(209, "preventtype.SPIRO", XPreventTypeType.VACCIN, "Pour la MPOC, la spirometrie est recommandee chez les fumeurs et anciens fumeurs de plus de 40 ans qui ont les symptemes suivants : toux, toux et expectoration frequentes, essoufflement facile, wheezing, infection des voies respiratoires frequentes ou plus longtemps que les autres."),
	OSTEOD(210, "preventtype.OSTEOD", XPreventTypeType.VACCIN, ""),
	ECHO_ABD(211, "preventtype.ECHO_ABD", XPreventTypeType.VACCIN, ""),
	DCAT_D2T5(212, "preventtype.dcatD2T5", XPreventTypeType.VACCIN, ""),
	HEP_B(213, "preventtype.HEP_B", XPreventTypeType.VACCIN, "Voir la liste des personnes e risque."),
	MENING(214, "preventtype.MENING", XPreventTypeType.VACCIN, "Voir la liste des personnes e risque."),
	
	/**
	 * Activités de promotion et d'éducation à la santé
	 */
	TABAC(300, "preventtype.TABAC", XPreventTypeType.DEMANDER, ""),	
	ALIM(301, "preventtype.ALIM", XPreventTypeType.DEMANDER, ""),
	ACT_PHYS(302, "preventtype.ACT_PHYS", XPreventTypeType.DEMANDER, ""),
	VIOLENCE(303, "preventtype.VIOLENCE", XPreventTypeType.DEMANDER, ""),
	ITSS(304, "preventtype.ITSS", XPreventTypeType.DEMANDER, ""),	
	ALC(305, "preventtype.ALC", XPreventTypeType.DEMANDER, ""),
	DEPR(306, "preventtype.DEPR", XPreventTypeType.DEMANDER, ""),
	AC_FOL(307, "preventtype.AC_FOL", XPreventTypeType.DEMANDER, ""),
	OSTEOP(308, "preventtype.OSTEOP", XPreventTypeType.DEMANDER, ""),
	SEINS(309, "preventtype.SEINS", XPreventTypeType.DEMANDER, ""),
	PROST(310, "preventtype.PROST", XPreventTypeType.DEMANDER, ""),	
	CHUTE(311, "preventtype.CHUTE", XPreventTypeType.DEMANDER, ""),
	DEF_COGN(312, "preventtype.DEF_COGN", XPreventTypeType.DEMANDER, ""),
	
	/**
	 * Examens de santé systématisés
	 */
	TA(400, "preventtype.TA", XPreventTypeType.EXAMINER, ""),	
	PDS(401, "preventtype.PDS", XPreventTypeType.EXAMINER, ""),
	IMC(402, "preventtype.IMC", XPreventTypeType.EXAMINER, ""),
	TT(403, "preventtype.TT", XPreventTypeType.EXAMINER, ""),
	VISION(404, "preventtype.VISION", XPreventTypeType.EXAMINER, "");
	
	/**
	 * Persisted code, which must stay unique because from returns the first constant whose value
	 * matches.
	 */
	public final int value;
	/**
	 * Message key passed to Messages.getString; this field is separate from the constant name that
	 * Enum.name() and valueOf use.
	 */
	private final String name;
	/**
	 * Entries without indication text hold an empty string rather than null, so getIndicationSpec
	 * never returns null for the current constants.
	 */
	private final String indicationSpec;
	private final XPreventTypeType preventTypeReference;
	
	XPreventType(final int value, final String name, final XPreventTypeType preventTypeReference, final String indication) {
		this.value = value;		
		this.name = name;
		this.preventTypeReference = preventTypeReference;
		this.indicationSpec = indication;
	}
	
	@Override
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Linear search over values(), unboxing the argument for each comparison; for example,
	 * from(203) returns PNEU. A null argument, or a code that no constant carries such as 113,
	 * yields null, so callers must handle null.
	 */
	public static XPreventType from(final Integer value) {
		if (value != null) {
			for (final XPreventType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// The text depends on the active Messages resources, so it is unfit as a stored key;
		// persist value instead and read it back with from.
		return Messages.getString(this.name);
	}

	public String getIndicationSpec() {
		return this.indicationSpec;
	}

	public XPreventTypeType getPreventTypeReference() {
		return this.preventTypeReference;
	}
	
	public static XPreventType[] getPreventRefValues() {
		// Builds a fresh array on every call, in declaration order; with the current constants it
		// holds the 13 entries coded 100 to 112.
		ArrayList<XPreventType> xp = new ArrayList<>();
		for (XPreventType xpt : values()) {
			if (XPreventTypeType.PREVENT.equals(xpt.preventTypeReference)) {
				xp.add(xpt);
			}
		}
		return xp.toArray(new XPreventType[] {});
	}

	@Override
	public XPreventType fromValue(Integer id) {
		// Ignores the receiver and delegates to the static lookup, so any constant can be used to
		// call it.
		return from(id);
	}
	
	
}
