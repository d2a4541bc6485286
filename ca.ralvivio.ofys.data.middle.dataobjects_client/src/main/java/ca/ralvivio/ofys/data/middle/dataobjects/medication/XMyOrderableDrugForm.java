/*
 * Lists orderable drug forms, each with a numeric id and French and English long and short labels,
 * and resolves a form from an id or from free text. The constants are built when the class loads.
 * Where a constant supplies no short label, the constructor derives one by swapping words in the
 * long label. After that, the static block fills a set of ids. The label getters choose a language
 * on every call through LocaleProvider. getDrugForm(String) tries looser and looser matches before
 * it falls back to TAB, and lookup by id is passed on to XPrescriptionDomains.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The constants are declared in a different order from their ids (BAR is 235 but sits before
 * BARSOAP at 106). Code that needs a stable number should use getId(), not ordinal(). The order
 * does matter in getDrugForm(String): the name, letters-only and token searches go through
 * values() in declaration order, so an earlier constant wins a tie.
 */
public enum XMyOrderableDrugForm
{
	/**
	 * Constructor argument order is id, French long, French short, English long, English short.
	 * Note that the French short label comes before the English long label, unlike the field
	 * order.
	 */
	SO_NA(new Integer(100), "Voir détails", "->d\\u00E9t.",
			"See details", "->det."),
	AER(new Integer(101), "aérosol", "a\\u00E9r.", "aerosol", "aer."),
	BAINHL(new Integer(102), "inhalateur active par l'inspiration", "",
			"breath Activated inhaler", ""),
	INHLSOL(new Integer(103), "solution en inhalation", "sol inh.",
			"inhalant solution", "inh sol"),
	MDINHL(new Integer(104), "aérosol doseur", "a\\u00E9r dos",
			"metered dose inhaler", "met dos inh"),
	NASSPRY(new Integer(105), "vaporisateur nasal", "vap nas", "nasal spray",
			"nas spr"),
	BAR(new Integer(235), "barre", "bar", "bar", "bar"),
	BARSOAP(new Integer(106), "barre de savon", "bar", "bar soap", "bar"),
	MEDBAR(new Integer(107), "barre de savon médicamenté", "bar m\\u00E9d",
			"medicated bar soap", "medic. bar"),
	CHEWBAR(new Integer(247), "barre à croquer", "bar croq.", "chewable bar",
			"chew bar"),
	BEAD(new Integer(108), "gouttes", "gt", "beads", "beads"),
	CAKE(new Integer(246), "gâteau", "g\\u00E2t", "cake", "cake"),
	CEMENT(new Integer(245), "ciment", "", "cement", ""),
	CRM(new Integer(109), "crème", "", "cream", ""),
	NASCRM(new Integer(110), "crème nasale", "cr nas", "nasal cream", "nas cr"),
	OPCRM(new Integer(111), "crème ophtalmique", "cr opht", "ophthalmic cream",
			"opht cr"),
	ORCRM(new Integer(112), "crème orale", "cr or.", "oral cream", "or. cr"),
	OTCRM(new Integer(113), "crème otique", "cr ot.", "otic cream", "ot. cr"),
	RECCRM(new Integer(114), "crème rectale", "cr rect", "rectal cream",
			"rect cr"),
	TOPCRM(new Integer(115), "crème topique", "cr top.", "topical cream",
			"top. cr"),
	VAGCRM(new Integer(116), "crème vaginale", "cr vag.", "vaginal cream",
			"vag. cr"),
	VAGCRMAPL(new Integer(117), "crème vaginale avec applicateur",
			"cr vag. appl", "vaginal cream with applicator", "vag cr appl"),
	CRYS(new Integer(244), "cristaux", "", "crystals", ""),
	DERMSPRY(new Integer(118), "vaporisateur dermique", "vap derm",
			"dermal spray", "derm spray"),
	DISK(new Integer(119), "disque", "", "disk", ""),
	FLAKE(new Integer(243), "flocons", "", "flakes", ""),
	FOAM(new Integer(120), "mousse", "", "foam", ""),
	FOAMAPL(new Integer(121), "mousse avec applicateur", "",
			"foam with applicator", ""),
	RECFORM(new Integer(122), "mousse rectale", "", "rectal foam", ""),
	VAGFOAM(new Integer(123), "mousse vaginale", "", "vaginal foam", ""),
	VAGFOAMAPL(new Integer(124), "mousse vaginale avec applicateur", "",
			"vaginal foam with applicator", ""),
	GASINHL(new Integer(242), "gas à inhaler", "", "gas for inhalation", ""),
	GEL(new Integer(125), "gel", "", "gel", ""),
	GELAPL(new Integer(126), "gel avec applicateur", "", "gel with applicator",
			""),
	NASGEL(new Integer(127), "gel nasal", "", "nasal gel", ""),
	OPGEL(new Integer(128), "gel ophtalmique", "gel opht", "ophthalmic gel",
			"opht gel"),
	OTGEL(new Integer(129), "gel otique", "", "otic gel", ""),
	TOPGEL(new Integer(130), "gel topique", "get top.", "topical gel",
			"top. gel"),
	URETHGEL(new Integer(131), "gel uretral", "", "urethral gel", ""),
	VAGGEL(new Integer(132), "gel vaginal", "gel vag", "vaginal gel", "vag gel"),
	VGELAPL(new Integer(133), "gel vaginal avec applicateur", "gel vag appl",
			"vaginal gel with applicator", "vag gel appl"),
	GRAN(new Integer(134), "granules", "", "granules", ""),
	GUM(new Integer(135), "gomme à mâcher", "", "chewing gum", ""),
	INHL(new Integer(136), "produit pour inhalation", "", "inhalant", ""),
	BAINHLPWD(new Integer(137), "poudre inhalée activée par l'inspiration", "",
			"breath activated powder inhaler", ""),
	INHLPWD(new Integer(138), "poudre à inhaler", "", "inhalant powder", ""),
	MDINHLPWD(new Integer(139), "inhalateur à dosage mesure", "",
			"metered dose powder inhaler", ""),
	NASINHL(new Integer(140), "inhalant nasal", "", "nasal inhalant", ""),
	ORINHL(new Integer(141), "inhalant oral", "", "oral inhalant", ""),
	LIQCLN(new Integer(241), "nettoyants liquide", "", "liquid cleanser", ""),
	LIQSOAP(new Integer(240), "savon liquide medicamenté", "",
			"medicated liquid soap", ""),
	SHMP(new Integer(142), "shampooing", "", "shampoo", ""),
	LTN(new Integer(143), "lotion", "", "lotion", ""),
	TOPLTN(new Integer(144), "lotion topique", "", "topical lotion", ""),
	OIL(new Integer(145), "huile", "", "oil", ""),
	TOPOIL(new Integer(146), "huile topique", "", "topical oil", ""),
	OINT(new Integer(147), "onguent", "", "ointment", ""),
	NASOINT(new Integer(148), "onguent nasal", "", "nasal ointment", ""),
	OINTAPL(new Integer(149), "onguent avec applicateur", "",
			"ointment with applicator", ""),
	OPOINT(new Integer(150), "onguent ophtalmique", "", "ophthalmic ointment",
			""),
	OTOINT(new Integer(151), "onguent otique", "", "otic ointment", ""),
	RECOINT(new Integer(152), "onguent rectal", "", "rectal ointment", ""),
	TOPOINT(new Integer(153), "onguent topique", "", "topical ointment", ""),
	VAGOINT(new Integer(154), "onguent vaginal", "", "vaginal ointment", ""),
	VAGOINTAPL(new Integer(155), "onguent vaginal avec applicateur", "",
			"vaginal ointment with applicator", ""),
	PAD(new Integer(156), "tampon", "", "pad", ""),
	MEDPAD(new Integer(157), "tampon médicamenté", "", "medicated pad", ""),
	PASTE(new Integer(158), "pâte", "", "paste", ""),
	PUD(new Integer(239), "pudding", "", "pudding", ""),
	TPASTE(new Integer(238), "pâte dentifrice", "", "toothpaste", ""),
	PATCH(new Integer(159), "timbre", "", "patch", ""),
	TPATCH(new Integer(160), "timbre transdermique", "", "transdermal patch",
			""),
	TPATH16(new Integer(161), "timbre transdermique 16h", "",
			"16h Transdermal patch", ""),
	TPATH24(new Integer(162), "timbre transdermique 24h", "",
			"24h Transdermal patch", ""),
	TPATH2WK(new Integer(163), "timbre transdermique bihebdomadaire", "",
			"biweekly Transdermal patch", ""),
	TPATH72(new Integer(164), "timbre transdermique 72h", "",
			"72h Transdermal patch", ""),
	TPATHWK(new Integer(165), "timbre transdermique hebdomadaire", "",
			"weekly Transdermal patch", ""),
	PELLET(new Integer(237), "pellets", "", "pellet", ""),
	PILL(new Integer(166), "comprimé", "", "pill", ""),
	CAP(new Integer(167), "capsule", "", "capsule", ""),
	ORCAP(new Integer(168), "capsule orale", "", "oral capsule", ""),
	ENTCAP(new Integer(169), "capsule entérique", "", "enteric coated capsule",
			""),
	ERENTCAP(new Integer(170), "capsule entérique à liberation prolongée", "",
			"extended release enteric coated capsule", ""),
	ERCAP(new Integer(171), "capsule à libération prolongée", "",
			"extended release capsule", ""),
	ERCAP12(new Integer(172), "capsule à libération prolongée 12h", "",
			"12 hour extended release capsule", ""),
	ERCAP24(new Integer(173), "capsule à libération prolongée 24h", "",
			"24 hour extended release capsule", ""),
	ERECCAP(new Integer(236), "capsule entérique à libération prolongée", "",
			"extended release enteric coated capsule", ""),
	/**
	 * TAB is the result getDrugForm(String) returns when no other search step finds a form.
	 */
	TAB(new Integer(174), "comprimé", "", "tablet", ""),
	ORTAB(new Integer(175), "comprimé oral", "", "oral tablet", ""),
	BUCTAB(new Integer(176), "comprimé buccal", "", "buccal tablet", ""),
	SRBUCTAB(new Integer(177), "comprimé buccal à libération prolongée", "",
			"sustained release buccal tablet", ""),
	CAPLET(new Integer(178), "caplet", "", "caplet", ""),
	CHEWTAB(new Integer(179), "comprimé croquable", "", "chewable tablet", ""),
	CPTAB(new Integer(180), "comprimé de particules enrobées", "",
			"coated particles tablet", ""),
	DISINTAB(new Integer(181), "comprimé fondant", "", "disintegrating tablet",
			""),
	DRTAB(new Integer(182), "comprimé à libération retardée", "",
			"delayed release tablet", ""),
	ECTAB(new Integer(183), "comprimé entérique", "",
			"enteric Coated tablet", ""),
	ERTAB(new Integer(184), "comprimé à libération prolongée", "",
			"extended release tablet", ""),
	ERECTAB(new Integer(185), "comprimé entérique à libération prolongé", "",
			"extended release enteric Coated tablet", ""),
	ERTAB12(new Integer(186), "comprimé à libération prolongée 12h", "",
			"12h extended release tablet", ""),
	ERTAB24(new Integer(187), "comprimé à libération prolongée 24h", "",
			"24h extended release tablet", ""),
	ORTROCHE(new Integer(188), "troche lozenge/oral", "",
			"lozenge/oral troche", ""),
	SLTAB(new Integer(189), "comprimé sublingual", "co s/l", "sublingual tablet", "s/l tab"),
	VAGTAB(new Integer(190), "comprimé vaginal", "", "vaginal tablet", ""),
	POWD(new Integer(191), "poudre", "", "powder", ""),
	TOPPWD(new Integer(192), "poudre topique", "", "topical powder", ""),
	RECPWD(new Integer(193), "poudre rectale", "", "rectal powder", ""),
	VAGPWD(new Integer(194), "poudre vaginal", "", "vaginal powder", ""),
	PWDSPRY(new Integer(195), "poudre à vaporiser", "", "powder spray", ""),
	RECSPRY(new Integer(196), "vaporisateur rectal", "", "rectal spray", ""),
	SOL(new Integer(197), "solution", "", "solution", ""),
	DROP(new Integer(198), "gouttes", "", "drops", ""),
	NDROP(new Integer(199), "gouttes nasales", "", "nasal drops", ""),
	OPDROP(new Integer(200), "gouttes ophtalmiques", "", "ophthalmic drops",
			""),
	OTDROP(new Integer(201), "gouttes otiques", "", "otic drops", ""),
	IPSOL(new Integer(202), "solution intrapéritonéale", "",
			"intraperitoneal solution", ""),
	IRSOL(new Integer(203), "solution pour irrigation", "",
			"irrigation solution", ""),
	DOUCHE(new Integer(204), "douche", "", "douche", ""),
	ENEMA(new Integer(205), "lavement", "", "enema", ""),
	OPIRSOL(new Integer(206), "solution pour irrigation ophatalmique", "",
			"ophthalmic irrigation solution", ""),
	IVSOL(new Integer(207), "solution intraveineuse", "",
			"intravenous solution", ""),
	ORALSOL(new Integer(208), "solution orale", "", "oral solution", ""),
	ELIXIR(new Integer(209), "élixir", "", "elixir", ""),
	ORDROP(new Integer(210), "gouttes orales", "", "oral drops", ""),
	RINSE(new Integer(211), "rince-bouche", "", "mouthwash/Rinse", ""),
	SYRUP(new Integer(212), "sirop", "", "syrup", ""),
	RECSOL(new Integer(213), "solution rectale", "", "rectal solution", ""),
	TOPSOL(new Integer(214), "solution topique", "", "topical solution", ""),
	LIN(new Integer(215), "liniment", "", "liniment", ""),
	MUCTOPSOL(new Integer(216), "solution topique pour membrane muqueuse", "",
			"mucous membrane topical solution", ""),
	TINC(new Integer(217), "teinture", "", "tincture", ""),
	SPRYADAPT(new Integer(218), "vaporisateur", "", "spray", ""),
	SUPP(new Integer(219), "suppositoire", "", "suppository", ""),
	RECSUPP(new Integer(220), "suppositoire rectale", "", "rectal suppository",
			""),
	URETHSUPP(new Integer(221), "suppositoire urétrale", "",
			"urethral suppository", ""),
	VAGSUPP(new Integer(222), "suppositoire vaginal", "", "vaginal suppository",
			""),
	SUSP(new Integer(223), "suspension", "", "suspension", ""),
	ITSUSP(new Integer(224), "suspension intrathécale", "",
			"intrathecal suspension", ""),
	OPSUSP(new Integer(225), "suspension ophtalmique", "",
			"ophthalmic suspension", ""),
	ORSUSP(new Integer(226), "suspension orale", "", "oral suspension", ""),
	ERSUSP(new Integer(227), "suspension à libération prolongée", "",
			"extended-release suspension", ""),
	ERSUSP12(new Integer(228), "suspension à libération prolongée 12h", "",
			"12h extended-release suspension", ""),
	ERSUSP24(new Integer(229), "suspension à libération prolongée 24h", "",
			"24h extended release suspension", ""),
	OTSUSP(new Integer(230), "suspension otique", "", "otic suspension", ""),
	RECSUSP(new Integer(231), "suspension rectale", "", "rectal suspension",
			""),
	SWAB(new Integer(232), "écouvillon", "", "swab", ""),
	MEDSWAB(new Integer(233), "écouvillon medicamente", "", "medicated swab",
			""),
	VAGSPRY(new Integer(234), "vaporisateur vaginal", "", "vaginal spray", ""),
	WAFER(new Integer(248), "gaufrette", "", "wafer", "");
	/**
	 * Holds the ids of the patch, pellet, pill, capsule, tablet, troche, suppository and wafer
	 * constants. Membership is tested by Integer id, not by constant.
	 */
	public static Set<Integer> setFormatComptable = new HashSet<Integer>();
	/**
	 * Enum constants are always constructed before static blocks run, so the set is empty while
	 * the constructors execute and is filled once here during class initialisation.
	 */
	static
	{
		Integer[] inFormatComptable = new Integer[] { 159, 160, 161, 162, 163,
				164, 165, 237, 166, 167, 168, 169, 170, 171, 172, 173, 236,
				174, 175, 176, 177, 178, 179, 180, 181, 182, 183, 184, 185,
				186, 187, 188, 189, 190, 219, 220, 221, 222, 248 };
		for (Integer ii : inFormatComptable)
		{
			setFormatComptable.add(ii);
		}
	}

	/**
	 * Stored boxed but returned unboxed by getId(). It is the key used when looking a form up by
	 * number.
	 */
	private final Integer id;
	private final String descFr;
	private final String descEn;
	/**
	 * Never empty for a constant that passes an explicit abbreviation. Otherwise it holds the
	 * derived word-substituted label.
	 */
	private final String descFrShort;
	private final String descEnShort;

	/**
	 * Both short arguments must be non-null, because length() is called on them. For the French
	 * fallback, replaceEach makes a single pass with no re-replacement. When two search words
	 * match at the same position, the earlier one in the array wins, so "ophtalmiques" is listed
	 * before "ophtalmique". Example: OPDROP has no French short label, so "gouttes ophtalmiques"
	 * becomes "gttes opht". VAGSUPP's "suppositoire vaginal" becomes "supp. vag.".
	 */
	XMyOrderableDrugForm(Integer id, String descFr, String descFrShort,
			String descEn, String descEnShort)
	{
		this.id = id;
		this.descFr = descFr;
		this.descEn = descEn;

		// Sans abréviation fournie, on abrège la description complète
		this.descFrShort = (descFrShort.length() > 0) ? descFrShort
				: StringUtils.replaceEach(descFr, new String[]
				{ "applicateur", "capsule", "entérique", "lavement",
						"ophtalmiques", "nasales", "comprimé", "pour",
						"gouttes", "solution", "topique", "suppositoire",
						"intrathécale", "ophtalmique", "orale", "prolongée",
						"libération", "otique", "rectale", "suspension",
						"écouvillon", "medicamente", "vaginal", "vaporisateur"
				},
						new String[]
						{ "appl.", "caps", "entér.", "lav.", "opht", "nas.",
								"co", "pr", "gttes", "sol.", "top.", "supp.",
								"intrath", "opht", "or.", "prol.", "libér.",
								"otiq.", "rect", "susp.", "écouv.", "medic.",
								"vag.", "vap" });

		// Same single-pass substitution on the English label. Words absent from the table, such as
		// "tablet" or "cream", stay as they are. Example: OPDROP "ophthalmic drops" becomes "opht
		// drps", and VAGSUPP "vaginal suppository" becomes "vag. supp.".
		this.descEnShort = (descEnShort.length() > 0) ? descEnShort
				: StringUtils.replaceEach(descEn, new String[]
				{ "applicator", "capsule", "nasal", "drops", "solution",
						"topical", "suppository", "intrathecal", "ophthalmic",
						"oral", "extended-release", "rectal", "suspension",
						"medicated", "vaginal", "spray" },
						new String[]
						{ "appl.", "caps", "nas.", "drps", "sol.", "top.",
								"supp.", "intrath", "opht", "or.", "ext.-rel.",
								"rect", "susp.", "medic.", "vag.", "spray" });

	}

	/**
	 * Returns the constant name (for example "VAGSUPP"), which getDrugForm(String) also accepts
	 * case-insensitively.
	 */
	public String value()
	{
		return name();
	}

	/**
	 * Auto-unboxes the stored Integer id.
	 */
	public int getId()
	{
		return this.id;
	}

	/**
	 * The language is checked on every call, so the same constant can return different text if
	 * LocaleProvider's answer changes.
	 */
	public String description()
	{
		if (LocaleProvider.isFrench())
		{
			return this.descFr;
		}
		else
		{
			return this.descEn;
		}
	}

	/**
	 * Returns the explicit abbreviation if one was given, otherwise the label derived in the
	 * constructor. The language is chosen the same way as in description().
	 */
	public String descriptionShort()
	{
		if (LocaleProvider.isFrench())
		{
			return this.descFrShort;
		}
		else
		{
			return this.descEnShort;
		}
	}

	/**
	 * Lookup by numeric id is handed entirely to XPrescriptionDomains.getOnlyDrugForm; the enum
	 * itself keeps no id map.
	 */
	public static XMyOrderableDrugForm getDrugForm(final Integer id)
	{
		return XPrescriptionDomains.getOnlyDrugForm(id);
	}

	/**
	 * Each step below returns as soon as it finds a match. The order is: exact keys in
	 * XPrescription.mapFormRQ, then mapFormSC, then the constant name, then descriptions compared
	 * on letters only, then per-word matching. Any non-null input that gets past all of these
	 * yields TAB, so the only null result is for null input.
	 */
	public static XMyOrderableDrugForm getDrugForm(String name)
	{
		// Null is the only input that returns null instead of a form.
		if (name == null)
		{
			return null;
		}
		// The map values are converted with intValue(). The resulting int is boxed back to
		// Integer, so this calls the id overload, not this String overload.
		if (XPrescription.mapFormRQ.containsKey(name))
		{
			return getDrugForm(XPrescription.mapFormRQ.get(name).intValue());
		}
		// Checked only when mapFormRQ has no entry for the exact name.
		if (XPrescription.mapFormSC.containsKey(name))
		{
			return getDrugForm(XPrescription.mapFormSC.get(name).intValue());
		}
		// Lets callers round-trip value(): "tab" or "Tab" resolves to TAB.
		for (XMyOrderableDrugForm o : XMyOrderableDrugForm.values())
		{
			if (o.name().equalsIgnoreCase(name))
			{
				return o;
			}
		}
		// This normalised text feeds both the letters-only comparison and the token split below.
		final String normalizedName = ca.ralvivio.util1.StringUtils
				.NormalizeToLowercase(name);
		// Removes every character outside a-z, so spacing, hyphens and parentheses no longer
		// matter. For example, "oral-tablet" gives "oraltablet", which equals ORTAB's English
		// label reduced the same way.
		final String lettersOnly = normalizedName.replaceAll("[^a-z]", "");
		// Each description is normalised and reduced the same way as the input, in English or
		// French. The first constant in declaration order that matches is returned.
		for (XMyOrderableDrugForm o : XMyOrderableDrugForm.values())
		{
			if (ca.ralvivio.util1.StringUtils.NormalizeToLowercase(o.descEn)
					.replaceAll("[^a-z]", "").equals(lettersOnly)
					|| ca.ralvivio.util1.StringUtils
							.NormalizeToLowercase(o.descFr)
							.replaceAll("[^a-z]", "")
							.equals(lettersOnly))
			{
				return o;
			}
		}
		// Les fourre-tout de formes
		final String[] tokens = normalizedName.split("[- )(]");

		// Collects candidates in token order, then declaration order. A form that contains several
		// tokens is added once for each of them, so the list can hold duplicates.
		List<XMyOrderableDrugForm> lstDF = new ArrayList<XMyOrderableDrugForm>();

		// The split is on hyphens, spaces and parentheses. Doubled separators produce empty
		// tokens, which are skipped.
		for (String token : tokens)
		{
			// Matching is by substring, so a short token matches broadly. For example, "gel"
			// matches GEL, GELAPL, NASGEL, OPGEL and the other gel forms.
			if (token.trim().length() > 0)
			{
				for (XMyOrderableDrugForm o : XMyOrderableDrugForm.values())
				{
					if (ca.ralvivio.util1.StringUtils
							.NormalizeToLowercase(o.descEn).contains(token)
							|| ca.ralvivio.util1.StringUtils
									.NormalizeToLowercase(o.descFr)
									.contains(token))
					{
						lstDF.add(o);
					}
				}
			}
		}
		// Exactly one entry means a single token matched a single form. Duplicates make the list
		// larger even when only one form is involved, and the loop below handles that case.
		if (lstDF.size() == 1)
		{
			return lstDF.get(0);
		}
		// Example: for "gel ophthalmic", the letters-only step fails. The tokens "gel" and
		// "ophthalmic" collect the gel forms and then the ophthalmic forms. Going through in list
		// order, GEL, GELAPL and NASGEL lack "ophthalmic", and OPGEL holds both tokens, so OPGEL
		// is returned.
		if (lstDF.size() > 1)
		{
			// S'il y a plus d'un résultat, on vérifie s'ils comportent tous les termes
			for (XMyOrderableDrugForm df : lstDF)
			{
				// Becomes true only when every non-empty token is found in the form's English or
				// French description.
				boolean foundit = false;
				for (String token : tokens)
				{
					// Empty tokens from doubled separators are skipped here, as they were when the
					// list was built.
					if (token.trim().length() == 0)
					{
						continue;
					}
					if (ca.ralvivio.util1.StringUtils
							.NormalizeToLowercase(df.descEn).contains(token)
							|| ca.ralvivio.util1.StringUtils
									.NormalizeToLowercase(df.descFr)
									.contains(token))
					{
						foundit = true;
					}
					else
					{
						// A single missing token rules out this candidate, and the next one in
						// list order is checked.
						foundit = false;
						break;
					}
				}
				// If the input contains only empty tokens, foundit stays false. In that case, and
				// when no candidate holds every token, the method continues to the TAB fallback.
				if (foundit)
				{
					return df;
				}
			}
		}
		// Finalement on va donc renvoyer "Tablet"
		return TAB;
	}
}
