/*
 * Enumerates the fields a search criterion can test, each constant carrying a display label that
 * toString returns. Labels are assembled once, when the enum class initializes, from Messages
 * lookups joined by " - ", so they keep whatever text the lookups gave at that moment. The
 * constant names, not the labels, are what ServerCriteria.toString prints and what Java
 * serialization writes for the id of a serialized ServerCriteria, so renaming a constant changes
 * or breaks both, while relabelling does not.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

/**
 * Veuillez mettre à jour {@link XSearchResultPatientFields}
 */
public enum CID {
    /**
     * Typical label shape: the PATIENT lookup, " - ", then the field's own lookup; FIRSTNAME thus
     * reads as the PATIENT text, " - " and the PRENOM text.
     */
    FIRSTNAME(Messages.getString("PATIENT") + " - " + Messages.getString("PRENOM")), //NON-NLS-1$ //NON-NLS-2$
    LASTNAME(Messages.getString("PATIENT") + " - " + Messages.getString("NOM_DE_FAMILLE")), //NON-NLS-1$ //NON-NLS-2$
    AGE(Messages.getString("PATIENT") + " - " + Messages.getString("AGE")), //NON-NLS-1$ //NON-NLS-2$
    SEX(Messages.getString("PATIENT") + " - " + Messages.getString("SEXE")), //NON-NLS-1$ //NON-NLS-2$
    BIRTHDATE(Messages.getString("PATIENT") + " - " + Messages.getString("DATE_NAISSANCE")), //NON-NLS-1$ //NON-NLS-2$
    NOTE(Messages.getString("PATIENT") + " - " + Messages.getString("NOTE")), //NON-NLS-1$ //NON-NLS-2$
    NAM(Messages.getString("PATIENT") + " - " + Messages.getString("NAM")), //NON-NLS-1$ //NON-NLS-2$
    NAM_EXP(Messages.getString("PATIENT") + " - " + Messages.getString("EXPIRATION_CAM")), //NON-NLS-1$ //NON-NLS-2$
    RECORD_NUMBER(Messages.getString("PATIENT") + " - " + Messages.getString("NO_DOSSIER_PT")), //NON-NLS-1$ //NON-NLS-2$
    /**
     * DELETED and SCANNED append a literal "?" after the looked-up text.
     */
    DELETED(Messages.getString("PATIENT") + " - " + Messages.getString("Person.INACTIF") + "?"), //NON-NLS-1$ //NON-NLS-2$
    SCANNED(Messages.getString("PATIENT") + " - " + Messages.getString("DOSSIER_NUMERISE") + "?"), //NON-NLS-1$ //NON-NLS-2$
    TREATING_PROFESSIONNAL(Messages.getString("PATIENT") + " - " + Messages.getString("PROFESSIONNEL_TRAITANT")), //NON-NLS-1$
    OTHER_PROVIDER(Messages.getString("PATIENT") + " - " + Messages.getString("AUTRES_DISPENSATEURS")), //NON-NLS-1$
    CITY(Messages.getString("PATIENT") + " - " + Messages.getString("VILLE")), //NON-NLS-1$
    COUNTRY(Messages.getString("PATIENT") + " - " + Messages.getString("PAYS")), //NON-NLS-1$
    PROVINCE(Messages.getString("PATIENT") + " - " + Messages.getString("PROVINCE")), //NON-NLS-1$
    POSTAL_CODE(Messages.getString("PATIENT") + " - " + Messages.getString("CODE_POSTAL")), //NON-NLS-1$
    TELEPHONE(Messages.getString("PATIENT") + " - " + Messages.getString("TELEPHONE")), //NON-NLS-1$
    EMAIL(Messages.getString("PATIENT") + " - " + Messages.getString("COURRIEL")), //NON-NLS-1$
    IDENTIFER(Messages.getString("PATIENT") + " - " + Messages.getString("IDENTIFICATEUR")), //NON-NLS-1$
    /**
     * These six entries share two message keys and start with a literal "RAMQ - " instead of a
     * lookup; only the trailing " 1", " 2" or " 3" tells the three code and end-date pairs apart
     * in their labels.
     */
    B2B_DISABILITY_CODE1("RAMQ - " + Messages.getString("B2B.DIALOG.CODE_VULNERABILITE") + " 1"), //NON-NLS-1$
    B2B_DISABILITY_DATE_END1("RAMQ - " + Messages.getString("B2B.DIALOG.VULN_DATE_DE_FIN") + " 1"), //NON-NLS-1$
    B2B_DISABILITY_CODE2("RAMQ - " + Messages.getString("B2B.DIALOG.CODE_VULNERABILITE") + " 2"), //NON-NLS-1$
    B2B_DISABILITY_DATE_END2("RAMQ - " + Messages.getString("B2B.DIALOG.VULN_DATE_DE_FIN") + " 2"), //NON-NLS-1$
    B2B_DISABILITY_CODE3("RAMQ - " + Messages.getString("B2B.DIALOG.CODE_VULNERABILITE") + " 3"), //NON-NLS-1$
    B2B_DISABILITY_DATE_END3("RAMQ - " + Messages.getString("B2B.DIALOG.VULN_DATE_DE_FIN") + " 3"), //NON-NLS-1$
    B2B_STATUS("RAMQ - " + Messages.getString("B2B.DIALOG.STATUT_INSCRIPTION")), //NON-NLS-1$

    /**
     * The LABO_ entries use a literal "Labo - " prefix followed by a single lookup.
     */
    LABO_CODE("Labo - " + Messages.getString("CODE")), //NON-NLS-1$ //NON-NLS-2$
    LABO_DATE("Labo - " + Messages.getString("DATE")), //NON-NLS-1$ //NON-NLS-2$
    LABO_VALUE("Labo - " + Messages.getString("VALEUR")), //NON-NLS-1$ //NON-NLS-2$
    LABO_LAST_VALUE("Labo - " + Messages.getString("DERNIER_RESULTAT_SLM")), //NON-NLS-1$

    /**
     * Declared without arguments, so the no-argument constructor gives it its own constant name,
     * LABO_OPTIMIZED_CID, as its label.
     */
    LABO_OPTIMIZED_CID,
    /**
     * Diagnostic and intervention code entries end in a literal lower-case suffix ("cim10",
     * "cim9", "cci") after one lookup.
     */
    DIAGNOSTIC_CIM10(Messages.getString("DIAGNOSTIC") + " - cim10"), //NON-NLS-1$ //NON-NLS-2$

    DIAGNOSTIC_CIM9(Messages.getString("DIAGNOSTIC") + " - cim9"), //NON-NLS-1$ //NON-NLS-2$
    DIAGNOSTIC_DATE(Messages.getString("DIAGNOSTIC") + " - " + Messages.getString("DATE")), //NON-NLS-1$ //NON-NLS-2$
    INTERVENTION_CCI(Messages.getString("INTERVENTION") + " - cci"), //NON-NLS-1$ //NON-NLS-2$
    INTERVENTION_DATE(Messages.getString("INTERVENTION") + " - " + Messages.getString("DATE")), //NON-NLS-1$ //NON-NLS-2$

    DRUG_AHFS(Messages.getString("MEDICATION") + " - " + Messages.getString("CLASSE_THERAPEUTIQUE")), //NON-NLS-1$ //NON-NLS-2$
    DRUG_DIN(Messages.getString("MEDICATION") + " - DIN"), //NON-NLS-1$ //NON-NLS-2$
    DRUG_NAME(Messages.getString("MEDICATION") + " - " + Messages.getString("NOM_GENERIQUE_COMM")), //NON-NLS-1$ //NON-NLS-2$
    DRUG_ACTIVE(Messages.getString("MEDICATIONS_ACTIVES") + "?"), //NON-NLS-1$ //NON-NLS-2$

    MEASURE_HEIGHT(Messages.getString("TAILLE")), //NON-NLS-1$
    MEASURE_WEIGHT(Messages.getString("POIDS")), //NON-NLS-1$
    MEASURE_WAIST(Messages.getString("TOUR_TAILLE")), //NON-NLS-1$
    MEASURE_HEAD_CIRC(Messages.getString("Measurement.CIRC_TETE")), //NON-NLS-1$
    MEASURE_DATE(Messages.getString("LastUsed.DATE") + " - " + Messages.getString("_MESURE")), //NON-NLS-1$ //NON-NLS-2$

    PRESSURE_SYSTOLIC(Messages.getString("TAS")), //NON-NLS-1$
    PRESSURE_DIASTOLIC(Messages.getString("TAD")), //NON-NLS-1$
    /**
     * PRESSURE_DATE joins three lookups: DATE, then " - ", then TAS and TAD separated by a single
     * space.
     */
    PRESSURE_DATE(Messages.getString("DATE") + " - " + Messages.getString("TAS") + " " + Messages.getString("TAD")), //NON-NLS-1$

    HABIT(Messages.getString("HABITUS")), //NON-NLS-1$
    HABIT_FREQ(Messages.getString("LifeHabitReportRenderer.FREQUENCE")), //NON-NLS-1$

    APPOINTMENT_PATIENT_WITHOUT_APPOINTMENT_SINCE(Messages.getString("Client.RDVS") + " - " + Messages.getString("PATIENT_PAS_VUS_DEPUIS")), //NON-NLS-1$ //NON-NLS-2$
    ENCOUNTER_DATE(Messages.getString("RENCONTRE") + " - " + Messages.getString("DATE")), //NON-NLS-1$ //NON-NLS-2$
    ENCOUNTER_PROFESSIONNAL(Messages.getString("RENCONTRE") + " - " + Messages.getString("PROFESSIONNEL")), //NON-NLS-1$

    /**
     * Fixed French text with no Messages lookup, so its label is the same whatever the lookups
     * return.
     */
    DSQ_IDENTIFIED("DSQ - A été identifié au DSQ"), //NON-NLS-1$
    SOFY_AUTHORIZED(Messages.getString("PATIENT") + " - " + Messages.getString("AUTORISATION_SOFY")), //NON-NLS-1$ //NON-NLS-2$
    /**
     * Encounter reason entries chain the RENCONTRE and RAISON lookups with " - "; all but the
     * first end in a literal suffix instead of a third lookup.
     */
    ENCOUNTER_REASON_TEXT(Messages.getString("RENCONTRE") + " - " + Messages.getString("RAISON") + " - " + Messages.getString("TEXTE")), //NON-NLS-1$ //NON-NLS-2$
    ENCOUNTER_REASON_CCI(Messages.getString("RENCONTRE") + " - " + Messages.getString("RAISON") + " - CCI"), //NON-NLS-1$ //NON-NLS-2$
    ENCOUNTER_REASON_CIM10(Messages.getString("RENCONTRE") + " - " + Messages.getString("RAISON") + " - CIM 10"), //NON-NLS-1$ //NON-NLS-2$
    ENCOUNTER_REASON_CIM9(Messages.getString("RENCONTRE") + " - " + Messages.getString("RAISON") + " - CIM 9"), //NON-NLS-1$ //NON-NLS-2$
    ENCOUNTER_REASON_ICPC2(Messages.getString("RENCONTRE") + " - " + Messages.getString("RAISON") + " - ICPC-2"), //NON-NLS-1$ //NON-NLS-2$

    LAST_ACTIVITY(Messages.getString("PATIENT") + " - " + Messages.getString("DATE_ACTIVITE")), //NON-NLS-1$ //NON-NLS-2$

    SITE(Messages.getString("PATIENT") + " - " + Messages.getString("SITE")), //NON-NLS-1$ //NON-NLS-2$
    APPOINTMENT_STATUS(Messages.getString("Client.RDVS") + " - " + Messages.getString("STATUS")), //NON-NLS-1$ //NON-NLS-2$

    HAD_AN_APPOINTMENT_WITH(Messages.getString("Client.RDVS") + " - " + Messages.getString("PATIENT_VUS_PAR")), //NON-NLS-1$ //NON-NLS-2$
    HAD_AN_APPOINTMENT_SINCE(Messages.getString("Client.RDVS") + " - " + Messages.getString("PATIENT_VUS_DEPUIS")), //NON-NLS-1$ //NON-NLS-2$

    /**
     * LAST_USED and OPTIMIZED_NAME are given an empty label explicitly, so toString returns "" for
     * them instead of falling back to the constant name.
     */
    LAST_USED(""), //$NON-NLS-1$
    OPTIMIZED_NAME(""), //$NON-NLS-1$
    INACTIVE_DATE(Messages.getString("PATIENT") + " - " + Messages.getString("INACTIVE_DATE")), //NON-NLS-1$ //NON-NLS-2$
    INACTIVE_REASON(Messages.getString("PATIENT") + " - " + Messages.getString("INACTIVE_RAISON")), //NON-NLS-1$ //NON-NLS-2$
    TELEPHONE_ORIGIN_OFYS(Messages.getString("PATIENT") + " - " + Messages.getString("TELEPHONE_VALIDER")), //NON-NLS-1$ //NON-NLS-2$
    EMAIL_ORIGIN_OFYS(Messages.getString("PATIENT") + " - " + Messages.getString("COURRIEL_VALIDER")), //NON-NLS-1$ //NON-NLS-2$
    ;

    /**
     * Label returned by toString; set once in a constructor and never reassigned.
     */
    private String text;

    /**
     * Falls back to name(), so a constant declared without arguments still has a non-null label.
     */
    private CID() {
        text = name();
    }

    private CID(String s) {
        text = s;
    }

    /**
     * Returns the label, not the constant name, so concatenating or displaying a CID yields the
     * label; code needing a stable key should use name(), as ServerCriteria.toString does.
     */
    @Override
    public String toString() {
        return text;
    }
}
