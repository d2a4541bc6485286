/*
 * Ties each code classification constant to a fixed string id, looks constants up by that id and
 * supplies display text through toString.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

/**
 * Pour différencier une classification de code.
 */
public enum                                     XCodeClassification {

    /**
     * LAB_TYPE, SPECIAL_CONSID_NB and IMMUNIZATION read their display text from Messages; the
     * other constants return fixed literals.
     */
    LAB_TYPE("labo") {
        @Override
        public String toString() { return Messages.getString("LABO"); } },

    SPECIAL_CONSID_NB("special_consid_nb") {
          @Override
          public String toString() { return Messages.getString("CONSIDERATION_SPECIALE_NB"); } },

    SERVICE_NB("service_nb") {
          @Override
          public String toString() { return "Service NB"; } },

    IMMUNIZATION("immunization") {
          @Override
          public String toString() { return Messages.getString("IMMUNISATION"); } },

    ICPC2("icpc2") {
          @Override
          public String toString() { return "ICPC-2"; } },

    CCI("cci") {
          @Override
          public String toString() { return "CCI"; } },

    CIM9("cim9") {
          @Override
          public String toString() { return "CIM 9"; } },

    CIM10("cim10") {
          @Override
          public String toString() { return "CIM 10"; } },

    DEPARTMENT_FACTURATION_NB("department_nb") {
          @Override
          public String toString() { return "Dep. NB"; } },

    /**
     * The lone semicolon closes the constant list so the method, field and constructor can follow.
     */
    ;

   // méthodes

    public static XCodeClassification   from (final /*@Nullable*/ String id) {
      // Exact, case-sensitive match on id: from("cim10") returns CIM10, while from("CIM10") or
      // from(null) returns null since String.equals is false for both.
      for (XCodeClassification c : XCodeClassification.values()) {
        if (c.id.equals(id)) {
          return c;      }
      }
      return null;
    }

   // variables

    public final String   id;

    private XCodeClassification (final String id) { this.id = id; }


  }


// ------------------
// <fin du fichier>
