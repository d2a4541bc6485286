/*
 * Maps each CNESST form to its French and English code strings. fromCodes scans every constant and
 * returns the first whose French or English code equals the given string, so
 * fromCodes("cnesst-RapportFinal-en") gives RapportFinal, and an unknown or null code gives null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.eform;

public enum XCnesstFormCodes {
    AttestationMedicale("cnesst-AttestationMedicale-fr", "cnesst-AttestationMedicale-en"),
    RapportMedical("cnesst-RapportMedical-fr", "cnesst-RapportMedical-en"),
    RapportFinal("cnesst-RapportFinal-fr", "cnesst-RapportFinal-en"),
    RapportEvaluationMedicale("cnesst-RapportEvaluationMedicale-fr", "cnesst-RapportEvaluationMedicale-en"),
    RapportEnvoiDeFichier("cnesst-adhoc-RapportEnvoiDeFichier-fr", "cnesst-adhoc-RapportEnvoiDeFichier-en");

    public final String codeFr;
    public final String codeEn;

    XCnesstFormCodes(String codeFr, String codeEn) {
        this.codeFr = codeFr;
        this.codeEn = codeEn;
    }

    public static XCnesstFormCodes fromCodes(String code) {
        for (XCnesstFormCodes c : values()) {
            if ( c.codeFr.equals(code) || c.codeEn.equals(code) ) {
                return c;
            }
        }
        return null;
    }
}
