/*
 * Declares one mapping, identified by getCode, that holds a pattern string for each field of a
 * PDF, with fields prefixed Pt and Md. isRegExp says how those patterns are to be read, and each
 * match method tests a candidate value against the pattern of the field with the same name.
 */
package ca.ralvivio.ofys.client.modules.encounter.pdf;

public interface IPdfExceptionFieldMapping {
    String getCode();

    // get the per-field "regexp"
    String getPtName();

    String getMdName();

    String getNoProf();

    String getPtAdresse();

    String getPtVille();

    String getPtCP();

    String getPtIndTel();

    String getPtTel();

    String getMdAdresse();

    String getMdVille();

    String getMdCP();

    String getPtNAM();

    String getPtDDN();

    String getMdIndTel();

    String getMdTel();

    String getMdIndFax();

    String getMdFax();

    String getDateSignature();

    /**
     * Tells whether the field patterns are regular expressions; how the match methods treat them
     * otherwise rests with each implementation.
     */
    boolean isRegExp();

    // check if the value matches the per-field regexp
    boolean matchPtName(String value);

    boolean matchMdName(String value);

    boolean matchNoProf(String value);

    boolean matchPtAdresse(String value);

    boolean matchPtVille(String value);

    boolean matchPtCP(String value);

    boolean matchPtIndTel(String value);

    boolean matchPtTel(String value);

    boolean matchMdAdresse(String value);

    boolean matchMdVille(String value);

    boolean matchMdCP(String value);

    boolean matchPtNAM(String value);

    boolean matchPtDDN(String value);

    boolean matchMdIndTel(String value);

    boolean matchMdTel(String value);

    boolean matchMdIndFax(String value);

    boolean matchMdFax(String value);

    boolean matchDateSignature(String value);

}
