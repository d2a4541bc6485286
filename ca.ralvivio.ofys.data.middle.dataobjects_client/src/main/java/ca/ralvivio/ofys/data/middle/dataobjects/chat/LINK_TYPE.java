/*
 * Enumerates the kinds of record a chat message can link to, each with a numeric id, a display
 * label and the fully qualified name of an editor class held as text. Lookup by id goes through
 * from, which falls back to S_O. The EnumWithValue methods delegate to getId and from, so generic
 * code can convert in both directions.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.chat;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum LINK_TYPE implements EnumWithValue<LINK_TYPE> {
    S_O(new Integer(0), "-", null),
    PATIENT(new Integer(1), Messages.getString("LogTypeData.CLIENT"), "ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor"),
    LABO(new Integer(2), Messages.getString("LogTypeData.RESULTATS_DE_LABORATOIRE"), "ca.ralvivio.ofys.ui.laboresults.editor.LaboResultsEditor"),
    SCAN(new Integer(3), Messages.getString("LogTypeData.DOCUMENT_NUMERISE"), "ca.ralvivio.ofys.ui.scan.singleview.LaboAndScanSingleViewEditor"),
    RENCONTRE(new Integer(4), Messages.getString("LogTypeData.RENCONTRE"), "ca.ralvivio.ofys.ui.encounter.view.EncounterMultiEditor"),
    FORM(new Integer(5), Messages.getString("LogTypeData.FORMULAIRE"), "ca.ralvivio.ofys.ui.eform.SimpleEFormEditor");

    private final Integer id;
    private final String texte;
    private final String className;

    private LINK_TYPE(final Integer id, final String texte, final String className) {
        this.id = id;
        this.texte = texte;
        this.className = className;
    }

    public String getTexte() {
        return texte;
    }

    public Integer getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Scans the values in declaration order and returns the first whose id equals the argument; a
     * null or unmatched id, such as 9, yields S_O rather than null.
     */
    public static LINK_TYPE from(final Integer id) {
        if (null != id)
            for (LINK_TYPE lt : LINK_TYPE.values())
                if (lt.id.equals(id))
                    return lt;

        return LINK_TYPE.S_O;
    }

    @Override
    public int getValue() {
        return this.getId();
    }

    @Override
    public LINK_TYPE fromValue(Integer id) {
        return from(id);
    }

}
