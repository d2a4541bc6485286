/*
 * Maps four-character form codes to per-form sets of PDF field-name patterns, so that the fields
 * of a form can be sorted into patient, prescriber and signature-date slots. The
 * PdfExceptionFields constructor builds one FieldMapping per code and stores it in mapPdfs. After
 * that, a caller picks a mapping by code and passes each field name of the PDF to that mapping's
 * match methods, and each method tests the name against one stored pattern. The map is the only
 * state the outer class keeps, and it is complete once the constructor returns. FieldMapping takes
 * names by position, so the argument order in each table entry decides which slot a name fills.
 */
package ca.ralvivio.ofys.client.modules.encounter.pdf;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the field-name mappings for PDF forms, keyed by form code. Entry "0000" holds regular
 * expressions meant to recognise field names generically. Every other entry lists the exact field
 * names of one form.
 */
public class PdfExceptionFields {

	/**
	 * Built entirely in the constructor. Keys are four-character form codes, and each appears
	 * once. A second put with an existing key would silently replace the earlier mapping, because
	 * HashMap.put overwrites.
	 */
	public Map<String,IPdfExceptionFieldMapping> mapPdfs = new HashMap<String,IPdfExceptionFieldMapping>();
	/**
	 * Seventeen or eighteen name patterns for one form: seven for the patient (pt*), seven for the
	 * prescriber (md*), one for the signature date, plus up to three dialling-code fields. The
	 * match* methods test a PDF field name against the stored pattern with String.matches.
	 */
	class FieldMapping implements IPdfExceptionFieldMapping
	{
		/**
		 * The match methods never read this flag. Every stored name goes through String.matches
		 * whether or not it is marked as a regular expression. Only the "0000" mapping sets it to
		 * true.
		 */
		boolean isRegExp = false;
		/**
		 * No shown code assigns this field after initialisation. getCode() therefore returns
		 * "3996" for every mapping, whatever key it is stored under in mapPdfs.
		 */
		String code="3996";
		/**
		 * Patient-side slots. Each is assigned once, in the eighteen-argument constructor, which
		 * the two shorter constructors reach through this(...). None of these fields is final.
		 */
		String ptName;
		/**
		 * ptDDN is the birth-date slot, the second argument. The form entries fill it with names
		 * such as "assurée - année", "naissance-année", "date naissance", "date de naissance" or
		 * the numbered "1.date_naissance".
		 */
		String ptDDN;
		/**
		 * ptNAM comes from the third argument. Across the form entries it holds either the full
		 * wording "numéro d'assurance maladie", the bare "NAM", or "1.nam" in the numbered forms.
		 */
		String ptNAM;
		String ptAdresse;
		String ptVille;
		/**
		 * ptCP is one of five patterns whose matcher checks for null before calling
		 * String.matches. The other four are mdAdresse, ptIndTel, mdIndTel and mdIndFax. Every
		 * other matcher passes its pattern straight to String.matches.
		 */
		String ptCP;
		String ptIndTel;
		String ptTel;
		
		/**
		 * Prescriber-side slots. noProf belongs to this group even though it has no md prefix. It
		 * holds the registration-number field name and is filled from the ninth argument.
		 */
		String mdName;
		String noProf;
		String mdAdresse;
		String mdVille;
		String mdCP;
		String mdIndTel;
		String mdIndFax;
		/**
		 * mdTel and mdFax are the thirteenth and fourteenth arguments. In the "0000" patterns,
		 * both refuse names that start with "ind", which leaves those names to mdIndTel and
		 * mdIndFax.
		 */
		String mdTel;
		String mdFax;
		/**
		 * dateSignature comes from the fifteenth argument, the last one that every constructor
		 * requires. Its wording varies most across the forms, from the bare "année" to "DATE -
		 * SIGNATURE" to "7.date_signature".
		 */
		String dateSignature;
		
		
		
		/**
		 * Form with no dialling-code fields. mdIndTel, mdIndFax and ptIndTel stay null, so
		 * matchMdIndTel, matchMdIndFax and matchPtIndTel always return false for it.
		 */
		public FieldMapping(String ptName, String ptDDN, String ptNAM,
				String ptAdresse, String ptVille, String ptCP, String ptTel,
				String mdName, String noProf, String mdAdresse, String mdVille,
				String mdCP, String mdTel, String mdFax, String dateSignature) {
			// Passes null for the three dialling-code slots. For "3633", for example, the fifteen
			// names go straight through, and the call reaches the eighteen-argument constructor
			// with mdIndTel, mdIndFax and ptIndTel set to null.
			this(ptName, ptDDN, ptNAM,
					ptAdresse, ptVille, ptCP, ptTel,
					mdName, noProf, mdAdresse, mdVille,
					mdCP, mdTel, mdFax, dateSignature,null,null,null);
		}
		
		/**
		 * Form with prescriber dialling-code fields but none for the patient. ptIndTel stays null,
		 * so matchPtIndTel always returns false.
		 */
		public FieldMapping(String ptName, String ptDDN, String ptNAM,
				String ptAdresse, String ptVille, String ptCP, String ptTel,
				String mdName, String noProf, String mdAdresse, String mdVille,
				String mdCP, String mdTel, String mdFax, String dateSignature,String indTel,String indFax) {
			// Adds a trailing null and delegates. Every FieldMapping therefore goes through the
			// same assignments below, whichever constructor the table entry used.
			this(ptName, ptDDN, ptNAM,
					ptAdresse, ptVille, ptCP, ptTel,
					mdName, noProf, mdAdresse, mdVille,
					mdCP, mdTel, mdFax, dateSignature,indTel,indFax,null);
		}
		
		/**
		 * Parameter order is not field order, and callers pass every name by position. The
		 * sixteenth argument goes to mdIndTel, the seventeenth to mdIndFax and the eighteenth to
		 * ptIndTel. Inserting a parameter shifts the meaning of every entry in the table below.
		 */
		public FieldMapping(String ptName, String ptDDN, String ptNAM,
				String ptAdresse, String ptVille, String ptCP, String ptTel,
				String mdName, String noProf, String mdAdresse, String mdVille,
				String mdCP, String mdTel, String mdFax, String dateSignature,String indTel,String indFax,String ptIndTel) {
			// Calls Object's constructor explicitly, which adds nothing to the implicit call.
			// Because FieldMapping is an inner class, each instance also holds a reference to the
			// PdfExceptionFields that created it.
			super();
			// Plain assignments with no checks. A null or malformed pattern is stored as given and
			// only surfaces when a matcher uses it. It then shows up as a NullPointerException in
			// an unguarded matcher, or as a PatternSyntaxException for text that is not a valid
			// regular expression.
			this.ptName = ptName;
			this.ptDDN = ptDDN;
			this.ptNAM = ptNAM;
			this.ptAdresse = ptAdresse;
			this.ptVille = ptVille;
			this.ptCP = ptCP;
			this.ptTel = ptTel;
			this.mdName = mdName;
			this.noProf = noProf;
			this.mdAdresse = mdAdresse;
			this.mdVille = mdVille;
			this.mdCP = mdCP;
			this.mdTel = mdTel;
			this.mdFax = mdFax;
			this.dateSignature = dateSignature;
			this.mdIndTel = indTel;
			this.mdIndFax = indFax;
			this.ptIndTel = ptIndTel;
		}
		/**
		 * Returns the initial "3996" for every instance, not the map key the mapping was stored
		 * under.
		 */
		public String getCode() {
			return code;
		}
		/**
		 * Getters return the stored string unchanged. For "0000" that is regular-expression text,
		 * such as "(.*(assurance).*(maladie).*)|(nam)|(NAM)" from getPtNAM. For any other code it
		 * is a field name exactly as written in the table.
		 */
		public String getPtName() {
			return ptName;
		}
		public String getMdName() {
			return mdName;
		}
		public String getNoProf() {
			return noProf;
		}
		public String getPtAdresse() {
			return ptAdresse;
		}
		public String getPtVille() {
			return ptVille;
		}
		public String getPtCP() {
			return ptCP;
		}
		public String getMdAdresse() {
			return mdAdresse;
		}
		public String getMdVille() {
			return mdVille;
		}
		public String getMdCP() {
			return mdCP;
		}
		public String getPtNAM() {
			return ptNAM;
		}
		public String getPtDDN() {
			return ptDDN;
		}
		/**
		 * Returns null for every mapping except "8090", including "0000", which is built with
		 * seventeen names.
		 */
		public String getPtIndTel() {
			return ptIndTel;
		}
		public String getPtTel() {
			return ptTel;
		}
		
		/**
		 * Null for entries built with fifteen names, such as "3633" and "8003". For seventeen-name
		 * entries such as "8072", it returns "indic. telephone".
		 */
		public String getMdIndTel() {
			return mdIndTel;
		}

		public String getMdIndFax() {
			return mdIndFax;
		}

		public String getMdTel() {
			return mdTel;
		}
		public String getMdFax() {
			return mdFax;
		}
		public String getDateSignature() {
			return dateSignature;
		}
		
		

		/**
		 * Reports only the flag. The matchers behave the same for either value.
		 */
		public boolean isRegExp() {
			return isRegExp;
		}

		/**
		 * Rules shared by all match methods. The field name must be non-null, or the call throws
		 * NullPointerException. String.matches needs the whole field name to match, not a
		 * substring. For example, the pattern "nom et prénom" matches the field "nom et prénom"
		 * but not "prescripteur - nom et prénom". The pattern is recompiled on every call.
		 */
		public boolean matchPtName(String field) {
			// With "0000", "prénom assuré" passes through the "(prénom).*(assur)" branch. "nom et
			// prénom" fails every branch: it has no "assur", its "prénom" is not followed by "pa",
			// and it does not start with "1". "1.nom_prenom" passes through the last branch,
			// because "1", then ".*", then "prenom" covers the whole name.
			return field.matches(ptName);
		}
		public boolean matchMdName(String field) {
			// With "0000", "nom et prénom" passes through "((?!.*assur).*(prénom).*)". The
			// lookahead is tested at the start of the name and rejects any name containing
			// "assur". So "prénom assuré" fails here, having no "prescr" and no leading "2", and
			// is accepted only by matchPtName. "prescripteur - nom et prénom" passes through the
			// first branch.
			return field.matches(mdName);
		}
		/**
		 * Literal names pass through the regex engine too. "# inscription à la régie" still
		 * matches itself, because '#' is an ordinary character when no flags are set. A name
		 * containing '(', '+', '?' or '[' would not match itself unless escaped.
		 */
		public boolean matchNoProf(String field) {
			// With "0000", "no inscription régie" passes through both branches. "2.no_inscription"
			// has no "régie" after "inscription", so it passes only through the second branch,
			// where "no" is followed by "_" and then "inscr".
			return field.matches(noProf);
		}
		public boolean matchPtAdresse(String field) {
			// With "0000", "1.rue" passes via "((1).*(rue).*)" and "assurée - adresse rue" via
			// "(assur).*(rue)". Neither name matches the "0000" mdAdresse pattern, which needs a
			// leading "2" or the bare name "rue".
			return field.matches(ptAdresse);
		}
		public boolean matchPtVille(String field) {
			// With "0000", "1.municipalite" passes through "((1).*(municipalit).*)". The stem
			// stops before the final letter, so both the accented and unaccented spellings get
			// through. "assurée - prescripteur" passes through the first branch.
			return field.matches(ptVille);
		}
		public boolean matchPtCP(String field) {
			// With "0000", "code postal pa" and "1.code_postal" match. Plain "code postal" does
			// not, because it has neither the " pa" ending nor the leading "1", so it is left to
			// matchMdCP.
			return ptCP==null?false:field.matches(ptCP);
		}
		/**
		 * Returns false when no street pattern is set, so a null mdAdresse never reaches
		 * String.matches.
		 */
		public boolean matchMdAdresse(String field) {
			return mdAdresse==null?false:field.matches(mdAdresse);
		}
		public boolean matchMdVille(String field) {
			// With "0000", "municipalité" matches. "municipalité pa" does not: the lookahead "(?!
			// pa)" right after "municipalité" fails, and the name has no leading "2". That name is
			// caught instead by the "(municipalité).*(pa)" branch of matchPtVille.
			return field.matches(mdVille);
		}
		public boolean matchMdCP(String field) {
			// With "0000", "code postal" and "code postal1" match through "(code postal)(?! pa)",
			// while "code postal pa" is rejected by the lookahead and goes to matchPtCP. For a
			// form entry such as "8029", the pattern is "CP", and only the exact name "CP" matches
			// it; "Cp" and "cp" do not.
			return field.matches(mdCP);
		}
		
		public boolean matchPtNAM(String field) {
			// With "0000", "numéro d'assurance maladie" matches the first branch. The other two
			// branches accept only the whole names "nam" and "NAM", so a mixed-case "Nam" fails.
			return field.matches(ptNAM);
		}
		public boolean matchPtDDN(String field) {
			// With "0000", "date de naissance" matches through "(date).*(naissance)" and
			// "1.date_naissance" through "((1).*(naissance).*)". "assurée - année" matches through
			// "(assur).*(an)", where "an" is found at the start of "année".
			return field.matches(ptDDN);
		}
		
		/**
		 * ptIndTel is set only through the eighteen-argument constructor. Every other form gets
		 * null here, so this returns false for them.
		 */
		public boolean matchPtIndTel(String field) {
			return ptIndTel==null?false:field.matches(ptIndTel);
		}
		public boolean matchPtTel(String field) {
			// With "0000", "1.telephone" passes through "((1).*((tel)|(tél)).*)" and "assurée -
			// téléphone" through "(assur).*(tél)". "# de téléphone" fails every branch: it has no
			// "assur", no "pa" after "tél", and no leading "1".
			return field.matches(ptTel);
		}
		
		/**
		 * Null for forms built with the fifteen-argument constructor, which makes this return
		 * false for them.
		 */
		public boolean matchMdIndTel(String field) {
			// With "0000", "indic téléphone" and "2.ind_telephone" both match, the latter through
			// "(ind).*(telephone)". The third branch needs "ind" immediately followed by "teleph"
			// or "téléph", and the underscore in "2.ind_telephone" keeps it out of that branch.
			return mdIndTel==null?false:field.matches(mdIndTel);
		}

		public boolean matchMdIndFax(String field) {
			// With "0000", "indic télécopieur" matches "(ind).*(télécopieur)". matchMdFax rejects
			// the same name, because its first branch refuses names that start with "ind" and its
			// second needs a leading "2".
			return mdIndFax==null?false:field.matches(mdIndFax);
		}

		/**
		 * In literal names the dot in a name like "indic. telephone" matches any character. As a
		 * result, "indicX telephone" would also match that pattern.
		 */
		public boolean matchMdTel(String field) {
			// With "0000", the first branch has no trailing ".*", so "téléphone" must end the
			// name. "# de téléphone" matches, "téléphone pa" does not, and "indic téléphone" is
			// refused by "(?!ind)" at the start.
			return field.matches(mdTel);
		}
		public boolean matchMdFax(String field) {
			// With "0000", "# de télécopieur" passes the first branch and "2.telecopieur" the
			// second.
			return field.matches(mdFax);
		}
		/**
		 * Only "0000" lists upper- and lower-case spellings such as "Sign"/"sign" and "DATE".
		 * Matching is case-sensitive, so each spelling needs its own alternative.
		 */
		public boolean matchDateSignature(String field) {
			// With "0000", "signature-année" matches "(sign).*(an)" and "date signature" matches
			// "(date).*(signature)". "7.date_signature" also matches that branch, because the
			// leading ".*" absorbs the "7." prefix. The "(6)" branch additionally covers names
			// such as "6.date_signature".
			return field.matches(dateSignature);
		}
	
		
	}
	
	/**
	 * Fills mapPdfs once. Nothing else in this class adds or removes entries.
	 */
	public PdfExceptionFields()
	{
		// Each pattern is anchored at both ends by String.matches. That is why most alternatives
		// start and end with ".*". A leading "(1)", "(2)" or "(6)" means the field name must begin
		// with that digit. This separates patient fields ("1.rue") from prescriber fields
		// ("2.rue").
		FieldMapping mapping000= new FieldMapping("(.*(assur).*(prénom).*)|(.*(prénom).*(assur).*)|(.*(prénom).*(pa).*)|((1).*((prénom)|(prenom)).*)", "(.*(assur).*(an).*)|(.*(naissance).*(an).*)|(.*(date).*(naissance).*)|((1).*(naissance).*)",
				"(.*(assurance).*(maladie).*)|(nam)|(NAM)",
				"(.*(assur).*(rue).*)|(.*(rue).*(pa).*)|((1).*(rue).*)", 
				"(.*(assur).*(prescripteur).*)|(.*(municipalité).*(pa).*)|((1).*(municipalit).*)",
				"(.*(code postal pa).*)|((1).*(postal).*)", 
				"(.*(assur).*(tél).*)|(.*(tél).*(pa).*)|((1).*((tel)|(tél)).*)", 
				"(.*(prescr).*(prénom).*)|(.*(prénom).*(prescr).*)|((?!.*assur).*(prénom).*)|((2).*((prénom)|(prenom)).*)", 
				"(.*(inscription).*(régie).*)|(.*((#)|(no)).*(inscr).*)", 
				"((2).*(rue).*)|(rue)", 
				"(.*(municipalité)(?! pa).*)|((2).*(municipalit).*)", 
				"(.*(code postal)(?! pa).*)|((2).*(postal).*)",
				"((?!ind).*(téléphone)(?! pa))|((2).*((teleph)|(téléph)).*)", 
				"((?!ind).*(télécopieur).*)|((2).*((telecop)|(télécop)).*)", 
				"(.*((sign)|(Sign)).*(an).*)|(.*((date)|(Date)).*(signature).*)|(année)|((DATE).*(SIGNATURE).*)|((6).*(signature).*)",
				"(.*(ind).*(téléphone).*)|(.*(ind).*(telephone).*)|((2).*(ind)((teleph)|(téléph)).*)",
				"(.*(ind).*(télécopieur).*)|(.*(ind).*(telecopieur).*)|((2).*(ind)((telecop)|(télécop)).*)");
		// Set after construction because no constructor takes this flag. Every other mapping keeps
		// false.
		mapping000.isRegExp = true;
		// Stored under "0000" so it can be looked up like any form code.
		mapPdfs.put("0000", mapping000);
		
		// Fifteen names, so this form has no dialling-code fields. Names are positional: patient
		// name, birth date, health-insurance number, street, city, postal code, telephone. Then
		// prescriber name, registration number, street, city, postal code, telephone, fax, and
		// signature date.
		mapPdfs.put("3633", new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom prescripteur",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date de la demande"
				
				)
		);
		// Same key as the default value of code. The last two names fill mdIndTel and mdIndFax,
		// and ptIndTel stays null.
		mapPdfs.put("3996", new FieldMapping(
				"personne assurée - nom et prénom",
				"date naissance",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"municipalité assurée",
				"CP",
				"assurée - téléphone",
				"nom et prénom du prescripteur",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature prescripteur",
				"indic. telephone",
				"indic telecopieur"
				
				)
		);
		// The fifth name fills ptVille even though its text refers to the prescriber. The "0000"
		// city pattern "(.*(assur).*(prescripteur).*)" accepts the same kind of name for that
		// slot.
		mapPdfs.put("8001",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"année"
				)
		);
		// ptCP is "code postal1" here while mdCP is "code postal". Because matching is
		// whole-string, each name reaches only its own slot. The birth-date and signature names
		// both end in "-année" but differ in their prefix, so they do not match each other either.
		mapPdfs.put("8002",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal1",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Same fifteen names as "8010", "8014" and "8060": "CP" for the patient postal code, "code
		// postal" for the prescriber's, and "signature-année" for the signature.
		mapPdfs.put("8003",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Differs from "8003" only in the birth-date name, "naissance-année" instead of "assurée -
		// année". "8005", "8018", "8020", "8021", "8023", "8025", "8027", "8028", "8034" and
		// "8043" repeat it exactly.
		mapPdfs.put("8004",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8005",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Uses the short names "NAM" and "no inscription régie" and the prefixed "prescripteur -
		// nom et prénom". It keeps "CP" for the patient postal code, where "8008" and similar
		// entries use "assurée - code postal".
		mapPdfs.put("8006",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// The signature name is the bare "année". Since matching is whole-string, this pattern
		// does not match "assurée - année", which fills ptDDN in the same entry.
		mapPdfs.put("8008",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"année"
				)
		);
		// The patient postal code is "code postal2" and the prescriber's is "code postal1". In
		// "8002", by contrast, "code postal1" belongs to the patient.
		mapPdfs.put("8009",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal2",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal1",
				"# de téléphone",
				"# de télécopieur",
				"année"
				)
		);
		mapPdfs.put("8010",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Like "8008", but the signature name is "signature - année", with spaces around the
		// hyphen. A field spelled "signature-année" would not match it.
		mapPdfs.put("8011",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature - année"
				)
		);
		mapPdfs.put("8014",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8018",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// The only entry whose signature name is "date - signature". Its remaining names match
		// "8004".
		mapPdfs.put("8019",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date - signature"
				)
		);
		mapPdfs.put("8020",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8021",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8023",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Same names as "8046" and "8048": the "NAM" style, with "assurée - code postal" and
		// "signature-année".
		mapPdfs.put("8024",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8025",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Differs from "8024" only in "naissance-année". "8045" and "8051" are identical to it.
		mapPdfs.put("8026",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8027",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8028",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Here the patient postal code is "code postal" and the prescriber's is "CP", the reverse
		// of entries such as "8003". Every entry has to be read by position, never by the wording
		// of its names.
		mapPdfs.put("8029",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"CP",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Same names as "8029", "8033" and "8064", with "code postal" for the patient and "CP" for
		// the prescriber.
		mapPdfs.put("8030",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"CP",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// The patient postal code is "code postal_2", where the underscore is an ordinary
		// character in the pattern. The signature name "signature - année" has spaces around the
		// hyphen, as in "8011".
		mapPdfs.put("8031",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal_2",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature - année"
				)
		);
		mapPdfs.put("8033",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"CP",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8034",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// The prescriber postal code is "Cp". Matching is case-sensitive, so a PDF field named
		// "CP" or "cp" would not match this entry. "8038", "8040", "8044", "8050" and "8054" use
		// the same spelling.
		mapPdfs.put("8035",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"Cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Lower-case "cp" here belongs to the patient, the reverse of "8049", where "cp" is the
		// prescriber's postal code. "8041", "8042", "8052" and "8128" also give "cp" to the
		// patient.
		mapPdfs.put("8037",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"cp",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8038",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"Cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8040",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"Cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8041",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"cp",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8042",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"cp",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8043",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8044",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"Cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8045",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8046",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// The patient postal code is the single string "code postalassur", so whole-string
		// matching needs exactly that text. The signature name is the bare "année".
		mapPdfs.put("8047",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postalassur",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"année"
				)
		);
		mapPdfs.put("8048",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Lower-case "cp" is the prescriber's postal code here, as in "8053", "8055", "8056",
		// "8058" and "8061".
		mapPdfs.put("8049",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8050",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"Cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8051",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// Uses "municipalité assurée" for the patient city and "nom et prénom du prescripteur" for
		// the prescriber, as "3996" does, together with lower-case "cp" for the patient postal
		// code.
		mapPdfs.put("8052",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"municipalité assurée",
				"cp",
				"assurée - téléphone",
				"nom et prénom du prescripteur",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8053",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8054",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"Cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8055",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8056",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8058",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8060",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8061",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"cp",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// ptCP is null for this form, so getPtCP() returns null. matchPtCP returns false for it
		// without calling String.matches.
		mapPdfs.put("8062",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				null,
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année"
				)
		);
		mapPdfs.put("8064",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"CP",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// "8066" and "8067" carry identical names, with "code postal2" for the patient and "code
		// postal" for the prescriber.
		mapPdfs.put("8066",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal2",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		mapPdfs.put("8067",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal2",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année"
				)
		);
		// The signature name is the capitalised "Signature - année", shared by "8070", "8071" and
		// "8072". It does not match the lower-case "signature - année" of "8011", or the reverse.
		mapPdfs.put("8069",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année"
				)
		);
		mapPdfs.put("8070",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année"
				)
		);
		mapPdfs.put("8071",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année"
				)
		);
		// Seventeen names: "indic. telephone" and "indic telecopieur" fill mdIndTel and mdIndFax.
		// The dot in "indic." matches any single character when passed to String.matches.
		mapPdfs.put("8072",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année",
				"indic. telephone",
				"indic telecopieur"

				)
		);
		// Seventeen names in the "NAM" style. The dialling-code names "indic. telephone" and
		// "indic telecopieur" follow the signature.
		mapPdfs.put("8073",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// Identical to "8072", and "8077" repeats the same seventeen names.
		mapPdfs.put("8074",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// "1.date_naissance" as a literal also matches any character in place of the dot, such as
		// "1-date_naissance".
		mapPdfs.put("8075",  new FieldMapping(
				"personne assurée - nom et prénom",
				"1.date_naissance",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		mapPdfs.put("8077",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Signature - année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// The patient city here is "assurée - municipalité" rather than "assurée - prescripteur".
		// The signature is the upper-case "DATE - SIGNATURE", which "8129" shares.
		mapPdfs.put("8079",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"DATE - SIGNATURE",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// The fax dialling-code name is "indic. télécopieur", accented and with a dot, unlike the
		// "indic telecopieur" of "8072". "8093" has the same names.
		mapPdfs.put("8080",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		// The dialling-code names "ind. rég" and "ind. rég1" differ only by the trailing "1".
		// Under whole-string matching, "ind. rég1" therefore does not satisfy the mdIndTel pattern
		// "ind. rég".
		mapPdfs.put("8081",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"code postal2",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal1",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"ind. rég",
				"ind. rég1"
				)
		);
		// Patient and prescriber fields share base names here. They differ only by the trailing
		// "1" on the prescriber's street, city and postal code, which matters because matching is
		// whole-string.
		mapPdfs.put("8082",  new FieldMapping(
				"nom et prénom de l'assurée",
				"date de naissance",
				"numéro d'assurance maladie",
				"rue",
				"municipalité",
				"code postal",
				"no de tel",
				"nom et prénom du prescripteur",
				"# inscription à la régie",
				"rue1",
				"municipalité1",
				"code postal1",
				"#téléphone",
				"# télécopieur",
				"signature date",
				"ind reg",
				"ind télécopieur"
				)
		);
		// The prescriber name is the bare "nom" and the patient name is "nom PA". Whole-string
		// matching keeps them apart, since the pattern "nom" does not match "nom PA". "ind" fills
		// mdIndTel, "ind tél" fills mdIndFax, and "8094" repeats every name.
		mapPdfs.put("8085",  new FieldMapping(
				"nom PA",
				"date naissance",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél PA",
				"nom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"tél",
				"téléco",
				"date signature",
				"ind",
				"ind tél"
				)
		);
		// Here "ind tél" fills mdIndTel and "ind téléc" fills mdIndFax. The same name "ind tél"
		// therefore sits in a different slot than it does in "8085".
		mapPdfs.put("8086",  new FieldMapping(
				"nom PA",
				"date naissance PA",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél PA",
				"nom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"tél",
				"téléc",
				"date signature",
				"ind tél",
				"ind téléc"
				)
		);
		// The same seventeen names recur in "8088", "8095", "8097", "8098", "8099", "8101",
		// "8102", "8103", "8105" through "8109", "8112" and "8116". "8090" adds an eighteenth
		// name, "8100" capitalises "PA" in the birth-date name, and "8113" changes the signature
		// name.
		mapPdfs.put("8087",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8088",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		// The telephone names "tel PA", "tel", "telec" and "ind telec" carry no accent. A field
		// spelled with "tél" would not match them, because the "é" has to match literally.
		mapPdfs.put("8089",  new FieldMapping(
				"nom PA",
				"naissance PA",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tel PA",
				"nom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"tel",
				"telec",
				"date signature",
				"ind tel",
				"ind telec"
				)
		);
		// The only entry with eighteen names. "ind rég PA" fills ptIndTel, so this is the only
		// form for which matchPtIndTel can return true.
		mapPdfs.put("8090",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2",
				"ind rég PA"
				)
		);
		mapPdfs.put("8093",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8094",  new FieldMapping(
				"nom PA",
				"date naissance",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél PA",
				"nom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"tél",
				"téléco",
				"date signature",
				"ind",
				"ind tél"
				)
		);
		mapPdfs.put("8095",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8096",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8097",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8098",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8099",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		// The birth-date name is "date naissance PA", with upper-case "PA". The otherwise
		// identical "8087" uses "date naissance pa", and each matches only its own spelling.
		mapPdfs.put("8100",  new FieldMapping(
				"nom et prénom pa",
				"date naissance PA",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8101",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8102",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8103",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8105",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8106",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8107",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8108",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8109",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		// Same names as "8096" and "8135": the "NAM" style, "assurée - municipalité", lower-case
		// "date signature" and the "indic." dialling-code names.
		mapPdfs.put("8110",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		// Same as "8110" except for the dialling-code names, which follow the "8087" group: "ind.
		// reg1" and "ind. reg.2".
		mapPdfs.put("8111",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8112",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		// The signature name is "7.date_de_la_signature". As with the other literal names, the dot
		// matches any character, so "7_date_de_la_signature" would match too.
		mapPdfs.put("8113",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"7.date_de_la_signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		// The signature name is the bare "année", as in "8117", which has the same seventeen
		// names, including the "indic." dialling-code names.
		mapPdfs.put("8115",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		mapPdfs.put("8116",  new FieldMapping(
				"nom et prénom pa",
				"date naissance pa",
				"NAM",
				"rue PA",
				"municipalité PA",
				"code postal PA",
				"tél. PA",
				"nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"téléphone",
				"no télécopieur",
				"date signature",
				"ind. reg1",
				"ind. reg.2"
				)
		);
		mapPdfs.put("8117",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// "8118" and "8119" share these names. Their "date signature" is all lower case, so the
		// capitalised "Date signature" used by "8126" would not match it.
		mapPdfs.put("8118",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		mapPdfs.put("8119",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"CP",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// Field names here use the numbered "1." and "2." style that the "0000" patterns also
		// target. As literals, each dot still matches any single character.
		mapPdfs.put("8120",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"7.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		// The fax dialling-code name is "indic. telecopieur", with a dot and no accent, a spelling
		// that no other entry uses.
		mapPdfs.put("8121",  new FieldMapping(
				"personne assurée - nom et prénom",
				"naissance-année",
				"NAM",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année",
				"indic. telephone",
				"indic. telecopieur"
				)
		);
		// Differs from "8120" only in the signature field: "6.date_signature" instead of
		// "7.date_signature".
		mapPdfs.put("8122",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"6.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		// "8123", "8125", "8127", "8130" and "8131" are identical to "8122", while "8124" is
		// identical to "8120". The two groups differ only in the digit that begins the signature
		// name.
		mapPdfs.put("8123",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"6.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		mapPdfs.put("8124",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"7.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		mapPdfs.put("8125",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"6.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		// Same names as "8132", "8133", "8134" and "8137": "assurée - municipalité" for the
		// patient city, "# inscription à la régie", the capitalised "Date signature" and "indic.
		// télécopieur".
		mapPdfs.put("8126",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8127",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"6.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		mapPdfs.put("8128",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - prescripteur",
				"cp",
				"assurée - téléphone",
				"nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"signature-année",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		// Like "8126", but with the upper-case "DATE - SIGNATURE" and "indic telecopieur", which
		// has no dot and no accent.
		mapPdfs.put("8129",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"DATE - SIGNATURE",
				"indic. telephone",
				"indic telecopieur"
				)
		);
		mapPdfs.put("8130",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"6.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		mapPdfs.put("8131",  new FieldMapping(
				"1.nom_prenom",
				"1.date_naissance",
				"1.nam",
				"1.rue",
				"1.municipalite",
				"1.code_postal",
				"1.telephone",
				"2.nom_prenom",
				"2.no_inscription",
				"2.rue",
				"2.municipalite",
				"2.code_postal",
				"2.telephone",
				"2.telecopieur",
				"6.date_signature",
				"2.ind_telephone",
				"2.ind_telecopieur"
				)
		);
		mapPdfs.put("8132",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8133",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8134",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8135",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"NAM",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"no inscription régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);
		mapPdfs.put("8137",  new FieldMapping(
				"personne assurée - nom et prénom",
				"assurée - année",
				"numéro d'assurance maladie",
				"assurée - adresse rue",
				"assurée - municipalité",
				"assurée - code postal",
				"assurée - téléphone",
				"prescripteur - nom et prénom",
				"# inscription à la régie",
				"rue",
				"municipalité",
				"code postal",
				"# de téléphone",
				"# de télécopieur",
				"Date signature",
				"indic. telephone",
				"indic. télécopieur"
				)
		);

	}
}
