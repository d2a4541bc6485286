/*
 * Enumerates body sites for administering a substance, each with an integer id (0, then steps of
 * one million) and French and English labels chosen by locale in description. getSite(Integer)
 * hands the lookup to XPrescriptionDomains. getSite(String) tries the constant name, then a
 * numeric id through that same lookup, then free-text matching against the labels under looser and
 * looser rules, and gives null when nothing fits.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum XMyHumanSubstanceAdministrationSite {
	SO_NA(new Integer(0), "S/O", "N/A"),
	BE(new Integer(1000000), "oreilles-bilatérales", "ears-bilateral"),
	BN(new Integer(2000000), "narines-bilatérales", "nares-bilateral"),
	BU(new Integer(3000000), "fesse", "buttock"),
	LA(new Integer(4000000), "bras-gauche", "arm-left"),
	LAC(new Integer(5000000), "thorax antérieur", "chest-anterior"),
	LACF(new Integer(6000000), "fosse antécubitale-gauche", "antecubital fossa-left"),
	LD(new Integer(7000000), "deltoïde-gauche", "deltoid-left"),
	LE(new Integer(8000000), "oreille-gauche", "ear-left"),
	LEJ(new Integer(9000000), "jugulaire externe-gauche", "external jugular-left"),
	LF(new Integer(10000000), "pied-gauche", "foot-left"),
	LG(new Integer(11000000), "moyen fessier-gauche", "gluteus medius-left"),
	LH(new Integer(12000000), "main-gauche", "hand-left"),
	LIJ(new Integer(13000000), "jugulaire interne-gauche", "internal jugular-left"),
	LLAQ(new Integer(14000000), "quadrant abd inf-gauche", "lower abd quadrant-left"),
	LLFA(new Integer(15000000), "avant-bras distal-gauche", "lower forearm-left"),
	LMFA(new Integer(16000000), "avant-bras moyen-gauche", "mid forearm-left"),
	LN(new Integer(17000000), "narine-gauche", "naris-left"),
	LPC(new Integer(18000000), "thorax post-gauche", "posterior chest-left"),
	LSC(new Integer(19000000), "sous-clavière-gauche", "subclavian-left"),
	LT(new Integer(20000000), "cuisse-gauche", "thigh-left"),
	LUA(new Integer(21000000), "bras proximal-gauche", "upper arm-left"),
	LUAQ(new Integer(22000000), "quadrant abd sup-gauche", "upper abd quadrant-left"),
	LUFA(new Integer(23000000), "avant-bras prox-gauche", "upper forearm-left"),
	LVG(new Integer(24000000), "grand fessier-gauche", "ventragluteal-left"),
	LVL(new Integer(25000000), "vaste externe-gauche", "vastus lateralis-left"),
	OD(new Integer(26000000), "oeil-droit", "eye-right"),
	OS(new Integer(27000000), "oeil-gauche", "eye-left"),
	OU(new Integer(28000000), "oeil droit et gauche", "eye left and right"),
	PA(new Integer(29000000), "périanale", "perianal"),
	PERIN(new Integer(30000000), "périnéale", "perineal"),
	RA(new Integer(31000000), "bras-droit", "arm-right"),
	RAC(new Integer(32000000), "thorax anterieur-droit", "anterior chest-right"),
	RACF(new Integer(33000000), "fosse antecubitale-droit", "antecubital fossa-right"),
	RD(new Integer(34000000), "deltoïde-droit", "deltoid-right"),
	RE(new Integer(35000000), "oreille-droite", "ear-right"),
	REJ(new Integer(36000000), "jugulaire externe-droite", "external jugular-right"),
	RF(new Integer(37000000), "pied-droit", "foot-right"),
	RG(new Integer(38000000), "moyen fessier-droit", "gluteus medius-right"),
	RH(new Integer(39000000), "main-droite", "hand-right"),
	RIJ(new Integer(40000000), "jugulaire interne-droit", "internal jugular-right"),
	RLAQ(new Integer(41000000), "quadrant abd inf-droit", "lower abd quadrant-right"),
	RLFA(new Integer(42000000), "avant-bras distal-droit", "lower forearm-right"),
	RMFA(new Integer(43000000), "avant-bras moyen-droit", "mid forearm-right"),
	RN(new Integer(44000000), "narine-droite", "naris-right"),
	RPC(new Integer(45000000), "thorax post-droit", "posterior chest-right"),
	RSC(new Integer(46000000), "sous-clavière-droite", "subclavian-right"),
	RT(new Integer(47000000), "cuisse-droite", "thigh-right"),
	RUA(new Integer(48000000), "bras proximal-droit", "upper arm-right"),
	RUAQ(new Integer(49000000), "quadrant abd sup-droit", "upper abd quadrant-right"),
	RUFA(new Integer(50000000), "avant-bras proximal-droit", "upper forearm-right"),
	RVG(new Integer(51000000), "grand fessier-droit", "ventragluteal-right"),
	RVL(new Integer(52000000), "vaste externe-droit", "vastus lateralis-right");

	private final Integer id;
	private final String descFr;
	private final String descEn;

	private XMyHumanSubstanceAdministrationSite(final Integer i1, final String dFr, final String dEn) {
		id = i1;
		descFr = dFr;
		descEn = dEn;
	}

	public String value() {
		return name();
	}

	public int getId() {
		return id;
	}

	public String description() {
		if (LocaleProvider.isEnglish()) {
			return descEn;
		} else {
			return descFr;
		}
	}

	public static XMyHumanSubstanceAdministrationSite getSite(final Integer i) {
		return XPrescriptionDomains.getOnlySite(i);
	}

	public static XMyHumanSubstanceAdministrationSite getSite(String s) {
		XMyHumanSubstanceAdministrationSite site = null;

		// Blank or null input returns null at once.
		if (StringUtils.isBlank(s)) {
			return site;
		} else {
			// The exact constant name is tried first, case-sensitively. valueOf throws on an
			// unknown name, and that exception is swallowed so the next attempt runs.
			try {
				site = XMyHumanSubstanceAdministrationSite.valueOf(s);
			} catch (Exception e) {}

			if (site == null) {
				// A numeric string is then looked up as an id. The label searches run only inside
				// the catch, that is when parsing or the id lookup throws; a number that the
				// lookup resolves to null ends the search with null.
				try {
					site = XPrescriptionDomains.getOnlySite(Integer.parseInt(s));
				} catch (Exception e) {
					// The text is passed through StringUtils.NormalizeToLowercase before it is
					// compared with the labels.
					s = StringUtils.NormalizeToLowercase(s);

					// First pass: a whole label equal to the text, ignoring case. For each
					// constant the French label is checked before the English one, in declaration
					// order.
					for (XMyHumanSubstanceAdministrationSite f : XMyHumanSubstanceAdministrationSite.values()) {
						if (f.descFr.equalsIgnoreCase(s)) {
							site = f;
							break;
						}

						if (f.descEn.equalsIgnoreCase(s)) {
							site = f;
							break;
						}
					}

					// Second pass: the first label that contains the text, case-sensitively. For
					// example, "cuisse" equals no label but finds LT before RT, because LT is
					// declared first.
					if (site == null) {
						for (XMyHumanSubstanceAdministrationSite f : XMyHumanSubstanceAdministrationSite.values()) {
							if (f.descFr.contains(s)) {
								site = f;
								break;
							}

							if (f.descEn.contains(s)) {
								site = f;
								break;
							}
						}
					}

					// Splitting on single spaces means repeated spaces leave empty words in the
					// list.
					if (site == null) {
						// TODO if we want to find only 1 with 1 word ?
						final List<String> words = new ArrayList<>(Arrays.asList(s.split(" ")));
						// A side written as a separate word is taken out and kept as the "-side"
						// ending the descriptions carry, so dropping words below never drops it.
						String side = "";
						// List.remove matches whole words and removes only the first occurrence.
						// Only the first side word present, in this array order, is taken out, and
						// only when more than one word is present.
						for (final String w : new String[] { "droite", "droit", "gauche", "right", "left" }) {
							if (words.size() > 1 && words.remove(w)) {
								side = "-" + w;
								break;
							}
						}
						// Without a side, i starts at 1, so the full phrase is not retried.
						// Trailing words are dropped one at a time down to the first word alone. A
						// single-word input skips this loop. Example: "bras proximal droit" fails
						// above, then "bras proximal-droit" finds RUA; "bras proximal epaule"
						// fails, then "bras proximal" finds LUA.
						for (int i = side.isEmpty() ? 1 : 0; i < words.size(); i++) {
							// Rebuilds the first words.size() - i words with single spaces between
							// them, then appends the side suffix.
							final StringBuilder b = new StringBuilder(s.length());
							for (int j = 0; j < words.size() - i; j++) {
								if (j != 0) {
									b.append(' ');
								}
								b.append(words.get(j));
							}
							b.append(side);

							// contains takes the StringBuilder as a CharSequence, so the built
							// text is matched as a substring. French is checked before English,
							// and the first constant in declaration order wins.
							for (XMyHumanSubstanceAdministrationSite f : XMyHumanSubstanceAdministrationSite.values()) {
								if (f.descFr.contains(b)) {
									site = f;
									break;
								}

								if (f.descEn.contains(b)) {
									site = f;
									break;
								}

							}

							// Stops at the longest word prefix that matches any label.
							if (site != null) {
								break;
							}
						}
					}

				}
			}

			// Returns whatever the last attempt left, which is null if nothing matched.
			return site;
		}
	}
}
