/*
 * Labels for patient fields, each looked up from Messages once at class initialization and
 * returned by toString; unlike the matching CID labels, each is a single lookup with no PATIENT
 * prefix.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public enum XSearchResultPatientFields {
    FIRST_NAME("PRENOM"),
    LAST_NAME("NOM"),
    SEX("SEXE"),
    BIRTH_DATE("DATE_DE_NAISSANCE"),
    NOTE("NOTE"),
    AGE("AGE"),
    HIN("NAM"),
    RECORDNUMBER("NO_DOSSIER"),
    TREATING_PROFESSIONNAL("PROFESSIONNEL_TRAITANT"),
    CITY1("VILLE"),
    POSTAL_CODE1("CODE_POSTAL"); //C'est un copie du CID.

    private String text;

    private XSearchResultPatientFields(String key) {
        text = Messages.getString(key);
    }

    @Override
    public String toString() {
        return text;
    }

}
